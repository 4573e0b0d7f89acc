/*
 * One measured item with its result and reference range; every row passes the validity check.
 */
package com.valdavel.doctorQH.model;

/**
 * 体检项目明细
 */
public class ExamItemDetail implements HttpRequestResult.DataCheck {

    // 项目名称
    public String exam_name;

    // 结果
    public String exam_resut;

    // 参考范围
    public String ref_rang;

    @Override
    public boolean checkValidity() {
        return true;
    }
}
