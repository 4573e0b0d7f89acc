/*
 * Entry screen for birth registration with two tiles. One opens BirthRegisterQueryActivity to look
 * up registrations. The other opens BirthRegisterAgreeActivity, the notice step that leads into
 * the registration form. onCreate sets the layout before building the custom title and wiring the
 * tiles, because both look up views in it.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;

/**
 *
 *         <p>
 *         Title: BirthRegisterChoiceActivity
 *         </p>
 *         <p>
 *         Description:生育登记模块，下面显示两个按钮，查询与登记
 *         </p>
 */
public class BirthRegisterChoiceActivity extends BaseAppCompatActivity {
    // 查询
    private FrameLayout layout_query;
    // 登记
    private FrameLayout layout_register;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_register_choice);
        initActionBar();
        initPageView();
    }

    /**
     * <p>Description:设置ActionBar</p>
     * <p>Return type:void</p>
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View titleActionBar = getLayoutInflater().inflate(
                R.layout.layout_title_back_text, null);
        actionBar.setCustomView(titleActionBar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // Removes the toolbar's default content insets so the custom title layout spans the full
        // bar width.
        Toolbar parent = (Toolbar) titleActionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        TextView titleText = titleActionBar.findViewById(R.id.title_text);
        titleText.setText("生育登记");
    }

    /**
     * 返回
     * @param view
     */
    public void onCancelEvent(View view) {
        // Has the public (View) signature a layout android:onClick handler needs, and closes the
        // screen with no transition animation.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 初始化页面
     */
    private void initPageView() {
        //登记查询
        layout_query = findViewById(R.id.layout_query);
        layout_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished when either tile opens a new one, so Back returns
                // here.
                startActivity(new Intent(BirthRegisterChoiceActivity.this, BirthRegisterQueryActivity.class));
            }
        });
        //登记填写
        layout_register = findViewById(R.id.layout_register);
        layout_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration always passes through the notice screen first; the form itself
                // opens only after the user agrees there.
                startActivity(new Intent(BirthRegisterChoiceActivity
                        .this, BirthRegisterAgreeActivity.class));
            }
        });

    }


}
