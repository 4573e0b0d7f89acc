/*
 * Represents the closing row of a check or general-summary exam block and builds its view. parse
 * accepts only CHECK and TOTAL, so TEST blocks never get a foot. getView inflates a three-text
 * layout for CHECK or a two-text layout for TOTAL and fills it from the stored strings, showing
 * the literal text null for missing entries.
 */
package com.valdavel.doctorQH.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdavel.doctorQH.R;

public class ExamItemFoot implements BaseExamItem {

    public int item_type;

    //开单医生，检查医生，检查日期
    //总检是检查医生，最后填写日期
    public String[] contents;

    private ExamItemFoot(int item_type, String[] contents) {
        this.item_type = item_type;
        this.contents = contents;
    }

    public static BaseExamItem parse(
            int item_type
            , String... contents
    ) {
        // Any other code, TEST included, returns null and so produces no row.
        switch (item_type) {
            case ExamItem.CHECK:
            case ExamItem.TOTAL:
                break;
            default:
                return null;
        }
        return new ExamItemFoot(item_type, contents);
    }

    @Override
    public int getType() {
        // The 48 bits mark a foot row. CHECK gives 49 and TOTAL gives 52, which never equal a
        // content row's 32 plus type.
        return 3 << 4 | item_type;
    }

    @Override
    public View getView(Context context, LayoutInflater inflater) {
        switch (item_type) {
            case ExamItem.CHECK:
                return getCheckView(context, inflater);
            case ExamItem.TOTAL:
                return getTotalView(context, inflater);
            default:
                return null;
        }
    }

    private View getCheckView(Context context, LayoutInflater inflater) {
        if (inflater == null) inflater = LayoutInflater.from(context);
        View view = inflater
                .inflate(R.layout.activity_exam_item_foot_check, null);
        // Only the first three strings are shown and any extra ones are ignored. A null or empty
        // array leaves the layout's own texts in place.
        if (contents != null && contents.length > 0) {
            ((TextView) view.findViewById(R.id.text_1))
                    .setText(getString(contents, 0, "null"));
            ((TextView) view.findViewById(R.id.text_2))
                    .setText(getString(contents, 1, "null"));
            ((TextView) view.findViewById(R.id.text_3))
                    .setText(getString(contents, 2, "null"));
        }
        return view;
    }

    private View getTotalView(Context context, LayoutInflater inflater) {
        if (inflater == null) inflater = LayoutInflater.from(context);
        View view = inflater
                .inflate(R.layout.activity_exam_item_foot_total, null);
        // TOTAL shows two strings, which match the checking doctor and date that ExamItem.addFoot
        // passes.
        if (contents != null && contents.length > 0) {
            ((TextView) view.findViewById(R.id.text_1))
                    .setText(getString(contents, 0, "null"));
            ((TextView) view.findViewById(R.id.text_2))
                    .setText(getString(contents, 1, "null"));
        }
        return view;
    }

    private String getString(
            String[] textArr
            , int index
            , String defaultStr
    ) {
        // Uses the same range checks as ExamItemContent's helper and leaves the null-entry
        // fallback to the overload below.
        if (textArr == null) return defaultStr;
        if (textArr.length == 0
                || index < 0
                || textArr.length <= index) return defaultStr;
        return getString(textArr[index], defaultStr);
    }

    /**
     * Null becomes defaultStr, and an empty string is kept as it is.
     */
    private String getString(String str, String defaultStr) {
        return str == null ? defaultStr : str;
    }
}
