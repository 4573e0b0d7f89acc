/*
 * Hooks that a request calls across its lifetime, so a screen can show progress and then receive
 * either the reply text or an error.
 */
package com.valdavel.doctorQH.model;

/**
 * 网络请求的回调: beforeRequest runs before the request is sent, afterRequest when it ends
 * (whatever the outcome), then error or onReturnString.
 */
public interface HttpRequestCallBack {

	void beforeRequest();

	boolean afterRequest();

	void error(Object obj);

	void onReturnString(String returnString);
}
