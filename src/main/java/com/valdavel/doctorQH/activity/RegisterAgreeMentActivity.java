/*
 * Shows the registration agreement under a back-bar title. The agreement string resource is parsed
 * as HTML, so its markup renders as formatted text.
 */
package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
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
        initTitleBar(this, R.layout.layout_title_back_bar, getString(R.string.register_agreement_title));
        ((TextView) findViewById(R.id.register_agreement_text)).setText(Html.fromHtml(getString(R.string.register_agreement)));
    }

    /**
     * Closes the page with no exit animation, the same way the other pages here close.
     */
    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }
}
