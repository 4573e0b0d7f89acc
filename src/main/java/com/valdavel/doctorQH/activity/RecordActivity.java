/*
 * Lists the patient's visit records at the chosen hospital by giving QueryListActivity service
 * code S_05002, the title string and the Record row type. bindRow puts the diagnosis on top,
 * department and doctor in the middle, and the visit date on the third line.
 */
package com.valdavel.doctorQH.activity;

import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.HttpRequestResult;

/**
 * 我的病历：就诊人在所选医院的就诊记录
 */
public class RecordActivity extends QueryListActivity<RecordActivity.Record> {

    public RecordActivity() {
        super("S_05002", R.string.homepage_record, Record.class);
    }

    @Override
    protected void bindRow(Record item, TextView text1, TextView text2, TextView text3) {
        text1.setText(item.diagnosis);
        text2.setText(item.dept_name + "  " + item.doctor_name);
        text3.setText(item.treat_date);
    }

    /**
     * Row shape that Gson fills from the reply; every row passes checkValidity.
     */
    static class Record implements HttpRequestResult.DataCheck {
        public String treat_date; //就诊日期
        public String dept_name; //科室
        public String doctor_name; //医生
        public String diagnosis; //诊断

        @Override
        public boolean checkValidity() {
            return true;
        }
    }
}
