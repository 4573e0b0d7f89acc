/*
 * Gives plain Activity screens the same services as the AppCompat base: onCreate prepares
 * preferences and the loading dialog, getLoadDialog and getHandler satisfy
 * HttpRequestCallBackHelper, and httpRequest posts bs_code and reqData as form fields through Ion.
 * Every onResume checks the stored login_date and reroutes to LoginActivity after three days.
 * checkUserInfoAndCallback runs an action immediately or after a successful login result.
 */
package com.valdavel.doctorQH.activity.base;

import android.app.Activity;
import android.content.Context;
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

import java.io.IOException;
import java.io.InputStream;

public class BaseActivity extends Activity implements HttpRequestCallBackHelper {
	protected SharedPreferences prefs;
	protected Gson gson = new Gson();
	protected SweetAlertDialog loadDialog;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
    	loadDialog = DoctorUtil.getLoadDialog(this, null);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	checkLastLoginDate();
    }
    
	@Override
	public SweetAlertDialog getLoadDialog() {
		if (loadDialog == null)
			loadDialog = DoctorUtil.getLoadDialog(this, null);
		return loadDialog;
	}

	/**
	 * Bound to the looper of the thread that constructs the activity; msg.obj must be a String,
	 * since it is cast without a check.
	 */
	protected Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message = (String) msg.obj;
			new SweetAlertDialog(BaseActivity.this, SweetAlertDialog.ERROR_TYPE)
				.setContentText(message)
				.setConfirmText("确认")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.cancel();
					}
				}).show();
		}
	};
	
	@Override
	public Handler getHandler() {
		return errorHandler;
	}
	
	public void httpRequest(String urlStr, JsonObject reqData, String bsCode, final HttpRequestCallBack callback) {
		if (callback != null) { callback.beforeRequest(); }
		
		Ion.with(this).load(urlStr)
        .setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
        .setHeader("Accept", "application/json")
        .setTimeout(40000)
        .setBodyParameter("bs_code", bsCode)
        .setBodyParameter("reqData", reqData.toString())
        .asInputStream()
        .setCallback(new FutureCallback<InputStream>() {
    		@Override
    		public void onCompleted(Exception e, InputStream result) {
    			// On completion afterRequest always runs first, then error if Ion reported an
    			// exception, then onReturnString or another error when a body stream exists; with
    			// a null callback results are dropped.
    			if (callback != null) callback.afterRequest();
    			if (e != null) { if (callback != null) callback.error("网络异常,请检查网络设置!"); }
    			if (result != null) {
    				try {
    				String temp = DoctorUtil.streamToString(result);
    				if (callback != null) callback.onReturnString(temp);
    				} catch (JsonSyntaxException e1) {
    					if (callback != null) callback.error("后台数据解析异常");
    				} catch (IOException e2) {
    					if (callback != null) callback.error("后台数据IO异常");
    				}
    			}
    		}
    	});
	}
	
	/**
	 * 检查上次登录时间
	 */
	private void checkLastLoginDate() {
		if (DoctorUtil.isNotCheckClass(getClass())) {
			return;
		}
		long oldTime = getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE).getLong("login_date", 0);
		// The limit is computed in long as 259,200,000 ms, three days; 0, the getLong default,
		// means no login was stored and skips the redirect.
		if (oldTime != 0 && (System.currentTimeMillis() - oldTime) > (3 * 24 * 60 * 60 * 1000L)) {
			Toast.makeText(this, "登录超时，请重新登录！", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Finishing after starting LoginActivity removes this screen, so Back does not return
			// to it.
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	protected boolean checkUserInfo() {
		return DoctorUtil.isLogin(this);
	}
	
	protected Runnable loginCallback;
	
	public void loginAndCallback(Runnable callback) {
		if (callback == null) {
			return;
		}
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setPackage(getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("is_for_result", true);
		// The callback is stored after the launch, and onActivityResult runs it only for request
		// code 256 with RESULT_OK; NO_HISTORY keeps LoginActivity out of the back stack once it is
		// left.
		startActivityForResult(intent, 256);
		loginCallback = callback;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK && requestCode == 256) {
			if (loginCallback != null) {
				runOnUiThread(loginCallback);
			}
		}
	}
	
	public void checkUserInfoAndCallback(Runnable callback) {
		if (callback == null) {
			return;
		}
		// A null callback returns early with nothing started; a logged-in user runs it on the UI
		// thread immediately.
		if (checkUserInfo()) {
			runOnUiThread(callback);
		} else {
			loginAndCallback(callback);
		}
	}
}
