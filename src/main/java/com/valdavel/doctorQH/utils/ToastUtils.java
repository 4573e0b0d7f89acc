/*
 * Shows short or long toasts; showToast is the short one under another name. All of them must run
 * on a thread with a Looper, normally the main thread.
 */
package com.valdavel.doctorQH.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, String text) {
		showShort(context, text);
	}
}
