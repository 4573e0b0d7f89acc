/*
 * Shows a short instruction text for a quick question, then moves on to WZChooseCustomerActivity
 * after two seconds and finishes itself. The Timer field links onCreate, which schedules the
 * hand-off, and onDestroy, which cancels it.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavel.doctorQH.R;

import java.util.Timer;
import java.util.TimerTask;

public class WZKstwGuideActivity extends AppCompatActivity {

    private Timer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(getContentView());

        // onCreate already runs on the UI thread, so this Runnable runs at once and the timer
        // field is set before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, not the UI thread. onDestroy cancels
                // it, so a user who has left is not taken on.
                timer = new Timer();//生成计时器对象

                //计时器调用定时器，传任务和时间值
                timer.schedule(new TimerTask() {
                    //定义定时器内容
                    public void run() {
                        // The intent is limited to this app's package and started from the Timer's
                        // thread.
                        Intent intent = new Intent(WZKstwGuideActivity.this,WZChooseCustomerActivity.class);
                        intent.setPackage(getPackageName());
                        startActivity(intent);
                        // Finishing here takes the guide off the back stack, so pressing back from
                        // the next screen does not return to it.
                        finish();
                        overridePendingTransition(0,0);
                    }

                }, 2000L);

            }
        });
    }

    @Override
    protected void onDestroy() {
        // timer is assigned during onCreate, so it is not null here. Cancelling it also ends the
        // Timer's thread.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 初始化Action Bar
     * */
    private void initActionBar() {

        //添加自定义的ActionBar
        ActionBar actionBar = getSupportActionBar();
        //自定义标题栏
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);//不显示标题
        // Uses the back-bar title layout, which gets no extra action text, unlike the other two
        // screens.
        View title = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(title, layoutParams);
        Toolbar parent = (Toolbar) title.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        //标题
        TextView titleText = (TextView)title.findViewById(R.id.title_text);
        titleText.setText("快速提问");
    }

    public void onCancelEvent(View view) {
        finish();
        this.overridePendingTransition(0, 0);
    }

    /*
    * 显示主界面内容
    * */
    public View getContentView() {
        // The content is a single TextView built in code instead of a layout resource. setPadding
        // takes raw pixels, so the 4 and 6 padding does not scale with screen density.
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(4,6,4,6);
        textView.setText("请详细描述你的症状、疾病和身体状况（可上传图片），便于医生更准确的分析。");

        return textView;
    }
}
