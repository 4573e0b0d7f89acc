/*
 * Shows daily fee rows (S_05003) through QueryListActivity, which receives the service code, title
 * string and row class. bindRow fills the three text views of each row.
 */
package com.valdavel.doctorQH.activity;

import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.HttpRequestResult;

/**
 * 日清单：就诊人在所选医院的每日费用清单
 */
public class DailyListActivity extends QueryListActivity<DailyListActivity.Daily> {

    public DailyListActivity() {
        super("S_05003", R.string.homepage_daily_list, Daily.class);
    }

    @Override
    protected void bindRow(Daily item, TextView text1, TextView text2, TextView text3) {
        text1.setText(item.item_name);
        // Joins date, unit price and quantity. For example, price 12.5 and amount 2 give "12.5 ×
        // 2" after the date.
        text2.setText(item.fee_date + "  " + item.price + " × " + item.amount);
        text3.setText("¥" + item.fee);
    }

    static class Daily implements HttpRequestResult.DataCheck {
        public String fee_date; //日期
        public String item_name; //项目
        public String price; //单价
        public String amount; //数量
        public String fee; //金额

        /**
         * Every row is accepted, whatever fields it has.
         */
        @Override
        public boolean checkValidity() {
            return true;
        }
    }
}
