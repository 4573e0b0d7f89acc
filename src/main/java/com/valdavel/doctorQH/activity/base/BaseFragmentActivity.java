/*
 * Base fragment activity that gives subclasses shared form posting, error dialogs, a loading
 * dialog and login gating. httpRequest posts through Ion and reports to an HttpRequestCallBack,
 * and getHandler exposes errorHandler so helpers can raise an error dialog. Every onResume
 * compares the stored login time with now and returns the user to LoginActivity after three days.
 * checkUserInfoAndCallback runs an action at once when logged in; otherwise it starts
 * LoginActivity for a result and onActivityResult runs the saved action.
 */
package com.valdavel.doctorQH.activity.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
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

import java.io.IOException;
import java.io.InputStream;

public class BaseFragmentActivity extends FragmentActivity implements HttpRequestCallBackHelper {
    protected Gson gson = new Gson();
    protected SharedPreferences prefs;
    protected SweetAlertDialog loadDialog;

    /**
     * Bound to the thread that constructs the activity; each message must carry a String in obj,
     * which becomes the dialog text, and the confirm button only cancels the dialog.
     */
    protected Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String error = (String) msg.obj;
            new SweetAlertDialog(BaseFragmentActivity.this, SweetAlertDialog.ERROR_TYPE)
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
        // This is the same private preference file that checkLastLoginDate reads login_date from.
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
        // Built lazily, so a caller still gets a dialog if the field was never set.
        if (loadDialog == null)
            loadDialog = DoctorUtil.getLoadDialog(this, null);
        return loadDialog;
    }

    @Override
    public Handler getHandler() {
        return errorHandler;
    }

    /**
     * bs_code and reqData travel as two form fields, with reqData serialized to JSON text, so
     * reqData must not be null; callback may be null because every use is guarded. The 40000 ms
     * timeout is 40 seconds.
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
                        // afterRequest runs first on completion, so whatever beforeRequest opened
                        // is closed before any error or result is delivered.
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
        // A value of 0 means no login time was stored, so there is nothing to expire.
        if(old_login_date == 0) return;
        long new_login_date = System.currentTimeMillis();
        // Three days is 3*24*60*60*1000 = 259,200,000 ms, which fits in an int; a login stored
        // 260,000,000 ms ago exceeds it and forces a new login.
        if(new_login_date - old_login_date > 3*24*60*60*1000){
            Toast.makeText(this,"登录超时，请重新登录！",Toast.LENGTH_LONG).show();
            Intent i = new Intent(this, LoginActivity.class);
            // CLEAR_TOP closes activities above an existing LoginActivity; finish plus
            // overridePendingTransition(0,0) removes this screen without animation.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
     * Action waiting for a successful login, set by loginAndCallback and run by onActivityResult.
     */
    protected Runnable loginCallback;

    /**
     * 登录并回调runnable
     */
    public void loginAndCallback(Runnable runnable){
        if(runnable == null) return;
        Intent i = new Intent(this,LoginActivity.class);
        i.setPackage(getPackageName());
        // NO_HISTORY keeps the login screen off the back stack; 256 is the request code
        // onActivityResult matches.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.putExtra("is_for_result",true);
        startActivityForResult(i,256);
        loginCallback = runnable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK) return;
        if(requestCode != 256) return;
        // Only RESULT_OK for request 256 runs the action; a cancelled login leaves it unrun.
        if(loginCallback != null) runOnUiThread(loginCallback);
    }

    /**
     * 校验用户登录，未登录则跳转到登录页面，登录后回调runnable
     * @param runnable
     */
    public void checkUserInfoAndCallback(Runnable runnable){
        if(runnable == null) return;
        // runOnUiThread runs the action directly when called on the UI thread.
        if(checkUserInfo()) runOnUiThread(runnable);
        else loginAndCallback(runnable);
    }
}
