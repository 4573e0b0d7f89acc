/*
 * Collects an identity number and opens BirthRegisterListActivity for it. When the field is left
 * empty, it uses the logged-in user's stored identity instead. The number travels only as the
 * "identityNo" extra of the Intent.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;

public class BirthRegisterQueryActivity extends BaseAppCompatActivity {

  private EditText query_identity;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_birth_register_query);
    initActionBar();
    initPageView();
  }

  /**
   * Same custom title bar setup as the list screen, with its own title text.
   */
  private void initActionBar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    LayoutInflater inflator = getLayoutInflater();
    View mContainer = inflator.inflate(R.layout.layout_title_back_text, null);
    actionBar.setCustomView(mContainer, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
        ActionBar.LayoutParams.MATCH_PARENT));
    Toolbar parent = (Toolbar) mContainer.getParent();
    parent.setContentInsetsAbsolute(0, 0);
    TextView title_text = (TextView) mContainer.findViewById(R.id.title_text);
    title_text.setText("生育登记");
  }

  /**
   * Has the View-argument signature of a click handler; passing 0, 0 drops the exit animation.
   */
  public void onCancelEvent(View v) {
    finish();
    overridePendingTransition(0, 0);
  }

  /**
   * 页面初始化
   */
  private void initPageView() {
    query_identity = (EditText) findViewById(R.id.query_identity);
    ((FrameLayout) findViewById(R.id.submit_query)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String identityNo = query_identity.getText().toString();
        // 未输入时默认查询当前登录用户
        if (TextUtils.isEmpty(identityNo)) {
          Toast.makeText(BirthRegisterQueryActivity.this, "默认查询当前用户的信息", Toast.LENGTH_LONG).show();
          // prefs comes from the base activity. If no "identyId" is stored, the extra is an empty
          // string and the list query still runs with it.
          identityNo = prefs.getString("identyId", "");
        }
        Intent intent = new Intent();
        intent.setClass(BirthRegisterQueryActivity.this, BirthRegisterListActivity.class);
        // This key must match the one BirthRegisterListActivity reads in onCreate.
        intent.putExtra("identityNo", identityNo);
        startActivity(intent);
        overridePendingTransition(0, 0);
      }
    });
  }
}
