/*
 * App-wide values: a mutable static payment app id and a fixed image directory under external
 * storage, computed once when the class loads.
 */
package com.valdavel.doctorQH.util;

import android.os.Environment;

public class ApplicationConst {

	/** 微信支付的appId, 由支付接口返回后设置 */
	public static String APP_ID = "";

	/** 图片保存路径 */
	public static final String SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/doctorQH/image/";
}
