/*
 * A hospital area row; rows lacking area_code fail the validity check.
 */
package com.valdavel.doctorQH.model;

/** 院区 (S_00102) */
public class Branch implements HttpRequestResult.DataCheck {
    public String area_code;
    public String area;
    public String address;

    @Override
    public boolean checkValidity() {
        return area_code != null;
    }
}
