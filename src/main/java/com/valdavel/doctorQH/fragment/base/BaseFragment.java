/*
 * Base for fragments that talk to the server. On attach it keeps the host activity, the app's
 * shared preferences and a load dialog, and it hands the dialog and error handler to the HTTP
 * helpers through HttpRequestCallBackHelper. Messages posted to errorHandler appear as an alert on
 * the host. The two check methods either run a callback at once or park it in a field and open the
 * login or hospital screen for a result. onActivityResult then runs the parked callback only when
 * that screen returns RESULT_OK.
 */
package com.valdavel.doctorQH.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.activity.ChooseHospitalActivity;
import com.valdavel.doctorQH.activity.LoginActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.HttpRequestCallBackHelper;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.HttpRequestUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Fragment 的基类: 本地配置, 加载框, 错误提示, 网络请求, 登录和选择医院后回调
 */
public class BaseFragment extends Fragment implements HttpRequestCallBackHelper {

	/**
	 * Request codes that let onActivityResult tell which screen returned.
	 */
	private static final int REQUEST_LOGIN = 0x100;
	private static final int REQUEST_HOSPITAL = 0x101;

	protected Activity mActivity;
	protected SharedPreferences prefs;
	protected Gson gson = new Gson();
	protected SweetAlertDialog loadDialog;
	/**
	 * Only one callback of each kind is held; a second call made before the first screen returns
	 * replaces it.
	 */
	private Runnable loginCallback;
	private Runnable hospitalCallback;

	/**
	 * The Handler is bound to the Looper of the thread that creates the fragment. msg.obj becomes
	 * the alert text through String.valueOf, so a null object shows as "null".
	 */
	protected Handler errorHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A dialog needs a live window, so messages that arrive before attach or while the
			// host is finishing are dropped.
			if (mActivity == null || mActivity.isFinishing()) {
				return false;
			}
			new SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE)
					.setTitleText("错误提示")
					.setContentText(String.valueOf(msg.obj))
					.setConfirmText("确认")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
						}
					}).show();
			// Returning false lets the Handler's own handleMessage run as well, and that method
			// does nothing here.
			return false;
		}
	});

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the fragment to be hosted by an Activity.
		mActivity = (Activity) context;
		prefs = context.getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
		loadDialog = DoctorUtil.getLoadDialog(context, null);
	}

	@Override
	public SweetAlertDialog getLoadDialog() {
		return loadDialog;
	}

	@Override
	public Handler getHandler() {
		return errorHandler;
	}

	public void httpRequest(String url, JsonObject reqParams, String bsCode, HttpRequestCallBack callBack) {
		// The request is sent with the host activity as its context, not the fragment.
		HttpRequestUtil.httpRequest(mActivity, url, reqParams, bsCode, callBack);
	}

	protected String getHospitalCode() {
		return prefs.getString("hospital_code", null);
	}

	protected String getHospitalName() {
		return prefs.getString("hospital_name", null);
	}

	/**
	 * 已登录时直接执行, 否则打开登录界面, 登录成功后执行
	 */
	public void checkUserInfoAndCallback(Runnable callback) {
		if (callback == null) {
			return;
		}
		// runOnUiThread runs the callback at once when already on the UI thread and otherwise
		// posts it.
		if (DoctorUtil.isLogin(mActivity)) {
			mActivity.runOnUiThread(callback);
		} else {
			loginCallback = callback;
			Intent intent = new Intent(mActivity, LoginActivity.class);
			// NO_HISTORY keeps the login screen off the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("is_for_result", true);
			startActivityForResult(intent, REQUEST_LOGIN);
		}
	}

	/**
	 * 已选择医院时直接执行, 否则打开选择医院界面, 选好后执行
	 */
	public void checkHospitalAndCallback(Runnable callback) {
		if (callback == null) {
			return;
		}
		// TextUtils.isEmpty treats a missing hospital_code and an empty one alike, as "not
		// chosen".
		if (!TextUtils.isEmpty(getHospitalCode())) {
			mActivity.runOnUiThread(callback);
		} else {
			hospitalCallback = callback;
			Intent intent = new Intent(mActivity, ChooseHospitalActivity.class);
			intent.putExtra("startActivityForResult", true);
			startActivityForResult(intent, REQUEST_HOSPITAL);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of startActivityForResult calls made on this fragment arrive here; any result
		// other than RESULT_OK leaves the parked callback unrun.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_LOGIN && loginCallback != null) {
			mActivity.runOnUiThread(loginCallback);
		} else if (requestCode == REQUEST_HOSPITAL && hospitalCallback != null && !TextUtils.isEmpty(getHospitalCode())) {
			mActivity.runOnUiThread(hospitalCallback);
		}
	}
}
