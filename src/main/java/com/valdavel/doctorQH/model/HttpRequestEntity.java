/*
 * Mutable bundle of everything needed to send one queued request: context, address, business code,
 * JSON body and callback.
 */
package com.valdavel.doctorQH.model;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * 一个排队的http请求 (HttpRequestQueueManager).
 */
public class HttpRequestEntity {

	public Context context;
	public String url;
	public String bsCode;
	public JsonObject object;
	public HttpRequestCallBack callBack;
	/**
	 * The constructor does not set this, so a different timeout must be assigned after
	 * construction.
	 */
	public int timeOut = 40000;

	public HttpRequestEntity(Context context, String url, String bsCode, JsonObject object, HttpRequestCallBack callBack) {
		this.context = context;
		this.url = url;
		this.bsCode = bsCode;
		this.object = object;
		this.callBack = callBack;
	}
}
