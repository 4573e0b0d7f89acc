/*
 * Doctor profile page: it sets the back-bar title and inflates the profile layout, with no data
 * loaded in code.
 */
package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;

/**
 * 医生简介
 */
public class WZYsjjActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseAppCompatActivity.initTitleBar(this, R.layout.layout_title_back_bar, "医生简介");
        setContentView(R.layout.activity_wz_ysjj);
    }

    /**
     * Closing skips the exit animation.
     */
    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }
}
