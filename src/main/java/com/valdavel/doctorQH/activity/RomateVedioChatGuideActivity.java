/*
 * Shows who sent a video consultation invitation, built from the hospital, department and userName
 * extras of the starting intent. The start button opens RomateVedioChatActivity, passing on the
 * room id, room password and user name, and then closes this page.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;

/**
 * 视频邀请指南页：显示发出邀请的医院、科室和医生，确认后进入视频通话
 */
public class RomateVedioChatGuideActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_romate_vedio_chat_guide);
        setTitle("视频问诊");
        final Intent intent = getIntent();
        TextView infoView = (TextView) findViewById(R.id.guide_info);
        infoView.setText(intent.getStringExtra("hospital") + " " + intent.getStringExtra("department")
                + "\n" + intent.getStringExtra("userName") + " 邀请您进行视频问诊");
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chat = new Intent(RomateVedioChatGuideActivity.this, RomateVedioChatActivity.class);
                // Limits the intent to this app's own package.
                chat.setPackage(getPackageName());
                // Passes -1 on when the invitation carried no roomId.
                chat.putExtra("roomId", intent.getIntExtra("roomId", -1));
                chat.putExtra("roomPass", intent.getStringExtra("roomPass"));
                chat.putExtra("userName", intent.getStringExtra("userName"));
                startActivity(chat);
                // Finishing removes the guide, so going back from the chat does not return to it.
                finish();
            }
        });
    }
}
