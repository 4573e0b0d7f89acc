/*
 * Shows the preventive-care menu screen, with a fixed custom title bar and two tappable panels.
 * onCreate sets the layout first, then the title bar, then wires the panels. One panel opens
 * PreventivePregnantActivity and the other opens PreventiveChildrenActivity; this screen keeps no
 * other state.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;

/**
 * 预防保健页面
 */
public class PreventiveActivity extends BaseAppCompatActivity {
    /**
     * Clickable panels looked up in initPageView; each one starts a different screen.
     */
    private FrameLayout layout_pregnant;
    private FrameLayout layout_children;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initPageView, whose findViewById calls need this layout
        // already inflated.
        setContentView(R.layout.activity_preventive_list);
        initActionBar();
        initPageView();
    }


    /***
     * 初始化ActionBar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = getLayoutInflater();
        View titleView = inflater.inflate(R.layout.layout_title_back_text, null);
        // setCustomView puts titleView into the action bar's Toolbar, which is why its parent is
        // cast to Toolbar on the next line.
        actionBar.setCustomView(titleView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) titleView.getParent();
        // Clears the Toolbar's default start and end insets so the custom title bar fills the full
        // width.
        parent.setContentInsetsAbsolute(0, 0);
        TextView title_text = (TextView) titleView.findViewById(R.id.title_text);
        title_text.setText("预防保健");
    }

    /**
     * 标题取消事件
     *
     * @param view
     */
    public void onCancelEvent(View view) {
        // Closes with no exit animation; passing 0, 0 suppresses the transition after finish.
        finish();
        overridePendingTransition(0, 0);
    }

    private void initPageView() {
        layout_pregnant = (FrameLayout) findViewById(R.id.layout_pregnant);
        layout_pregnant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the next screen on top; this activity is not finished, so back returns
                // here.
                startActivity(new Intent(PreventiveActivity.this, PreventivePregnantActivity.class));
            }
        });
        layout_children = (FrameLayout) findViewById(R.id.layout_children);
        layout_children.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PreventiveActivity.this, PreventiveChildrenActivity.class));
            }
        });
    }

}
