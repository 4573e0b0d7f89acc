/*
 * Sends a form POST through Ion and hands the reply text to an HttpRequestCallBack. The callback
 * first gets beforeRequest, then afterRequest when Ion completes, then error, onReturnString or
 * both.
 */
package com.valdavel.doctorQH.util;

import android.content.Context;

import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;

/**
 * 后台请求: POST 表单 bs_code 和 reqData(JSON文本), 返回的文本交给回调
 */
public class HttpRequestUtil {

	public static void httpRequest(Context context, String url, JsonObject reqData, String bsCode, HttpRequestCallBack callback) {
		// The timeout defaults to 40000 ms, which is 40 seconds.
		httpRequest(context, url, reqData, bsCode, 40000, callback);
	}

	public static void httpRequest(Context context, String url, JsonObject reqData, String bsCode, int timeout, final HttpRequestCallBack callback) {
		if (callback != null) {
			callback.beforeRequest();
		}
		// reqData must not be null, because its toString() is sent as the reqData form field.
		Ion.with(context).load(url)
				.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
				.setHeader("Accept", "application/json")
				.setTimeout(timeout)
				.setBodyParameter("bs_code", bsCode)
				.setBodyParameter("reqData", reqData.toString())
				.asInputStream()
				.setCallback(new FutureCallback<InputStream>() {
					@Override
					public void onCompleted(Exception e, InputStream result) {
						// With no callback nothing is reported, not even afterRequest.
						if (callback == null) {
							return;
						}
						callback.afterRequest();
						// The exception and the body are checked separately, so if Ion supplies
						// both, one reply reaches both error and onReturnString.
						if (e != null) {
							callback.error("网络异常,请检查网络设置!");
						}
						if (result != null) {
							try {
								callback.onReturnString(DoctorUtil.streamToString(result));
							} catch (JsonSyntaxException e1) {
								callback.error("后台数据解析异常");
							} catch (IOException e2) {
								callback.error("后台数据IO异常");
							}
						}
					}
				});
	}
}
