/*
 * Holds one examination block, which is a department check, a lab test or a general summary, and
 * turns it into display rows appended to a list the caller passes in. addToList is the entry
 * point. It normalizes the type code and adds a section title only when the previous row belongs
 * to a different type. It then appends head, subtitle, one content row per detail, summary and
 * foot, in that order. Each add step switches on itme_type and leaves its row null for types it
 * does not handle, so rows a type lacks are simply left out.
 */
package com.valdavel.doctorQH.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 各分科，总检,化验 三者之间有很多相似处，可以复用整合
 */
public class ExamItem implements HttpRequestResult.DataCheck {

    /**
     * The three type codes are distinct bits, 1, 2 and 4, so addToList can AND one of them against
     * another row's getType() to detect a section change.
     */
    public static final int CHECK = 1;
    public static final int TEST = 2;
    public static final int TOTAL = 1 << 2;

    // 项目名称(或科室，或总检)
    public String item_name;

    // 检查/化验/总检的时间
    public String check_date;

    // 检查/化验/总检医生
    public String check_person;

    // 项目类型，1-检查，2-化验，3-总检
    public int itme_type;

    // 项目列表
    public ArrayList<ExamItemDetail> exame_list;

    // 结论，检查/化验为“结果提示”，总检为"结论及建议"
    public String summary;

    // 开单医生，检查/化验的开单医生，总检无此项
    public String create_person;


    public ArrayList<BaseExamItem> addToList(
            ArrayList<BaseExamItem> list
            , Exam exam
    ) {
        if (list == null) list = new ArrayList<>();
        // Maps the incoming 3 for the general summary onto TOTAL, which is 4, so it shares no bits
        // with CHECK (1) or TEST (2). The field itself is changed, so a later call already sees 4.
        if (itme_type == 3) itme_type = 4;
        //需要插入类型标题
        if (list.isEmpty()) {
            addTitle(list);
        } else
        if ((itme_type & ((list.get(list.size() - 1)).getType())) == 0) {
            addTitle(list);
        }
        addHead(list);
        addSubTitle(list, exam);
        addContents(list);
        addSummary(list);
        addFoot(list);
        return list;
    }

    private void addTitle(List<BaseExamItem> list) {
        BaseExamItem item = null;
        switch (itme_type) {
            case CHECK:
                item = ExamItemTitle.parse(CHECK, "【各分科检查结果】");
                break;
            case TEST:
                item = ExamItemTitle.parse(TEST, "【检验结果】");
                break;
            // TOTAL leaves item null, so a general summary block never adds a title row.
            case TOTAL:
                break;
        }
        if (item != null) list.add(item);
    }

    private void addHead(List<BaseExamItem> list) {
        BaseExamItem item = null;
        switch (itme_type) {
            case CHECK:
                item = ExamItemHead.parse(CHECK, item_name);
                break;
            case TEST:
                item = ExamItemHead.parse(TEST, item_name, check_date, check_person);
                break;
            case TOTAL:
                item = ExamItemHead.parse(TOTAL, "【总检室】");
                break;
        }
        if (item != null) list.add(item);
    }

    private void addSubTitle(
            List<BaseExamItem> list
            , Exam exam
    ) {
        BaseExamItem item = null;
        switch (itme_type) {
            case CHECK:
                item = ExamItemSubTitle.parse(CHECK, exam, "检查项目", "检查结果");
                break;
            case TEST:
                item = ExamItemSubTitle.parse(TEST, exam
                        , "检验项目【单位】", "测定值(RESULT)", "参考范围(REF)");
                break;
            case TOTAL:
                item = ExamItemSubTitle.parse(TOTAL, exam, "【体检结论及健康建议】");
                break;
        }
        if (item != null) list.add(item);
    }

    /**
     * A null or empty detail list adds no content rows. The loop index is passed on so that TOTAL
     * rows can be numbered from 1.
     */
    private void addContents(List<BaseExamItem> list) {
        if (exame_list == null || exame_list.isEmpty()) return;
        for (int i = 0; i < exame_list.size(); i++) {
            addContent(list, exame_list.get(i), i);
        }
    }

    private void addContent(
            List<BaseExamItem> list
            , ExamItemDetail detail
            , int number
    ) {
        // A null detail is skipped, but the numbering still follows the index. A null at index 1
        // therefore leaves items numbered 1 and 3.
        if (detail == null) return;
        BaseExamItem item = null;
        switch (itme_type) {
            case CHECK:
                item = ExamItemContent.parse(CHECK
                        , detail.exam_name, detail.exam_resut);
                break;
            case TEST:
                item = ExamItemContent.parse(TEST
                        , detail.exam_name, detail.exam_resut, detail.ref_rang);
                break;
            case TOTAL:
                // For example, index 0 yields the prefix "1. ", which becomes the first content
                // string ahead of the name and the result.
                item = ExamItemContent.parse(TOTAL, (number + 1) + ". "
                        , detail.exam_name, detail.exam_resut);
                break;
        }
        if (item != null) list.add(item);
    }

    /**
     * TOTAL has no case here, so its summary field never becomes a row.
     */
    private void addSummary(List<BaseExamItem> list) {
        BaseExamItem item = null;
        switch (itme_type) {
            case CHECK:
                item = ExamItemSummary.parse(CHECK, summary);
                break;
            case TEST:
                item = ExamItemSummary.parse(TEST, summary);
                break;
        }
        if (item != null) list.add(item);
    }

    /**
     * TEST has no case here, so a lab block gets no foot row. CHECK passes the ordering doctor,
     * the checking doctor and the date in that order, and ExamItemFoot's check layout shows them
     * as its three texts.
     */
    private void addFoot(List<BaseExamItem> list) {
        BaseExamItem item = null;
        switch (itme_type) {
            case CHECK:
                item = ExamItemFoot.parse(CHECK
                        , create_person, check_person, check_date);
                break;
            case TOTAL:
                item = ExamItemFoot.parse(TOTAL, check_person, check_date);
                break;
        }
        if (item != null) list.add(item);
    }


    @Override
    public boolean checkValidity() {
        return false;
    }
}
