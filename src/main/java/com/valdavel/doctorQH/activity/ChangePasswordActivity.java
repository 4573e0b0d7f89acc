/*
 * Lets the signed-in user change their password. onClickEvent validates the three fields in a
 * fixed order and stops at the first failure. It then posts the old and new passwords, with the
 * stored user id and token, through the base class's httpRequest. A success reply shows a
 * confirmation dialog that closes the screen; any other reply goes to error with the server's
 * message.
 */
package com.valdavel.doctorQH.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.Result;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseAppCompatActivity {

  /**
   * This class's own field, read in onCreate from the private preferences file; it hides any prefs
   * of the same name in the base activity.
   */
  private SharedPreferences prefs; // 持久化变量
  private String identy_id; // 用户ID
  private String token; // 登录标识
  private MaterialEditText change_password_old;
  private MaterialEditText change_password_new;
  private MaterialEditText change_password_again;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_password);
    initActionBar();
    // loadDialog belongs to the base class; only its title is set here.
    loadDialog.setTitleText("修改密码中...");
    prefs = getSharedPreferences("com.valdavel.doctorQH", MODE_PRIVATE);
    // Both values are null when nothing is stored, and they are still added to the request.
    identy_id = prefs.getString("identyId", null);
    token = prefs.getString("token", null);
    change_password_old = (MaterialEditText) findViewById(R.id.change_password_old);
    change_password_new = (MaterialEditText) findViewById(R.id.change_password_new);
    change_password_again = (MaterialEditText) findViewById(R.id.change_password_again);
  }

  private void initActionBar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    LayoutInflater inflator = getLayoutInflater();
    View mContainer = inflator.inflate(R.layout.layout_title_back_bar, null);
    actionBar.setCustomView(mContainer, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
        ActionBar.LayoutParams.MATCH_PARENT));
    Toolbar parent = (Toolbar) mContainer.getParent();
    parent.setContentInsetsAbsolute(0, 0);
    TextView title_text = (TextView) mContainer.findViewById(R.id.title_text);
    title_text.setText("修改密码");
  }

  public void onCancelEvent(View v) {
    finish();
    overridePendingTransition(0, 0);
  }

  /**
   * Format checks run first, in the order old, new, repeat. Each passing field has its error
   * cleared so a stale message does not linger after a retry.
   */
  public void onClickEvent(View v) {
    if (!change_password_old.validate("(?=.*(\\d|[a-z]|[A-Z]|_)).{6,18}", "6-18位,只能包含数字  大小写字母 下划线")) {
      return;
    } else {
      change_password_old.setError(null);
    }
    if (!change_password_new.validate("(?=.*(\\d|[a-z]|[A-Z]|_)).{6,18}", "6-18位,只能包含数字  大小写字母 下划线")) {
      return;
    } else {
      change_password_new.setError(null);
    }
    if (!change_password_again.validate("(?=.*(\\d|[a-z]|[A-Z]|_)).{6,18}", "6-18位,只能包含数字  大小写字母 下划线")) {
      return;
    } else {
      change_password_again.setError(null);
    }
    // Both comparison errors are shown on the repeat field. For example, old "abc123" and new
    // "abc123" fail here with the same-password message even when the repeat matches.
    if (TextUtils.equals(change_password_new.getText().toString(),
        change_password_old.getText().toString())) {
      change_password_again.setError("新旧密码不能一致");
      return;
    } else {
      change_password_again.setError(null);
    }
    // Reached only when new differs from old; new "abc123x" with repeat "abc123y" fails here.
    if (!TextUtils.equals(change_password_new.getText().toString(),
        change_password_again.getText().toString())) {
      change_password_again.setError("两次密码不一致");
      return;
    } else {
      change_password_again.setError(null);
    }
    // 参数
    JsonObject jsonParam = DoctorUtil.getHttpDefaultJsonParam(ChangePasswordActivity.this);
    jsonParam.addProperty("identy_id", identy_id);
    jsonParam.addProperty("old_password", change_password_old.getText().toString());
    jsonParam.addProperty("nw_password", change_password_new.getText().toString());
    jsonParam.addProperty("token", token);
    // 请求
    httpRequest("http://health-portal.example:8088/rmc/mobile/web", jsonParam, "T_00040",
        new HttpRequestCallBackSimple(ChangePasswordActivity.this) {
          @Override public void onReturnString(String result) {
            Gson gson = new Gson();
            Result loginResult = gson.fromJson(result, Result.class);
            // Only result 1 counts as success, and the dialog title is the server's message.
            if (loginResult.result == 1) {
              new SweetAlertDialog(ChangePasswordActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(
                  loginResult.message)
                  .setConfirmText("确认")
                  .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override public void onClick(SweetAlertDialog sDialog) {
                      sDialog.cancel();
                      // Confirming closes the dialog and then finishes the activity without an
                      // exit animation.
                      finish();
                      overridePendingTransition(0, 0);
                    }
                  })
                  .show();
            } else {
              // An empty or missing message falls back to the generic failure text.
              error(TextUtils.isEmpty(loginResult.message)?"失败":loginResult.message);
            }
          }
        });
  }
}
