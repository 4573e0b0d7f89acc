/*
 * Hosts HomePageNewFragment as the whole content. When checkUserInfo passes, it also starts
 * VideoMessageService.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.fragment.HomePageNewFragment;
import com.valdavel.doctorQH.service.VideoMessageService;

/**
 * 首页
 */
public class HomePageNewActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; a restored instance already has the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomePageNewFragment())
                    .commit();
        }
        // onCreate also runs after recreation, so startService can be called again for a service
        // that is already running.
        if (checkUserInfo()) {
            startService(new Intent(this, VideoMessageService.class));  // 接收医生的视频邀请
        }
    }
}
