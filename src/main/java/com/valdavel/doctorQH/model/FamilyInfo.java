/*
 * A family member row; the validity check requires identyId, and an unset age reads as 0.
 */
package com.valdavel.doctorQH.model;

/** 家庭成员 (S_03010) */
public class FamilyInfo implements HttpRequestResult.DataCheck {
    public String name;
    public String sex;
    public String identyId;
    public int age;
    public String phone;

    @Override
    public boolean checkValidity() {
        return identyId != null;
    }
}
