/*
 * Shows one message article: onCreate reads the article id from the intent, sets up a zoomable
 * single-column WebView and the title bar, then initPageData posts the request. The reply is
 * parsed into Result, whose data_list is one MessageDetail object; its bt and fbsj fill the two
 * text views and its content, reformatted by HtmlFormat, fills the WebView. Network, parse, IO and
 * server failures are each turned into a message for errorHandler.
 */
package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.HtmlFormat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.future.ResponseFuture;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class MessageActivity extends BaseAppCompatActivity {
	
	private WebView webView;
	private TextView message_name;
	private TextView message_time;
	
	@Override 
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail_layout);
		// May be null when the intent has no id extra; it is sent on as article_id as is.
		String article_id = getIntent().getStringExtra("id");
		
		webView = (WebView) findViewById(R.id.wv_load);
		message_name = (TextView)findViewById(R.id.message_name);
		message_time = (TextView)findViewById(R.id.message_time);
		//_显示界面模式
		final WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//设置自适应屏幕，两者合用
		settings.setBuiltInZoomControls(true); 		//设置内置的缩放控件。若为false，则该WebView不可缩放
		settings.setSupportZoom(true); 				//支持缩放，默认为true。是下面那个的前提。
		settings.setDisplayZoomControls(false); 	//隐藏原生的缩放控件
		
		initActionBar();
		initPageData(article_id);
	}
	
	private void initActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View mTitleView = getLayoutInflater()
			.inflate(R.layout.layout_title_back_bar, null);
		ActionBar.LayoutParams lp =
			new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
									   ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(mTitleView, lp);
		((Toolbar)mTitleView.getParent()).setContentInsetsAbsolute(0, 0);
		TextView title = (TextView)mTitleView.findViewById(R.id.title_text);
		title.setText("消息详情");
	}
	public void onCancelEvent (View v) {
		finish();
		overridePendingTransition(0, 0);
	}

	private void initPageData(String article_id) {
		
		JsonObject json = DoctorUtil.getHttpDefaultJsonParam(this);
        json.addProperty("article_id", article_id);
		// Sent as a form post: bs_code selects the service and reqData carries the JSON text; a
		// failure, including the 12000 ms timeout, arrives as the callback's exception.
		ResponseFuture<InputStream> api =
                Ion.with(this)
                .load("http://health.example:8088/rmc/mobile/web")
				.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
				.setHeader("Accept", "application/json")
				.setTimeout(12000)
				.setBodyParameter("bs_code", "S_09002")
				.setBodyParameter("reqData", json.toString())
                .asInputStream();
			api.setCallback(new FutureCallback<InputStream>() {

				@Override
				public void onCompleted(Exception e, InputStream inputStream) {
					// A failure posts the network message without returning; processing then
					// continues to the stream check below, which only proceeds when a stream
					// arrived.
					if (e != null) {
						Message message = new Message();
						message.what = 1;
						message.obj = "网络异常,请检查网络设置!";
						errorHandler.sendMessage(message);
					}
					if (inputStream !=null) {
						Gson gson = new Gson();
						try {
							String result = DoctorUtil.streamToString(inputStream);
							Type type = new TypeToken<Result>() {
							}.getType();
							Result responseResult = gson.fromJson(result, type);
							if (responseResult != null) {
								// Only result 1 counts as success; any other code is passed on as
								// msg.what with the server message, or a default text when that is
								// empty.
								if (responseResult.result == 1) {
									MessageDetail detail = responseResult.data_list;
									// A success reply without detail leaves the screen unchanged.
									if (detail != null) {
										message_name.setText(detail.bt);
										message_time.setText(detail.fbsj);
										//去掉缓存，刷新界面-------
										webView.clearCache(true);
										webView.loadData(
												// base64, so that '#' and '%' in the article are not read as URL syntax
												Base64.encodeToString(HtmlFormat.getNewContent(detail.content).getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING)
												,"text/html; charset=UTF-8"
												,"base64");

									}
								} else {
									Message msg = new Message();
									msg.what = responseResult.result;
									msg.obj = TextUtils.isEmpty(responseResult.message) ? "失败":responseResult.message;
									errorHandler.sendMessage(msg);
								}
							}
						} catch (JsonSyntaxException err) {
							// Parse and IO failures both use what 1, each with its own text.
							Message msg = new Message();
							msg.what = 1;
							msg.obj = "后台数据解析异常";
							errorHandler.sendMessage(msg);
						} catch (IOException err) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = "后台数据IO异常";
							errorHandler.sendMessage(msg);
						}
					}
				}
			});
	}
	
	/**
	 * Mirrors the reply, where data_list holds one object rather than an array; a reply with an
	 * array there fails to parse and reaches the JsonSyntaxException branch.
	 */
	class Result {
		MessageDetail data_list;
		int result;
		String message;
	}
	
	/**
	 * Field names match the reply keys; only bt, fbsj and content are read on this screen.
	 */
	class MessageDetail {  
	    String id;  
	    String bt;  
	    String zy;  
	    String content;  
	    String pic;  
	    String articleType;  
	    String fbsj;  
	}
}
