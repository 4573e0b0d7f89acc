/*
 * Collects a newborn's health-card details, checks them, and runs a chain of three web-service
 * calls: register the newborn, bind it to the applicant named in the launching intent, then
 * request a QR code. Each call's callback parses the XML reply and starts the next call only on
 * success. Failures are posted to errorHandler as what=1 messages or shown as toasts. Fields carry
 * state across the callbacks: relation goes from the form into the bind request, and neonate_name
 * goes into the reply messages. current_number is returned as the id_success_code extra whenever
 * the QR-code reply finishes the screen with RESULT_OK.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.PubCodeItem;
import com.valdavel.doctorQH.util.ArrayUtils;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.HealthCardUtil;
import com.valdavel.doctorQH.util.WebServiceUtil;
import com.valdavel.doctorQH.util.XmlUtil;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.valdavel.doctorQH.webview.SimpleWebViewActivity;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * mContext, loadDialog, errorHandler, initSpinnerSelectItem and showDatePicker are not declared
 * here, so they come from BaseAppCompatActivity.
 */
public class HealthRegisterNeonateActivity extends BaseAppCompatActivity implements View.OnClickListener {

	private MaterialEditText nameView;
	private Spinner idTypeView;
	private MaterialEditText identityNoView;
	private Spinner nationView;
	private Spinner sexView;
	private MaterialEditText birthdayView;
	private Spinner relationView;
	private MaterialEditText phoneView;
	private TextView addressView;
	private CheckBox agreeCheckBox;
	private View agreementView;
	private Button btnSubmit;

	/**
	 * Set by submitNeonateHealth from the relation spinner and read in registerData, which puts it
	 * into the map used for the bind request.
	 */
	private String relation;
	/**
	 * The applicant's own ID type and number from the launching intent. If either is empty,
	 * bindNeonate returns without binding, so no QR code is requested either.
	 */
	private String self_id_type;
	private String self_id_number;

	/**
	 * Filled only in editor mode; otherwise it stays empty and initPageData is never called.
	 */
	private ArrayMap<String, String> args_map = new ArrayMap<>();
	private String pattern;
	private String current_number;
	private String neonate_name;
	/**
	 * Written by returnResult from a desc node, then read by the failure dialog in the same call
	 * when a later resultCode is not 2004. returnFamilyMessage uses its own local of the same name
	 * instead.
	 */
	String message;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_neonate_register);

		Intent intent = getIntent();
		if (intent != null) {
			self_id_type = intent.getStringExtra("self_id_type");
			self_id_number = intent.getStringExtra("self_id_number");
			pattern = intent.getStringExtra("pattern");
			// Only the exact string editor triggers prefill. A missing pattern extra leaves
			// pattern null, and the equals call is then false.
			if ("editor".equals(pattern)) {
				args_map.put("name", intent.getStringExtra("name"));
				args_map.put("id_type", intent.getStringExtra("id_type"));
				args_map.put("id_number", intent.getStringExtra("id_number"));
				args_map.put("telephone", intent.getStringExtra("telephone"));
				args_map.put("id_card", intent.getStringExtra("id_card"));
				args_map.put("nation", intent.getStringExtra("nation"));
				args_map.put("birthday", intent.getStringExtra("birthday"));
				args_map.put("address", intent.getStringExtra("address"));
				args_map.put("relation", intent.getStringExtra("relation"));
				args_map.put("sex", intent.getStringExtra("sex"));
			}
		}
		initActionBar();
		initPageView();
		// This must run after initPageView, because initPageData writes into the views that
		// initPageView looks up.
		if ("editor".equals(pattern)) initPageData(args_map);
	}

	private void initActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = getLayoutInflater();
		View mCustomView = mInflater.inflate(R.layout.layout_title_back_text, null);
		mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		// The inflated view's parent after setCustomView is cast to Toolbar, and its content
		// insets are zeroed so the custom title bar can use the full width.
		Toolbar parent = (Toolbar) mCustomView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		TextView titleText = (TextView) mCustomView.findViewById(R.id.title_text);
		titleText.setText("新生儿申请办卡");

	}

	private void initPageView() {
		nameView = (MaterialEditText) findViewById(R.id.user_name);
		idTypeView = (Spinner) findViewById(R.id.id_type);
		//证件类型
		List<PubCodeItem> idCardType = HealthCardUtil.getNeonateList(mContext);
		// Each spinner gets a placeholder at index 0 with an empty code. submitNeonateHealth
		// treats an empty code as nothing chosen, so leaving the placeholder selected fails
		// validation.
		PubCodeItem item = new PubCodeItem("", "选择证件类型-头胎为N1，二胎为N2，三胎为N3");
		idCardType.add(0, item);
		initSpinnerSelectItem(idTypeView, idCardType);
		identityNoView = (MaterialEditText) findViewById(R.id.identity_no);
		nationView = (Spinner) findViewById(R.id.nation);
		List<PubCodeItem> nations = HealthCardUtil.getNationList(mContext);
		item = new PubCodeItem("", "请选择民族");
		nations.add(0, item);
		initSpinnerSelectItem(nationView, nations);

		sexView = (Spinner) findViewById(R.id.sex);
		List<PubCodeItem> sexs = HealthCardUtil.getSexList(mContext);
		item = new PubCodeItem("", "请选择性别");
		sexs.add(0, item);
		initSpinnerSelectItem(sexView, sexs);

		relationView = (Spinner) findViewById(R.id.id_relation);
		List<PubCodeItem> relationList = HealthCardUtil.getRelationList(mContext);
		item = new PubCodeItem("", "请选择家庭成员关系");
		relationList.add(0, item);
		initSpinnerSelectItem(relationView, relationList);

		birthdayView = (MaterialEditText) findViewById(R.id.birthday);
		// The birthday field gets its value from the date picker that onClick opens.
		birthdayView.setOnClickListener(this);
		phoneView = (MaterialEditText) findViewById(R.id.phone);
		addressView = (TextView) findViewById(R.id.address);
		agreeCheckBox = (CheckBox) findViewById(R.id.agree);
		agreementView = findViewById(R.id.agreement);
		agreementView.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

	}

	/**
	 * Closes without calling setResult, so the caller receives the platform's default
	 * RESULT_CANCELED. Passing 0,0 to overridePendingTransition turns off the exit animation.
	 */
	public void onCancelEvent(View view) {
		this.finish();
		overridePendingTransition(0,0);
	}

	/**
	 * For each spinner, the method rebuilds a list with the same empty-code placeholder at index
	 * 0, so position i in that list is the position to select. Codes with no match leave the
	 * spinner at the placeholder.
	 */
	private void initPageData(ArrayMap<String, String> map) {
		if (map == null || map.isEmpty()) return;
		nameView.setText(TextUtils.isEmpty(map.get("name")) ? "" : map.get("name"));
		//证件类型
		String id_type = map.get("id_type");
		List<PubCodeItem> pubCodeItems = null;
		// The ID-type spinner is repopulated with the getIdCardTypeList entries only when the
		// stored code is found there. If it is not found, the spinner keeps the newborn list set
		// up by initPageView, with the placeholder selected.
		if (!TextUtils.isEmpty(id_type)) {
			//证件类型
			pubCodeItems = HealthCardUtil.getIdCardTypeList(mContext);
			PubCodeItem item = new PubCodeItem("", "选择证件类型");
			pubCodeItems.add(0, item);
			for (int i = 0; i < pubCodeItems.size(); i++) {
				if (id_type.equals(pubCodeItems.get(i).code)) {
					initSpinnerSelectItem(idTypeView, pubCodeItems);
					idTypeView.setSelection(i);
					break;
				}
			}
		}
		// Kept in a field because every finishing path returns it as the "id_success_code" extra.
		// submitNeonateHealth replaces it with the number actually submitted.
		current_number = TextUtils.isEmpty(map.get("id_number")) ? "" : map.get("id_number");
		identityNoView.setText(current_number);
		//性别
		String sex = map.get("sex");
		// Sex, nation and relation are not repopulated. Their lists are rebuilt here only to find
		// the matching index in the adapters that initPageView already set.
		if (!TextUtils.isEmpty(sex)) {
			pubCodeItems = HealthCardUtil.getSexList(mContext);
			PubCodeItem item = new PubCodeItem("", "请选择性别");
			pubCodeItems.add(0, item);
			for (int i = 0; i < pubCodeItems.size(); i++) {
				if (sex.equals(pubCodeItems.get(i).code)) {
					sexView.setSelection(i);
					break;
				}
			}
		}
		//出生日期
		birthdayView.setText(TextUtils.isEmpty(map.get("birthday")) ? "" : map.get("birthday"));
		//民族
		String nation = map.get("nation");
		if (!TextUtils.isEmpty(nation)) {
			pubCodeItems = HealthCardUtil.getNationList(mContext);
			PubCodeItem item = new PubCodeItem("", "请选择民族");
			pubCodeItems.add(0, item);
			for (int i = 0; i < pubCodeItems.size(); i++) {
				if (nation.equals(pubCodeItems.get(i).code)) {
					nationView.setSelection(i);
					break;
				}
			}
		}

		String relation_code = map.get("relation");
		if (!TextUtils.isEmpty(relation_code)) {
			//关系
			pubCodeItems = HealthCardUtil.getRelationList(mContext);
			PubCodeItem item = new PubCodeItem("", "请选择家庭成员关系");
			pubCodeItems.add(0, item);
			for (int i = 0; i < pubCodeItems.size(); i++) {
				if (relation_code.equals(pubCodeItems.get(i).code)) {
					relationView.setSelection(i);
					break;
				}
			}
		}
		phoneView.setText(TextUtils.isEmpty(map.get("telephone")) ? "" : map.get("telephone"));
		addressView.setText(TextUtils.isEmpty(map.get("address")) ? "" : map.get("address"));

	}

	/**
	 * Handles clicks on three views: the agreement link, the submit button and the birthday field.
	 */
	@Override public void onClick(View v) {
		switch(v.getId()){
			case R.id.agreement:
				Intent agreementIntent = new Intent(mContext, SimpleWebViewActivity.class);
				agreementIntent.putExtra("title", "用户协议");
				agreementIntent.putExtra("url", "file:///android_asset/health_card_protocol.html");
				// setPackage limits the intent to this app's own package, so only
				// SimpleWebViewActivity from this app can receive it.
				agreementIntent.setPackage(getPackageName());
				startActivity(agreementIntent);
				overridePendingTransition(0,0);
				break;
			case R.id.btn_submit:
				submitNeonateHealth();
				break;
			case R.id.birthday:
				// The format yyyyMMdd gives an eight-digit year-month-day string, and that string
				// is what gets submitted as birthday.
				showDatePicker(birthdayView, "请选择出生日期","yyyyMMdd");
				break;
			default:break;
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, reporting it with
	 * setError on the field or with a toast. The agreement checkbox comes first, so nothing else
	 * is checked until it is ticked.
	 */
	private void submitNeonateHealth() {
		if (!agreeCheckBox.isChecked()) {
			Toast.makeText(mContext, "未同意办卡协议，无法注册健康卡！", Toast.LENGTH_LONG).show();
			return;
		}
		String name = nameView.getText().toString();
		if (TextUtils.isEmpty(name)) {
			nameView.setError("请填写新生儿姓名");
			return;
		}
		PubCodeItem item = (PubCodeItem) idTypeView.getSelectedItem();
		// If the placeholder is selected, its empty code ends up here and is rejected just below.
		String id_type = item == null ? "" : item.code;//证件类型
		if (TextUtils.isEmpty(id_type)) {
			Toast.makeText(mContext, "证件类型不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}

		String number = identityNoView.getText().toString();
		if (TextUtils.isEmpty(number)) {
			identityNoView.setError("证件号码不能为空");
			return;
		}
		// Any type code containing N, for example N1, must pass at least one of three number
		// formats: the 18-digit ID check, the Hong Kong ID check or the temporary-card check.
		// Codes without N skip this format check.
		if (id_type.contains("N") && !LoginActivity.validate18Idcard(number)
				&& !DoctorUtil.checkHongKongIDCard(number)
				&& !DoctorUtil.checkTempCard(number)) {
			identityNoView.setError("请输入正确的身份证号码");
			return;
		}
		item = (PubCodeItem) sexView.getSelectedItem();
		String sex = item == null ? "" : item.code;//性别
		if (TextUtils.isEmpty(sex)) {
			Toast.makeText(mContext, "性别不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		String birthday = birthdayView.getText().toString();
		if (TextUtils.isEmpty(birthday)) {
			birthdayView.setError("请填写新生儿生日日期");
			return;
		}
		item = (PubCodeItem) nationView.getSelectedItem();
		String nation = item == null ? "" : item.code;//民族
		if (TextUtils.isEmpty(nation)) {
			Toast.makeText(mContext, "民族不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		item = (PubCodeItem) relationView.getSelectedItem();
		// Stored in the field rather than a local because registerData adds it to the bind request
		// after the registration reply arrives.
		relation = item == null ? "" : item.code;//关系
		if (TextUtils.isEmpty(relation)) {
			Toast.makeText(mContext, "新生儿关系不能!", Toast.LENGTH_SHORT).show();
			return;
		}
		String phone = phoneView.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			phoneView.setError("请填写联系电话");
			return;
		}
		String address = addressView.getText().toString();
		if (TextUtils.isEmpty(address)) {
			Toast.makeText(mContext, "户籍地址不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}

		ArrayMap<String, String> map = new ArrayMap<>();
		map.put("name", name);
		map.put("telephone", phone);
		map.put("id_number", number);
		// Replaces any editor-mode value, so the id_success_code returned later is the number that
		// was actually sent.
		current_number = number;
		map.put("id_type", id_type);// 新生儿证件类型，头胎为N1，二胎为N2，三胎为N3
		map.put("id_card", "");
		map.put("nation", nation);
		map.put("sex", sex);
		map.put("birthday", birthday);
		map.put("address", address);
		map.put("relation", relation);
		if (map.isEmpty()) {
			return;
		}
		submitNeonate(map);
	}

	private void submitNeonate(ArrayMap<String, String> map) {
		if (map == null || map.isEmpty()) return;
		// The service takes two parameters: arg0 is the request header for operation RHC_E0016,
		// and arg1 is the registration body built from the map.
		List<WebServiceUtil.Param> params = new ArrayList<WebServiceUtil.Param>(2);
		params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getHeader("RHC_E0016")));
		params.add(new WebServiceUtil.Param("arg1", HealthCardUtil.registerNeonateContent(map)));
		HealthCardUtil.callWebService(HealthRegisterNeonateActivity.this, params, new HttpRequestCallBack() {
			@Override public void beforeRequest() {
				loadDialog.show();
			}

			@Override public boolean afterRequest() {
				// The loading dialog is hidden before the reply is handled. The next step shows it
				// again in its own beforeRequest.
				loadDialog.hide();
				return false;
			}

			// Only String and Throwable errors reach the user, as what=1 messages to errorHandler.
			// A null error or any other type is ignored.
			@Override public void error(Object error) {
				if (error == null) return;
				if (error instanceof String) {
					showErrorMessage((String) error);
				} else if (error instanceof Throwable){
					showErrorMessage(((Throwable) error).getMessage());
				}
			}

			private void showErrorMessage(String string){
				errorHandler.obtainMessage(1, string).sendToTarget();
			}

			// registerData itself starts the bind call when it meets the personinfo node, so this
			// toast confirms a registration whose bind request has already been issued.
			@Override public void onReturnString(String result) {
				if (registerData(result)) {
					ToastUtils.showToast(HealthRegisterNeonateActivity.this, "注册成功,开始绑定.");
				}
			}
		});

	}

	/**
	 * Walks the root's direct children in document order and returns true only after a result node
	 * whose text is success. For example, with result=success followed by personinfo, the
	 * personinfo values are read into a map, relation is added, and bindNeonate runs. If desc
	 * comes before a successful result, its text is posted as an error and the method returns
	 * false.
	 */
	private boolean registerData(String xml) {
		Document doc = XmlUtil.getDocument(xml, "UTF-8");
		if (doc == null) return false;
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getChildNodes();
		boolean flag = false;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			String name = node.getNodeName();
			if ("result".equals(name)) {
				Node result = node.getFirstChild();
				// A result element with no text child ends the scan and returns the flag as it
				// stands, which is false unless an earlier result already read success.
				if (result == null) return flag;
				if ("success".equals(result.getNodeValue())) {
					flag = true;
				}
			} else {
				// Before success, only desc is acted on. After success, only personinfo is acted
				// on. Because of this, the order of the children in the reply decides what
				// happens.
				if (!flag) {
					if ("desc".equals(name)) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = node.getFirstChild().getNodeValue();
						errorHandler.sendMessage(msg);
						return false;
					}
				} else {
					// The map's keys come from the ArrayUtils.NEONATE list passed to
					// documentXMLArray. createQRCode later reads id_type and id_number from this
					// map.
					if ("personinfo".equals(name)) {
						ArrayMap<String, String> map = XmlUtil.documentXMLArray(ArrayUtils.NEONATE, node);
						map.put("relation", relation);
						neonate_name = map.get("name");
						//注册成功后绑定新生儿
						bindNeonate(map,neonate_name);
					}
				}
			}
		}
		return flag;

	}
	// 绑定 再申请二维码
	private void bindNeonate(final  ArrayMap<String,String> map,final String name) {
		// Without the applicant's own ID there is nothing to bind to, so the chain stops here
		// without any message.
		if (TextUtils.isEmpty(self_id_type) || TextUtils.isEmpty(self_id_number)) return;
		if (map == null || map.isEmpty()) return;
		map.put("self_id_type", self_id_type);
		map.put("self_id_number", self_id_number);
		List<WebServiceUtil.Param> params = new ArrayList<WebServiceUtil.Param>(2);
		params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getHeader("RHC_E0007")));
		params.add(new WebServiceUtil.Param("arg1", HealthCardUtil.bindNeonateContent(map)));
		HealthCardUtil.callWebService(HealthRegisterNeonateActivity.this, params, new HttpRequestCallBack() {
			@Override public void beforeRequest() {
				loadDialog.show();
			}

			@Override public boolean afterRequest() {
				loadDialog.hide();
				return false;
			}

			// Errors from the bind call are ignored, so a failed call leaves only the loading
			// dialog hidden.
			@Override public void error(Object error) {
			}

			@Override public void onReturnString(String result) {
				if(!returnFamilyMessage(result,name))
				{
					ToastUtils.showToast(HealthRegisterNeonateActivity.this,"绑定失败，不再申请二维码.");
				}else
				{
					// Passes the neonate_name field, which registerData set just before this bind
					// call started, on to the QR-code step.
					createQRCode(map, neonate_name);
				}

			}
		});



	}
	/**
	 * The ID type and number come from the map parsed out of the registration reply. If either is
	 * missing, no request is sent.
	 */
	private void createQRCode(ArrayMap<String, String> map, final String name) {
		if (map == null || map.isEmpty()) return;
		String id_type = map.get("id_type");
		String number = map.get("id_number");
		// An empty type or number stops the chain silently. The screen stays open.
		if (TextUtils.isEmpty(id_type) || TextUtils.isEmpty(number)) return;
		List<WebServiceUtil.Param> params = new ArrayList<WebServiceUtil.Param>(2);
		params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getHeader("RHC_E0002")));
		params.add(new WebServiceUtil.Param("arg1", HealthCardUtil.requestQRCodeContent(id_type, number)));
		HealthCardUtil.callWebService(HealthRegisterNeonateActivity.this, params, new HttpRequestCallBack() {
			@Override public void beforeRequest() {
				loadDialog.show();
			}

			@Override public boolean afterRequest() {
				loadDialog.hide();
				return false;
			}

			@Override public void error(Object error) {
			}

			@Override public void onReturnString(String result) {
				returnResult(result, name);
			}
		});

	}
	// 绑定返回信息，返回值表示是否继续二维码的请求
	private boolean returnFamilyMessage(String xml, String name) {
		// Follows the same scan as registerData, but does not stop at desc. It shows desc prefixed
		// with the newborn's name: as an error if success has not been seen yet, or as a toast if
		// it has. It returns whether success was seen, and that result decides whether a QR code
		// is requested.
		Document doc = XmlUtil.getDocument(xml, "UTF-8");
		if (doc == null) return false;
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getChildNodes();
		boolean flag = false;
		String message = "";
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			String nodeName = node.getNodeName();
			if ("result".equals(nodeName)) {
				Node result = node.getFirstChild();
				if (result == null) return flag;
				if ("success".equals(result.getNodeValue())) {
					flag = true;
				}
			} else {
				if ("desc".equals(nodeName)) {
					message = name + "，" + node.getFirstChild().getNodeValue();
					if (!flag) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = message;
						errorHandler.sendMessage(msg);
					}else
					{
						ToastUtils.showToast(this,"绑定成功，开始申请二维码.");
					}

				}

			}
		}
		return flag;
	}

	/**
	 * 展示解析的xml数据
	 */
	private void returnResult(String xml, final String name) {
		// Handles the QR-code reply. After a successful result, the first later child ends the
		// screen with RESULT_OK: if that child is desc, through a success dialog showing the
		// name-prefixed text; otherwise, straight away. Before success, a resultCode of 2004 gets
		// a success dialog, and any other code gets an error dialog. Both dialogs also return
		// RESULT_OK when confirmed.
		Document doc = XmlUtil.getDocument(xml, "UTF-8");
		if (doc == null) return;
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getChildNodes();
		boolean flag = false;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			String nodeName = node.getNodeName();
			if ("result".equals(nodeName)) {
				Node result = node.getFirstChild();
				if (result == null) return;
				if ("success".equals(result.getNodeValue())) {
					flag = true;
				}
			} else {
				if ("desc".equals(nodeName)) {
					// Assigns the field rather than a local, so an error dialog shown later in
					// this scan can include this text.
					message = name+"，"+node.getFirstChild().getNodeValue();
					if(flag) {
						new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
								.setTitleText("操作成功!").setContentText(message)
								.setConfirmText("确定")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override public void onClick(SweetAlertDialog sweetAlertDialog) {

										sweetAlertDialog.dismiss();
										// Every confirm path returns current_number as
										// id_success_code, the number that submitNeonateHealth
										// last sent.
										HealthRegisterNeonateActivity.this.setResult(RESULT_OK, new Intent().putExtra("id_success_code", current_number));
										HealthRegisterNeonateActivity.this.finish();

									}
								}).show();
						return;
					}

				}
				// Once success has been seen, the first later child of any name finishes the
				// screen with RESULT_OK. When that child is desc, the success dialog's confirm does
				// it instead.
				if (flag) {
					this.setResult(RESULT_OK, new Intent().putExtra("id_success_code", current_number));
					this.finish();
					return;
				}
				if ("resultCode".equals(nodeName)) {
					if ("2004".equals(node.getFirstChild().getNodeValue())) {//该居民已申请过静态二维码
						new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
								.setTitleText("操作成功!").setContentText("该居民已申请过静态二维码")
								.setConfirmText("确定")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override public void onClick(SweetAlertDialog sweetAlertDialog) {

										sweetAlertDialog.dismiss();
										HealthRegisterNeonateActivity.this.setResult(RESULT_OK, new Intent().putExtra("id_success_code", current_number));
										HealthRegisterNeonateActivity.this.finish();

									}
								}).show();
					} else {
						// Even when the QR code fails, the dialog text begins with 绑定成功, because
						// this reply can only arrive after a successful bind. Confirming it still
						// returns RESULT_OK.
						new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
								.setTitleText("操作失败")
								.setContentText(
										"绑定成功。" + message)
								.setConfirmText("确定")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
										HealthRegisterNeonateActivity.this.setResult(RESULT_OK, new Intent().putExtra("id_success_code", current_number));
										HealthRegisterNeonateActivity.this.finish();

									}
								}).show();
					}
				}

			}
		}


	}
}
