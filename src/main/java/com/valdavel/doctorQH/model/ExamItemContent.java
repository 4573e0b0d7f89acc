/*
 * Represents one content row of an exam block and builds its Android view. parse accepts only the
 * CHECK, TEST and TOTAL codes and keeps the given strings. getView then picks one of three layouts
 * by that code and fills its text fields from the stored array, using a default for any missing or
 * null entry. getType joins a row-kind bit with the exam type so that ExamItem can tell sections
 * apart.
 */
package com.valdavel.doctorQH.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdavel.doctorQH.R;

public class ExamItemContent implements BaseExamItem {

    public int item_type;

    public String[] contents;

    private ExamItemContent(int item_type, String[] contents) {
        this.item_type = item_type;
        this.contents = contents;
    }

    public static BaseExamItem parse(
            int item_type
            , String... contents
    ) {
        // Any other code returns null, which ExamItem's add steps treat as no row.
        switch (item_type) {
            case ExamItem.CHECK:
            case ExamItem.TEST:
            case ExamItem.TOTAL:
                break;
            default:
                return null;
        }
        return new ExamItemContent(item_type, contents);
    }

    @Override
    public int getType() {
        // The 32 bit marks a content row, and OR-ing in the exam type keeps the type in the low
        // bits. For example, TEST gives 34.
        return 1 << 5 | item_type;
    }

    @Override
    public View getView(Context context, LayoutInflater inflater) {
        switch (item_type) {
            case ExamItem.CHECK:
                return getCheckView(context, inflater);
            case ExamItem.TEST:
                return getTestView(context, inflater);
            case ExamItem.TOTAL:
                return getTotalView(context, inflater);
            default:
                return null;
        }
    }

    private View getCheckView(Context context, LayoutInflater inflater) {
        if (inflater == null) inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so its root layout parameters are not applied
        // here and the caller attaches the view.
        View view = inflater
                .inflate(R.layout.activity_exam_item_content_check, null);
        // With a null or empty array the layout's own texts stay. Otherwise a missing second entry
        // shows the literal text null.
        if (contents != null && contents.length > 0) {
            ((TextView) view.findViewById(R.id.text_1))
                    .setText(getString(contents, 0, "null"));
            ((TextView) view.findViewById(R.id.text_2))
                    .setText(getString(contents, 1, "null"));
        }
        return view;
    }

    private View getTestView(Context context, LayoutInflater inflater) {
        if (inflater == null) inflater = LayoutInflater.from(context);
        View view = inflater
                .inflate(R.layout.activity_exam_item_content_test, null);
        // Lab values lose every space, not only the leading and trailing ones. For example, " 5.6
        // mmol/L " becomes "5.6mmol/L".
        if (contents != null && contents.length > 0) {
            ((TextView) view.findViewById(R.id.text_1))
                    .setText(getString(contents, 0, "null").trim().replace(" ", ""));
            ((TextView) view.findViewById(R.id.text_2))
                    .setText(getString(contents, 1, "null").trim().replace(" ", ""));
            ((TextView) view.findViewById(R.id.text_3))
                    .setText(getString(contents, 2, "null").trim().replace(" ", ""));
        }
        return view;
    }

    private View getTotalView(Context context, LayoutInflater inflater) {
        if (inflater == null) inflater = LayoutInflater.from(context);
        View view = inflater
                .inflate(R.layout.activity_exam_item_content_total, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        // The text is built as prefix + name + "。建议：" + a line break + result. For example, {"1.
        // ", "A", "B"} gives "1. A。建议：", a newline, then "B". The prefix defaults to empty rather
        // than to null.
        StringBuffer contentText = new StringBuffer();
        if (contents != null && contents.length > 0) {
            contentText.append(getString(contents, 0, ""));
            contentText.append(getString(contents, 1, "null"));
            contentText.append("。建议：\n");
            contentText.append(getString(contents, 2, "null"));
        }
        // A null or empty array leaves the buffer empty, so the content view is set to an empty
        // string.
        content.setText(contentText.toString());
        return view;
    }

    /**
     * Returns the entry at index. It returns defaultStr instead when the array is null or empty,
     * the index is out of range, or the entry is null.
     */
    private String getString(
            String[] textArr
            , int index
            , String defaultStr
    ) {
        if (textArr == null) return defaultStr
                ;
        if (textArr.length == 0
                || index < 0
                || textArr.length <= index) return defaultStr
                ;
        return textArr[index] == null ? defaultStr : textArr[index];
    }
}
