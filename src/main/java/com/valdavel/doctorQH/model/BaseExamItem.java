/*
 * Each report row gives a type code and builds its own view from the inflater it is given.
 */
package com.valdavel.doctorQH.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 体检报告中的一行(标题、表头、内容、结论、页脚)
 */
public interface BaseExamItem {

    int getType();

    View getView(Context context, LayoutInflater inflater);
}
