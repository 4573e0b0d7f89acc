/*
 * A WebView that places itself in a full-size FrameLayout when constructed. A view can have only
 * one parent, so callers add getLayout() to the screen, not the WebView itself.
 */
package com.valdavel.doctorQH.view;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 放在全屏布局中的WebView，getLayout()为要设置给界面的布局
 */
public class HTML5WebView extends WebView {

    private FrameLayout layout;

    public HTML5WebView(Context context) {
        super(context);
        layout = new FrameLayout(context);
        layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getLayout() {
        return layout;
    }
}
