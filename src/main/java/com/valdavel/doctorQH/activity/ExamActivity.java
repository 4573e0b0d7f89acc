/*
 * Shows an exam report (S_05005) through QueryListActivity. Unlike the other query screens, its
 * reply holds a single Exam in data rather than a list, so show flattens it with toList and sets a
 * new adapter.
 */
package com.valdavel.doctorQH.activity;

import android.view.View;
import android.view.ViewGroup;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.adapter.BaseListAdapter;
import com.valdavel.doctorQH.model.BaseExamItem;
import com.valdavel.doctorQH.model.Exam;
import com.valdavel.doctorQH.model.HttpRequestResult;

/**
 * 体检报告：就诊人在所选医院最近一次体检的各分科、检验、总检结果
 */
public class ExamActivity extends QueryListActivity<Exam> {

    public ExamActivity() {
        super("S_05005", R.string.homepage_checkup, Exam.class);
    }

    /**
     * 每行由BaseExamItem自己生成视图
     */
    @Override
    protected void show(HttpRequestResult<Exam> result) {
        // A reply without a data object leaves the list as it was.
        if (result.data != null) {
            listView.setAdapter(new BaseListAdapter(mContext, result.data.toList()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Each BaseExamItem inflates its own view, so rows of different kinds can
                    // share one list.
                    return ((BaseExamItem) getItem(position)).getView(mContext, inflater);
                }
            });
        }
    }
}
