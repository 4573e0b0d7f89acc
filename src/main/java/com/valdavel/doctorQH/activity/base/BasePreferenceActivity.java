/*
 * Base preference screen with the same helpers as the fragment base: Ion form posting reported to
 * an HttpRequestCallBack, an error dialog shown through errorHandler, a lazily built loading
 * dialog, and login gating. Each onResume expires a login older than three days by reopening
 * LoginActivity and finishing this screen. checkUserInfoAndCallback either runs an action now or
 * launches LoginActivity for result, and onActivityResult runs the saved action after success.
 * Subclasses must be concrete, as the class is abstract.
 */
package com.valdavel.doctorQH.activity.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.activity.LoginActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.HttpRequestCallBackHelper;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.lb.material_preferences_library.PreferenceActivity;

import java.io.IOException;
import java.io.InputStream;

public abstract class BasePreferenceActivity extends PreferenceActivity implements HttpRequestCallBackHelper {
    protected Gson gson = new Gson();
    protected SharedPreferences prefs;
    protected SweetAlertDialog loadDialog;

    /**
     * The message's obj must be a String; it becomes the body of an error dialog whose confirm
     * button cancels it.
     */
    protected Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String error = (String) msg.obj;
            new SweetAlertDialog(BasePreferenceActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setContentText(error)
                    .setConfirmText("确认")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    })
                    .show();

        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // login_date, read by checkLastLoginDate, lives in this private preference file.
        prefs = getSharedPreferences("com.valdavel.doctorQH", MODE_PRIVATE);
        loadDialog = DoctorUtil.getLoadDialog(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLastLoginDate();
    }

    @Override
    public SweetAlertDialog getLoadDialog() {
        // Recreated on demand so getLoadDialog never hands back an unset field.
        if (loadDialog == null)
            loadDialog = DoctorUtil.getLoadDialog(this, null);
        return loadDialog;
    }

    @Override
    public Handler getHandler() {
        return errorHandler;
    }

    /**
     * The request body has two form fields, bs_code and reqData, the latter being the JSON as
     * text, so reqData must be non-null; a null callback is allowed. The timeout is 40000 ms, or
     * 40 seconds.
     */
    public void httpRequest(String url, JsonObject reqData, String bsCode, final HttpRequestCallBack callback) {
        if (callback != null) callback.beforeRequest();

        Ion.with(this)
                .load(url)
                .setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                .setHeader("Accept", "application/json")
                .setTimeout(40000)
                .setBodyParameter("bs_code", bsCode)
                .setBodyParameter("reqData", reqData.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream result) {
                        // Calling afterRequest before anything else lets a loading indicator close
                        // first, whether an error or data follows.
                        if (callback != null) callback.afterRequest();
                        if (e != null) {
                            if (callback != null) callback.error("网络异常,请检查网络设置!");
                        }
                        if (result != null) {
                            try {
                                String resultJson = DoctorUtil.streamToString(result);
                                if (callback != null) callback.onReturnString(resultJson);
                            } catch (JsonSyntaxException e1) {
                                if (callback != null) callback.error("后台数据解析异常");
                            } catch (IOException e1) {
                                if (callback != null) callback.error("后台数据IO异常");
                            }
                        }
                    }
                });
    }

    private void checkLastLoginDate(){
        if (DoctorUtil.isNotCheckClass(this.getClass())) return;
        SharedPreferences prefs = getSharedPreferences("com.valdavel.doctorQH", MODE_PRIVATE);
        long old_login_date = prefs.getLong("login_date",0);
        // 0 is the default when login_date was never saved, so the check stops there.
        if(old_login_date == 0) return;
        long new_login_date = System.currentTimeMillis();
        // The limit 3*24*60*60*1000 equals 259,200,000 ms and stays within int range; for example
        // 259,300,000 ms since login triggers the redirect.
        if(new_login_date - old_login_date > 3*24*60*60*1000){
            Toast.makeText(this,"登录超时，请重新登录！",Toast.LENGTH_LONG).show();
            Intent i = new Intent(this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This screen is finished after launching LoginActivity, and
            // overridePendingTransition(0,0) suppresses the transition.
            startActivity(i);
            finish();
            overridePendingTransition(0,0);
        }
    }

    /**
     * 校验登录
     */
    protected boolean checkUserInfo(){
        return DoctorUtil.isLogin(this);
    }



    /**
     * Saved by loginAndCallback so onActivityResult can run it once login reports RESULT_OK.
     */
    protected Runnable loginCallback;

    /**
     * 登录并回调runnable
     */
    public void loginAndCallback(Runnable runnable){
        if(runnable == null) return;
        Intent i = new Intent(this,LoginActivity.class);
        i.setPackage(getPackageName());
        // NO_HISTORY drops the login screen from the back stack, setPackage limits the intent to
        // this app, and 256 must match the check in onActivityResult.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.putExtra("is_for_result",true);
        startActivityForResult(i,256);
        loginCallback = runnable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, or another request code, leaves the saved action unrun.
        if(resultCode != RESULT_OK) return;
        if(requestCode != 256) return;
        if(loginCallback != null) runOnUiThread(loginCallback);
    }

    /**
     * 校验用户登录，未登录则跳转到登录页面，登录后回调runnable
     * @param runnable
     */
    public void checkUserInfoAndCallback(Runnable runnable){
        if(runnable == null) return;
        // When already logged in, the action runs right away, directly if this is the UI thread.
        if(checkUserInfo()) runOnUiThread(runnable);
        else loginAndCallback(runnable);
    }
}
