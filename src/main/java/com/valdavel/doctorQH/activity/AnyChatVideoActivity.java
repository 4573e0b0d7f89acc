/*
 * Runs a video call with one peer through the AnyChat SDK. The peer's numeric ID arrives as the
 * string extra UserID. onCreate opens the local camera and microphone (user -1) and then the
 * peer's streams, and onDestroy closes them in reverse order. The status text reads as in-call
 * only when opening the peer's camera returns 0.
 */
package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;

/**
 * 与一位在线医生视频问诊：打开本地和对方的视频、音频，挂断时关闭
 */
public class AnyChatVideoActivity extends AppCompatActivity {

    int userID;
    public AnyChatCoreSDK anychatSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UserID is passed as a string and must parse as an integer.
        userID = Integer.parseInt(getIntent().getStringExtra("UserID"));
        anychatSDK = AnyChatCoreSDK.getInstance(this);
        // The camera helper gets this activity as its context before any camera is opened below.
        AnyChatCoreSDK.mCameraHelper.SetContext(this);
        BaseAppCompatActivity.initTitleBar(this, R.layout.layout_title_back_bar, "与 " + anychatSDK.GetUserName(userID) + " 视频");
        setContentView(R.layout.activity_any_chat_video);

        anychatSDK.UserCameraControl(-1, 1);
        anychatSDK.UserSpeakControl(-1, 1);
        int ret = anychatSDK.UserCameraControl(userID, 1);
        anychatSDK.UserSpeakControl(userID, 1);
        TextView stateView = (TextView) findViewById(R.id.video_state);
        stateView.setText(ret == 0 ? "视频通话中" : "对方不在线");

        // Hanging up only finishes the activity; the streams are closed in onDestroy.
        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        anychatSDK.UserCameraControl(userID, 0);
        anychatSDK.UserSpeakControl(userID, 0);
        anychatSDK.UserCameraControl(-1, 0);
        anychatSDK.UserSpeakControl(-1, 0);
        super.onDestroy();
    }
}
