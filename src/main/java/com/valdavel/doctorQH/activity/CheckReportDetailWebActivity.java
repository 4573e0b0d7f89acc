/*
 * Shows an examination's picture report in an embedded web view. On creation it reads the token
 * and the identifying extras, then builds and configures an HTML5WebView and uses its layout as
 * the content. It then asks the remote service for the picture URL. A successful reply with a URL
 * loads that URL into the web view. A failed reply goes through error into errorHandler, which
 * marks the empty state and shows an error dialog.
 */
package com.valdavel.doctorQH.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimpleNoDialog;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.view.HTML5WebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * @description 检查报告明细
 */
public class CheckReportDetailWebActivity extends BaseAppCompatActivity {
	private SharedPreferences prefs;
	/**
	 * Identifiers come from the intent extras sent by CheckReportDetailActivity; the token comes
	 * from preferences.
	 */
	private String exam_number, identy_id,hos_code,token,picture_id, url;
	/**
	 * Inflated without a parent. Only its text and progress children are toggled when the request
	 * gives nothing to show.
	 */
	private View empty_view;
	private ProgressBar empty_progress;
	private TextView empty_text;
	private HTML5WebView webView;

	@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs=super.getSharedPreferences("com.valdavel.doctorQH", Activity.MODE_PRIVATE);
		token=prefs.getString("token",null);
		// The action bar is set up before the content view, since it only uses the support action
		// bar.
		initActionBar();
		Intent getIntent = getIntent();
		exam_number = getIntent.getStringExtra("exam_number");
		identy_id = getIntent.getStringExtra("identyId");
		hos_code=getIntent.getStringExtra("hospital_code");
		picture_id=getIntent.getStringExtra("picture_id");
		// The web view is configured before its layout becomes the content view, so the settings
		// apply to the first load.
		webView = new HTML5WebView(this);
		initWebView();
		setContentView(webView.getLayout());

		empty_view = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
		empty_text = (TextView) empty_view.findViewById(R.id.empty_text);

		empty_progress = (ProgressBar) empty_view.findViewById(R.id.empty_progress);
		// Runs once all views the callback touches exist.
		getExamPictureUrl();
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the web view's state alongside the activity's own bundle.
		webView.saveState(outState);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Stops any page load in progress once the activity is no longer visible.
		webView.stopLoading();
	}

	private void initWebView() {
		WebSettings localWebSettings = webView.getSettings();
		localWebSettings.setDisplayZoomControls(false);
		// Enables JavaScript, file access and plugins, and turns on pinch zoom with the on-screen
		// zoom buttons hidden.
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setAllowFileAccess(true);
		localWebSettings.setBuiltInZoomControls(true);
		localWebSettings.setSupportZoom(true);
		localWebSettings.setPluginState(WebSettings.PluginState.ON);
		localWebSettings.setLoadWithOverviewMode(true);
		// Loads each link inside this view and returns true, so navigation stays in the activity
		// instead of opening a browser.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
	}
	
	@SuppressWarnings("deprecation")
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = getLayoutInflater();
		View dialogbuttonView = inflater.inflate(R.layout.layout_title_back_bar, null);
		ActionBar.LayoutParams textviewParm = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(dialogbuttonView, textviewParm);

		Toolbar parent = (Toolbar) dialogbuttonView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		TextView title = (TextView) dialogbuttonView.findViewById(R.id.title_text);
		title.setText("检查结果明细");
	}
	
	public void onCancelEvent(View v) {
		finish();
		overridePendingTransition(0, 0);
	}
	
	public void getExamPictureUrl(){
		JsonObject jsobj=DoctorUtil.getHttpDefaultJsonParam(this);
		//检查号
		jsobj.addProperty("exam_no", exam_number);
		//医院代码
		jsobj.addProperty("hos_code", hos_code);
		//身份证号
		jsobj.addProperty("identy_id", identy_id);
		//图片id
		jsobj.addProperty("picture_id", picture_id);
		//token
		jsobj.addProperty("token", token);
		// Uses the no-dialog callback variant and passes no timeout argument, unlike the detail
		// page's request.
		super.httpRequest("http://service.example:8088/rmc/mobile/web", jsobj, "S_05012", new HttpRequestCallBackSimpleNoDialog(CheckReportDetailWebActivity.this) {
			
			@Override
			public void error(Object message) {
				// Errors are wrapped in a Message with what 1 and sent to errorHandler.
				// handleMessage ignores what.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = message;
				errorHandler.sendMessage(msg);
			}
			
			
			@Override
			public void onReturnString(String response) {
				Gson gson = new Gson();
		        Type type = new TypeToken<HttpRequestResult<ExamPicturUrl>>() {}.getType();
		        HttpRequestResult<ExamPicturUrl> comRe = gson.fromJson(response, type);
		        if (null!=comRe) {
		        	if(comRe.result==1){
		        		// Loads the page only on success with a non-null URL. Success without data
		        		// or URL, and a null parse result, show the empty text instead.
		        		if(null!=comRe.data && null!=comRe.data.picture_url){
		        			if(null!=comRe.data.picture_url){
				        		webView.loadUrl(comRe.data.picture_url);
		        			}
		        		}else{
		        			empty_text.setVisibility(View.VISIBLE);
		        			empty_progress.setVisibility(View.GONE);
		        		}
		        		
		        	}else{
		        		// A non-success result goes through the overridden error, so it ends in
		        		// the error dialog.
		        		error(TextUtils.isEmpty(comRe.message)? "失败":comRe.message);
		        	}
				}else{
					empty_text.setVisibility(View.VISIBLE);
					empty_progress.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler errorHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			empty_text.setVisibility(View.VISIBLE);
			empty_progress.setVisibility(View.GONE);
			String errormsg=(String) msg.obj;
			SweetAlertDialog dialog = new SweetAlertDialog(CheckReportDetailWebActivity.this, SweetAlertDialog.ERROR_TYPE);
			dialog.setContentText(errormsg).setConfirmText("确认").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.cancel();
				}
			}).show();
		}
	};
	
	/**
	 * Gson maps the response's picture_url key onto this field by name.
	 */
	class ExamPicturUrl implements HttpRequestResult.DataCheck{
		public String picture_url;
		@Override
		public boolean checkValidity() {
			return false;
		}
	}
	
}
