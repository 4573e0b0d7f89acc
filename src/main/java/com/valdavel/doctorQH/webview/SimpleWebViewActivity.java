package com.valdavel.doctorQH.webview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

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
        ActionBar actionBar = getSupportActionBar();
        if (getIntent().getBooleanExtra("is_full", false)) {
            actionBar.hide();
        } else {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View titleView = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
            actionBar.setCustomView(titleView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
            ((Toolbar) titleView.getParent()).setContentInsetsAbsolute(0, 0);
            ((TextView) titleView.findViewById(R.id.title_text)).setText(title == null ? "" : title);
        }
        setContentView(R.layout.activity_simple_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }
}
