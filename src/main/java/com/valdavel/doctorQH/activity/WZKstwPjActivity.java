/*
 * Shows a rating bar titled "评价"; on submit it toasts the chosen star count and closes the page.
 */
package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RatingBar;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.utils.ToastUtils;

/**
 * 快速问诊的评价：打分后提交
 */
public class WZKstwPjActivity extends AppCompatActivity {

    private RatingBar ratingBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseAppCompatActivity.initTitleBar(this, R.layout.layout_title_back_bar, "评价");
        setContentView(R.layout.activity_wz_kstw_pj);
        ratingBar = (RatingBar) findViewById(R.id.rating);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is truncated to a whole number, so 4.5 stars reads as "4星".
                ToastUtils.showShort(WZKstwPjActivity.this, "评价成功：" + (int) ratingBar.getRating() + "星");
                finish();
            }
        });
    }


    /**
     * Closes with no transition animation.
     */
    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }
}
