/*
 * At startup, sends Ion's default client through the JVM's HTTP proxy when both proxy system
 * properties are set, and holds a process-wide static cache of health-card statuses.
 */
package com.valdavel.doctorQH.util;

import android.app.Application;
import android.text.TextUtils;

import com.koushikdutta.ion.Ion;

import java.util.HashMap;
import java.util.Map;

public class DoctorApplication extends Application {

	/** 用户健康卡状态的缓存: 身份证号 -> 状态 */
	public static Map<String, String> _HEALTH_STATUS_MAP = new HashMap<>();

	@Override
	public void onCreate() {
		super.onCreate();
		// 设置了 http.proxyHost/http.proxyPort 时, 网络请求走这个代理
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
			// A port that is not a number makes parseInt throw during app start.
			Ion.getDefault(this).configure().proxy(host, Integer.parseInt(port));
		}
	}
}
