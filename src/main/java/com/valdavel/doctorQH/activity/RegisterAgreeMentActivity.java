package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;

/**
 * 注册协议
 */
public class RegisterAgreeMentActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_agreement);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View mTitleView = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        actionBar.setCustomView(mTitleView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) mTitleView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ((TextView) mTitleView.findViewById(R.id.title_text)).setText(R.string.register_agreement_title);
        ((TextView) findViewById(R.id.register_agreement_text)).setText(Html.fromHtml(getString(R.string.register_agreement)));
    }

    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }
}
