/*
 * Logs a user in with a phone or ID-card number and a password, stores the returned session in
 * shared preferences and restarts the video message service. onLoginEvent checks both fields and
 * sends a T_00011 request. On a valid reply it saves the session, then either returns RESULT_OK to
 * a caller that passed is_for_result or opens the home page. validate18Idcard is a static check
 * that other screens also call for 18-digit ID numbers.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.service.VideoMessageService;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * 登录: 手机号或身份证号加密码. 带 is_for_result=true 打开时登录成功返回 RESULT_OK, 否则进入首页.
 */
public class LoginActivity extends BaseAppCompatActivity {

    private EditText accountView;
    private EditText passwordView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitleBar(this, R.layout.layout_title_back_bar, "登录");
        accountView = (EditText) findViewById(R.id.login_account);
        passwordView = (EditText) findViewById(R.id.login_password);
    }


    public void onCancelEvent(View view) {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    public void onRegisterEvent(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
        overridePendingTransition(0, 0);
    }

    public void onLoginEvent(View view) {
        // Only the account is trimmed; the password is sent exactly as typed, so leading or
        // trailing spaces are part of it.
        final String account = accountView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(this, "请输入手机号或身份证号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, "请输入密码");
            return;
        }
        hideSoftKeyboard();
        JsonObject jsonParam = DoctorUtil.getHttpDefaultJsonParam(this);
        jsonParam.addProperty("login_name", account);
        jsonParam.addProperty("password", password);
        httpRequest("http://api.example:8088/rmc/mobile/web", jsonParam, "T_00011", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                HttpRequestResult<LoginUser> result = gson.fromJson(returnString,
                        new TypeToken<HttpRequestResult<LoginUser>>() {
                        }.getType());
                // checkValidity rejects a reply with an empty token, so a success code without a
                // token still counts as a failed login.
                if (result == null || result.result != 1 || result.data == null || !result.checkValidity()) {
                    error(result == null || TextUtils.isEmpty(result.message) ? "登录失败" : result.message);
                    return;
                }
                LoginUser user = result.data;
                // These keys are read elsewhere, for example token, identyId and user_name by the
                // query screens. login_date is the local clock in milliseconds at the moment of
                // success.
                prefs.edit()
                        .putString("token", user.token)
                        .putString("identyId", user.identyId)
                        .putString("user_name", user.user_name)
                        .putString("user_phone", user.user_phone)
                        .putLong("login_date", System.currentTimeMillis())
                        .apply();
                Intent messages = new Intent(LoginActivity.this, VideoMessageService.class);
                stopService(messages);  // a running service still listens for the previous user
                startService(messages);  // 接收医生的视频邀请
                // A caller that started this screen for a result gets RESULT_OK and returns to
                // where it was; otherwise the home page is started before this screen finishes.
                if (getIntent().getBooleanExtra("is_for_result", false)) {
                    setResult(RESULT_OK);
                } else {
                    startActivity(new Intent(LoginActivity.this, HomePageNewActivity.class));
                }
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Session fields taken from the login reply's data object and copied into preferences.
     */
    public class LoginUser implements HttpRequestResult.DataCheck {
        public String token;
        public String identyId;
        public String user_name;
        public String user_phone;

        @Override
        public boolean checkValidity() {
            return !TextUtils.isEmpty(token);
        }
    }

    /**
     * 18位居民身份证号: 出生日期有效, 最后一位校验码正确
     */
    public static boolean validate18Idcard(String idcard) {
        // Rejects null and anything not matching 18 characters: a nonzero first digit, 16 more
        // digits, then a digit or X in either case.
        if (idcard == null || !idcard.matches("^[1-9][0-9]{16}[0-9Xx]$")) {
            return false;
        }
        // Characters 6 to 13 must parse as a yyyyMMdd date; a null from stringToDate fails the
        // number.
        if (DoctorUtil.stringToDate("yyyyMMdd", idcard.substring(6, 14)) == null) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its position's weight and summed. The regex
        // already guarantees they are digits, so charAt minus '0' is always 0 to 9.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * weights[i];
        }
        // The sum mod 11 (0 to 10) indexes the 11-character table to give the expected last
        // character; for example, remainder 2 expects X. A lowercase x is accepted because the
        // last character is upper-cased before the comparison.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
    }
}
