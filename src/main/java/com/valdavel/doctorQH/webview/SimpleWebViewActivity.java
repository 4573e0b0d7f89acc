/*
 * Shows one web page from the intent's url extra, under a back title bar unless is_full hides the
 * action bar; a missing url leaves the page blank.
 */
package com.valdavel.doctorQH.webview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;

/**
 * 简单网页：extras title（标题）、url（地址）、is_full（全屏，不显示标题栏）
 */
public class SimpleWebViewActivity extends BaseAppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (getIntent().getBooleanExtra("is_full", false)) {
            getSupportActionBar().hide();
        } else {
            initTitleBar(this, R.layout.layout_title_back_bar, title == null ? "" : title);
        }
        setContentView(R.layout.activity_simple_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Closes with no exit animation; its (View) signature suits a layout's onClick attribute.
     */
    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }
}
