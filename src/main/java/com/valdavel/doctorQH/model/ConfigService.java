/*
 * A new ConfigEntity has every field at 0, so mConfigMode is 0 and the server settings apply.
 */
package com.valdavel.doctorQH.model;

import android.content.Context;

/**
 * 视频参数配置的读取：尚无设置界面，返回默认配置
 */
public class ConfigService {
	public static ConfigEntity LoadConfig(Context context) {
		return new ConfigEntity();
	}
}
