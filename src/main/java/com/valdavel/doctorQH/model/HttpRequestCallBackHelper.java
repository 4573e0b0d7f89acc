/*
 * Lets request callbacks reach a screen's load dialog and error Handler without knowing its class;
 * BaseFragment implements it.
 */
package com.valdavel.doctorQH.model;

import android.os.Handler;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * A screen that the HttpRequestCallBack* classes serve: its load dialog and its error handler.
 */
public interface HttpRequestCallBackHelper {

	SweetAlertDialog getLoadDialog();

	Handler getHandler();
}
