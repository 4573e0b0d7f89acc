/*
 * Lists the patient's fee items at the chosen hospital. QueryListActivity performs request S_05001
 * and runs the list, and bindRow lays each item out as its name, its department with date, and its
 * amount prefixed with ¥.
 */
package com.valdavel.doctorQH.activity;

import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.HttpRequestResult;

/**
 * 费用查询：就诊人在所选医院的费用明细
 */
public class UserAllCostActivity extends QueryListActivity<UserAllCostActivity.Cost> {

    public UserAllCostActivity() {
        super("S_05001", R.string.homepage_cost, Cost.class);
    }

    @Override
    protected void bindRow(Cost item, TextView text1, TextView text2, TextView text3) {
        text1.setText(item.item_name);
        text2.setText(item.dept_name + "  " + item.fee_date);
        text3.setText("¥" + item.fee);
    }

    /**
     * Every row passes checkValidity; the amount is kept as the server's string.
     */
    static class Cost implements HttpRequestResult.DataCheck {
        public String item_name; //项目
        public String dept_name; //科室
        public String fee_date; //日期
        public String fee; //金额

        @Override
        public boolean checkValidity() {
            return true;
        }
    }
}
