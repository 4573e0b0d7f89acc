package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.utils.ToastUtils;

/**
 * 快速问诊的评价：打分后提交
 */
public class WZKstwPjActivity extends AppCompatActivity {

    private RatingBar ratingBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_wz_kstw_pj);
        ratingBar = (RatingBar) findViewById(R.id.rating);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort(WZKstwPjActivity.this, "评价成功：" + (int) ratingBar.getRating() + "星");
                finish();
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View title = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        actionBar.setCustomView(title, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        ((Toolbar) title.getParent()).setContentInsetsAbsolute(0, 0);
        ((TextView) title.findViewById(R.id.title_text)).setText("评价");
    }

    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }
}
