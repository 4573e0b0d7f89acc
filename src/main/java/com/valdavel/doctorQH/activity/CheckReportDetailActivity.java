/*
 * Shows one examination report: the exam number, hospital code, ID number and picture data arrive
 * as intent extras, and the stored login token is read from shared preferences. The report is then
 * requested from the remote service and its fields are written into the TextViews. The extras also
 * decide whether the title-bar picture button is shown, and what it opens. When the request
 * carries a picture_id, the button opens CheckReportDetailWebActivity. Otherwise it opens
 * PictureListActivity with the comma-split picture list.
 */
package com.valdavel.doctorQH.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * @description 检查结果明细页
 */
public class CheckReportDetailActivity extends BaseAppCompatActivity{
	private SharedPreferences prefs;
	/**
	 * Filled only by the response callback, so they stay empty until a successful reply arrives.
	 */
	private TextView exam_no,user_name,treat_no,exam_type,
	exam_date,diagno_date,exam_item,exam_desp,diagno_result;
	/**
	 * Intent extras plus the stored token; any of them may be null when the caller or preferences
	 * lack the key.
	 */
	private String exam_number, identy_id,hos_code,token,
			pictures,picture_id;
	/**
	 * Null, not empty, when the pictures extra is null or blank; see getPictureList.
	 */
	private ArrayList<String> pictureList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_report_detail);
		// Extras must be read before initActionBar, because the picture button's visibility
		// depends on picture_id and pictureList.
		Intent getIntent = getIntent();
		exam_number = getIntent.getStringExtra("exam_number");
		identy_id = getIntent.getStringExtra("identyId");
		hos_code = getIntent.getStringExtra("hospital_code");
		picture_id= getIntent.getStringExtra("picture_id");
		pictures = getIntent.getStringExtra("pictures");
		pictureList = getPictureList(this.pictures);
		prefs=getSharedPreferences("com.valdavel.doctorQH", Activity.MODE_PRIVATE);
		// The token stays null if none was ever saved, and it is still added to the request as-is.
		token=prefs.getString("token",null);
		initActionBar();
		exam_no = (TextView) findViewById(R.id.check_report_detail_exam_no);
		user_name = (TextView) findViewById(R.id.check_report_detail_user_name);
		treat_no = (TextView) findViewById(R.id.check_report_detail_treat_no);
		exam_type = (TextView) findViewById(R.id.check_report_detail_exam_type);
		exam_item= (TextView) findViewById(R.id.check_report_detail_exam_item);
		exam_date = (TextView) findViewById(R.id.check_report_detail_exam_date);
		diagno_date= (TextView) findViewById(R.id.check_report_detail_diagno_date);
		exam_desp = (TextView) findViewById(R.id.check_report_detail_exam_desp);
		diagno_result = (TextView) findViewById(R.id.check_report_detail_diagno_result);
		
		// Issued last, so every TextView the callback writes to is already bound.
		getCheckReportDetail();
		
	}
	
	//将,切割的字符串转换成list
	private ArrayList<String> getPictureList(String pictures) {
		if (null != pictures && !pictures.trim().equals("")) {
			ArrayList<String> pictureList = new ArrayList<String>();
			// Example: "a.jpg,,b.jpg," splits to ["a.jpg", "", "b.jpg"], because String.split
			// drops trailing empties. The blank entry is skipped, giving [a.jpg, b.jpg]. Entries
			// are kept untrimmed, so " c.jpg" keeps its leading space.
			String[] pics = pictures.split(",");
			for (String pic : pics) {
				if (null != pic && !pic.trim().equals("")) {
					pictureList.add(pic);
				}
			}
			return pictureList;
		}
		return null;
	}

	
	 
	@SuppressWarnings("deprecation")
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = getLayoutInflater();
		View dialogbuttonView = inflater.inflate(
				R.layout.layout_title_back_add_bar, null);
		ActionBar.LayoutParams textviewParm = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(dialogbuttonView, textviewParm);

		// The custom view's parent is the Toolbar. Zeroing its insets lets the custom bar span the
		// full width.
		Toolbar parent = (Toolbar) dialogbuttonView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		TextView title = (TextView) dialogbuttonView
				.findViewById(R.id.title_text);
		title.setText("检查结果明细");
		ImageButton imageButton = (ImageButton) dialogbuttonView
				.findViewById(R.id.title_confirm);
		imageButton.setImageResource(R.drawable.pic_show_selector);
		// Hidden only when both picture sources are absent, which matches the case where
		// onConfirmEvent would do nothing.
		if((null==picture_id || picture_id.trim().equals(""))&&
				(pictureList==null || pictureList.isEmpty())){
			imageButton.setVisibility(View.INVISIBLE);
		}else{
			imageButton.setVisibility(View.VISIBLE);
		}
	}

	public void onConfirmEvent(View v) {
		
		/**
		 * 先判断web检查结果 是否存在 如果存在则加载web  如果不存在则 判断图片结果是否存在 如果存在则加载图片结果
		 */
		if(null==picture_id || picture_id.trim().equals("")){
			// With no picture_id and no list entries the tap is ignored.
			if(null!=pictureList && !pictureList.isEmpty()){
				Intent intent = new Intent(this, PictureListActivity.class);
		        intent.putStringArrayListExtra("pictures", pictureList);
		        // Uses the exam type already shown on screen, so before the response arrives the
		        // title is just the suffix.
		        intent.putExtra("title", exam_type.getText().toString()+" 图片列表");
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        this.startActivity(intent);
		        overridePendingTransition(0, 0);
			}
		}else{
			// Forwards the same identifiers, so the web page can request the picture URL itself.
			Intent intent = new Intent(this, CheckReportDetailWebActivity.class);
			intent.putExtra("exam_number", exam_number);
			intent.putExtra("identyId", identy_id);
			intent.putExtra("hospital_code", hos_code);
			intent.putExtra("picture_id", picture_id);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

	public void onCancelEvent(View v) {
		// Tells any caller waiting on a result that nothing was chosen.
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * @description 检查结果明细
	 */
	private void getCheckReportDetail() {
		// Starts from the shared default parameters, then adds the report's identifiers and the
		// token.
		JsonObject jsonobj= DoctorUtil.getHttpDefaultJsonParam(this);
		// 检查号
		jsonobj.addProperty("exam_no", exam_number);
		// 身份证号
		jsonobj.addProperty("identy_id",identy_id);
		// 医院代码
		jsonobj.addProperty("hos_code", hos_code);
		//token
		jsonobj.addProperty("token", token);
		httpRequest("http://service.example:8088/rmc/mobile/web", jsonobj, "S_05011", 90000, new HttpRequestCallBackSimple(CheckReportDetailActivity.this) {
			@Override
			public void onReturnString(String response) {
				Gson gson = new Gson();
				// TypeToken keeps the generic argument at runtime. Without it, Gson would not know
				// to build CheckReportDetail for data.
				Type type = new TypeToken<HttpRequestResult<CheckReportDetail>>() {
				}.getType();
				HttpRequestResult<CheckReportDetail> comRe = gson.fromJson(
						response, type);
				// A null parse result is ignored silently. result 1 fills the views, and any other
				// value reports the server message or the fallback text.
				if (null != comRe) {
					if (comRe.result == 1) {
						if (null != comRe.data) {
							exam_no.setText(comRe.data.exam_no);
							user_name.setText(comRe.data.user_name);
							treat_no.setText(comRe.data.treat_no);
							exam_type.setText(comRe.data.exam_type);
							exam_item.setText(comRe.data.exam_item);
							exam_date.setText(comRe.data.exam_date);
							diagno_date.setText(comRe.data.diagno_date);
							// The description is rendered as HTML, so markup from the server shows
							// formatted instead of as tags.
							exam_desp.setText(Html.fromHtml(comRe.data.exam_desp));
							diagno_result.setText(comRe.data.diagno_result);
						}
					} else {
						error(TextUtils.isEmpty(comRe.message) ? "失败"
								: comRe.message);
					}
				}

			}
		});
	}
	
	//检查结果明细
	private class CheckReportDetail implements HttpRequestResult.DataCheck {
		String exam_no;
		String user_name;
		String treat_no;
		String exam_type;
		String exam_item;
		String exam_date;
		String diagno_date;
		String exam_desp;
		String diagno_result;
		
		@Override
		public boolean checkValidity() {
			return false;
		}
	}
}
