/*
 * A parsed exam report that picks a form of address from sex and flattens its items into report
 * rows.
 */
package com.valdavel.doctorQH.model;

import java.util.ArrayList;

/**
 * 体检报告
 */
public class Exam implements HttpRequestResult.DataCheck {

    // 体检号
    public String exam_no;

    // 体检日期
    public String exam_date;

    // 姓名
    public String user_name;

    // 性别，1-男，2-女
    public String sex;

    // 各分科、化验、总检
    public ArrayList<ExamItem> item_list;

    public String getAppellation() {
        // Both the code and the character are accepted, so "1" or 男 gives 先生. Any other value,
        // null included, gives no title.
        if ("1".equals(sex) || "男".equals(sex)) return "先生";
        if ("2".equals(sex) || "女".equals(sex)) return "女士";
        return "";
    }

    public ArrayList<BaseExamItem> toList() {
        ArrayList<BaseExamItem> list = new ArrayList<>();
        // A report with no item_list yields an empty list, and null entries are skipped. Each item
        // appends its own rows and is passed this exam.
        if (item_list == null) return list;
        for (ExamItem item : item_list) {
            if (item != null) item.addToList(list, this);
        }
        return list;
    }

    @Override
    public boolean checkValidity() {
        return true;
    }
}
