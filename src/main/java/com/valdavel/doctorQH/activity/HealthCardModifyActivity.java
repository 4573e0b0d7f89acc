/*
 * Lets the user edit an electronic health card's details. onCreate parses the card XML passed in
 * the launching Intent into a HealthCardInfo, closes the screen when key fields are missing, and
 * otherwise fills the form with name, ID type and ID number locked. On submit,
 * modifyHealthCardInfo builds an XML body through getRegisterPersonContentWEB, where
 * checkEmptyAndAppendWEB checks each field in turn, and sends it with a header through
 * HealthCardUtil.callWebService. A reply with result "success" shows a toast and closes the
 * screen; any other reply only shows a toast. The HealthCardRequest set up in onCreate is released
 * in onDestroy.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HealthCardResult;
import com.valdavel.doctorQH.model.HttpRequestCallBackShowDialog;
import com.valdavel.doctorQH.model.PubCodeItem;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.HealthCardRequest;
import com.valdavel.doctorQH.util.HealthCardUtil;
import com.valdavel.doctorQH.util.ImageUtil;
import com.valdavel.doctorQH.util.LogUtil;
import com.valdavel.doctorQH.util.Size;
import com.valdavel.doctorQH.util.WebServiceUtil;
import com.valdavel.doctorQH.util.XmlUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * @description 修改健康卡信息
 */
public class HealthCardModifyActivity extends BaseAppCompatActivity implements View.OnClickListener
{
	//请求码
	private static final int SELECT_FRONT = 1;               //相册选取证件正面照片
	private static final int SELECT_BACK = 2;                //相册选取证件反面照片
	private static final int SELECT_PERSON = 4;              //相册选取个人照片
	//当前选取相册图片使用的标识
	private int selectTag = 0;
	/**
	 * Copied from the parsed card in onCreate; ehealth_card_id is sent back encrypted under the
	 * ecardId tag on submit.
	 */
	private String ehealth_card_id;
	private String user_name;
	private String identity_id;
	/**
	 * Raw XML string taken from the "health_card_info" Intent extra.
	 */
	private String ehealth_card_info;
	
	/**
	 * Null when the extra is absent or parsing throws; onCreate finishes the activity in that
	 * case, so the submit path runs only with this set.
	 */
	private HealthCardInfo healthCardInfo;
	//控件
	private TextView nameView;                 //姓名
	private Spinner idTypeView;                //证件类型
	private TextView identityNoView;           //证件号码
	private TextView phoneView;                //手机
	private TextView phone2View;               //电话
	private Spinner nationView;                //民族
	private Spinner sexView;                   //性别
	private TextView birthdayView;             //出生日期
	private TextView addressView;              //户籍地址
	private TextView unitView;                 //单位
	private Button btnSubmit;                  //提交按钮
	
	//WebService客户端
	HealthCardRequest request;
	
	/**
	 * 获取数据
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_health_card_modify);
		//
		Intent intent = getIntent();
		ehealth_card_info = intent.getStringExtra("health_card_info");
		HealthCardResult<HealthCardInfo> healthCardResult = null;
		try
		{
			// Hands the raw XML, HealthCardInfo as the data type and the "ehc_cardinfo" tag to
			// HealthCardResult; the raw constructor call makes this an unchecked assignment.
			healthCardResult = ehealth_card_info == null ? null : new HealthCardResult(HealthCardInfo.class, ehealth_card_info, "ehc_cardinfo");
			healthCardInfo = healthCardResult == null ? null : healthCardResult.data;
		}
		catch (Exception e)
		{
			// A parse exception leaves healthCardInfo null, which the check below turns into the
			// error toast and finish.
			e.printStackTrace();
		}
		if (healthCardInfo != null)
		{
			ehealth_card_id = healthCardInfo.ehealth_card_id;
			user_name = healthCardInfo.name;
			identity_id = healthCardInfo.id_no;
		}
		//判断错误
		if (healthCardInfo == null || ehealth_card_id == null || user_name == null || identity_id == null
				|| healthCardInfo.id_type == null || healthCardInfo.error != null)
		{
			// Any missing key field, or an error recorded by HealthCardInfo.parse, ends the screen
			// here; the return is needed because finish does not stop the rest of onCreate from
			// running against null data.
			Toast.makeText(this, "健康卡信息错误，无法修改！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		//姓名
		nameView = (TextView) findViewById(R.id.user_name);
		nameView.setText(user_name == null ? "" : user_name);
		// Name, ID type and ID number are shown read-only, but they are still read back from these
		// views when the request is built.
		nameView.setEnabled(false);
		//证件类型
		idTypeView = (Spinner) findViewById(R.id.id_type);
		List<PubCodeItem> idTypeList = HealthCardUtil.getIdCardTypeList(mContext);
		// A placeholder with an empty code goes in at index 0, so every real option shifts up by
		// one, and leaving the placeholder selected fails the non-empty check on submit.
		idTypeList.add(0, new PubCodeItem("", "请选择证件类型"));
		initSpinnerSelectItem(idTypeView, idTypeList);
		//根据文本获取对应选项位置
		int selection = getIndexByText((healthCardInfo.id_type), idTypeList);
		// When the stored ID type text is not found, index 1 (the first real type) is chosen;
		// nation and sex below fall back to the index 0 placeholder instead.
		idTypeView.setSelection(selection == -1 ? 1 : selection);
		idTypeView.setEnabled(false);
		//证件号码
		identityNoView = (TextView) findViewById(R.id.identity_no);
		identityNoView.setText(identity_id == null ? "" : identity_id);
		identityNoView.setEnabled(false);
		//手机号码
		phoneView = (TextView) findViewById(R.id.phone);
		// Empty values and the literal text "null" both show as blank; the same rule applies to
		// telephone, address and unit.
		phoneView.setText(TextUtils.isEmpty(healthCardInfo.cellphone) || healthCardInfo.cellphone.equals("null") ? "" : healthCardInfo.cellphone);
		//电话号码
		phone2View = (TextView) findViewById(R.id.phone2);
		phone2View.setText(TextUtils.isEmpty(healthCardInfo.telephone) || healthCardInfo.telephone.equals("null") ? "" : healthCardInfo.telephone);
		//民族
		nationView = (Spinner) findViewById(R.id.nation);
		List<PubCodeItem> nationList = HealthCardUtil.getNationList(mContext);
		nationList.add(0, new PubCodeItem("", "请选择民族"));
		initSpinnerSelectItem(nationView, nationList);
		//根据文本获取对应选项位置
		int nationSelection = getIndexByText((healthCardInfo.nation), nationList);
		nationView.setSelection(nationSelection == -1 ? 0 : nationSelection);
		//性别
		sexView = (Spinner) findViewById(R.id.sex);
		List<PubCodeItem> sexList = HealthCardUtil.getSexList(mContext);
		sexList.add(0, new PubCodeItem("", "请选择性别"));
		initSpinnerSelectItem(sexView, sexList);
		//根据文本获取对应选项位置
		int sexSelection = getIndexByText((healthCardInfo.gender), sexList);
		sexView.setSelection(sexSelection == -1 ? 0 : sexSelection);
		//出生日期
		birthdayView = (TextView) findViewById(R.id.birthday);
		// The stored birthday is read as yyyy-MM-dd but shown as yyyyMMdd, the pattern
		// getRegisterPersonContentWEB parses back; for example 1990-05-12 is shown as 19900512.
		Date birthday = DoctorUtil.stringToDate("yyyy-MM-dd", healthCardInfo.birthday);
		//默认用身份证的生日
		if(birthday == null)
		{
			// Used when the stored birthday is missing or does not parse as yyyy-MM-dd.
			birthday = DoctorUtil.getBirthdayFromIdCard(identity_id);
		}
		birthdayView.setText(birthday == null ? "" : DoctorUtil.formatDate("yyyyMMdd", birthday));
		birthdayView.setOnClickListener(this);
		//户籍地址
		addressView = (TextView) findViewById(R.id.address);
		addressView.setText(TextUtils.isEmpty(healthCardInfo.address) || healthCardInfo.address.equals("null") ? "" : healthCardInfo.address);
		//单位
		unitView = (TextView) findViewById(R.id.unit);
		unitView.setText(TextUtils.isEmpty(healthCardInfo.unit) || healthCardInfo.unit.equals("null") ? "" : healthCardInfo.unit);
		//提交按钮
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		request = HealthCardRequest.getInstance(this);
		request.init();
	}
	
	/**
	 * 初始化Toolbar
	 */
	private void initActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View contentView = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
		actionBar.setCustomView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		// The custom view's parent is the Toolbar; clearing its content insets lets the title bar
		// span the full width.
		Toolbar parent = (Toolbar) contentView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		TextView titleText = (TextView) contentView.findViewById(R.id.title_text);
		titleText.setText("修改信息");
	}
	
	/**
	 * 点击左上角的返回按钮
	 *
	 * @param view
	 */
	public void onCancelEvent(View view)
	{
		finish();
		// Passing 0, 0 closes the screen with no transition animation.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * 界面关闭前释放资源
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// request stays null when onCreate returned early on bad card data, hence the check.
		if (request != null)
		{
			request.release();
		}
	}
	
	/**
	 * 设置控件的点击事件
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.birthday:
			//出生日期
			showDatePicker(birthdayView, "请选择出生日期", "yyyyMMdd");
			break;
		case R.id.btn_submit:
			//提交
			modifyHealthCardInfo();
			break;
		}
	}
	
	/**
	 * 提交修改健康卡信息
	 */
	private void modifyHealthCardInfo()
	{
		// 获取WebService参数
		List<WebServiceUtil.Param> params = new ArrayList<>(2);
		// arg0 carries the header from HealthCardUtil.getModifyHeader and arg1 the XML body.
		params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getModifyHeader()));
		String registerPersonContent = getRegisterPersonContentWEB();
		// A null body means a field failed validation and its toast is already showing, so nothing
		// is sent.
		if (TextUtils.isEmpty(registerPersonContent))
		{
			return;
		}
		params.add(new WebServiceUtil.Param("arg1", registerPersonContent));
		// 调用WebService
		LogUtil.e("Modify", "params:" + params);
		HealthCardUtil.callWebService(mContext, params, new HttpRequestCallBackShowDialog(this)
		{
			@Override
			public void error(Object e)
			{
				// A null error is dropped silently, and errors that are neither String nor
				// Throwable show nothing either.
				if (e == null)
				{
					return;
				}
				if (e instanceof String)
				{
					showErrorMessage((String) e);
				}
				else if (e instanceof Throwable)
				{
					showErrorMessage(((Throwable) e).getMessage());
				}
			}
			
			@Override
			public void onReturnString(String returnString)
			{
				try
				{
					LogUtil.e("Modify", "returnString:" + returnString);
					HealthCardResult<HealthCardResult.XmlParser> resultHealthCard = new HealthCardResult<>(HealthCardResult.XmlParser.class, returnString, "ehc_cardinfo");
					// Success is a case-insensitive match on "success"; when the reply has a desc,
					// it replaces the default toast text in both branches.
					if (resultHealthCard.result == null || !resultHealthCard.result.equalsIgnoreCase("success"))
					{
						Toast.makeText(mContext, resultHealthCard.desc == null ? "修改失败" : resultHealthCard.desc, Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(mContext, resultHealthCard.desc == null ? "修改成功" : resultHealthCard.desc, Toast.LENGTH_LONG).show();
						finish();
					}
				}
				catch (Exception e)
				{
					// A parse failure goes through error so it reaches showErrorMessage like a
					// server error.
					error("后台数据解析异常！");
				}
			}
			
			/**
			 * 显示错误信息
			 *
			 * @param errorMessage 错误信息内容
			 */
			private void showErrorMessage(String errorMessage)
			{
				// Passes the text to errorHandler as message 1 instead of showing it here.
				errorHandler.obtainMessage(1, errorMessage).sendToTarget();
			}
		});
	}
	
	/**
	 * 构造修改健康卡接口的请求参数(JSON)
	 *
	 * @return
	 */
	private JsonObject getRegisterPersonContent()
	{
		// JSON form of the request: the same empty checks as the XML builder, but with no
		// encryption, no ID type or number, and the card ID keyed as ehealth_card_id.
		JsonObject jsonObject = new JsonObject();
		//姓名
		if (!checkEmptyAndAppend(jsonObject, "name", nameView.getText().toString(), "姓名不能为空！"))
		{
			return null;
		}
		//手机号码
		if (!checkEmptyAndAppend(jsonObject, "cellphone", phoneView.getText().toString(), "联系电话不能为空！"))
		{
			return null;
		}
		//电话号码
		if (!checkEmptyAndAppend(jsonObject, "telephone", phone2View.getText().toString(), "手机号码不能为空！"))
		{
			return null;
		}
		//民族
		PubCodeItem nation = (PubCodeItem) nationView.getSelectedItem();
		if (!checkEmptyAndAppend(jsonObject, "nation", nation == null ? "" : nation.code, "民族不能为空！"))
		{
			return null;
		}
		//性别
		PubCodeItem sex = (PubCodeItem) sexView.getSelectedItem();
		if (!checkEmptyAndAppend(jsonObject, "sex", sex == null ? "" : sex.code, "性别不能为空！"))
		{
			return null;
		}
		//出生日期
		if (!checkEmptyAndAppend(jsonObject, "birthday", birthdayView.getText().toString(), "出生日期不能为空！"))
		{
			return null;
		}
		//户籍地址
		if (!checkEmptyAndAppend(jsonObject, "address", addressView.getText().toString(), "户籍地址不能为空！"))
		{
			return null;
		}
		//单位名称
		if (!checkEmptyAndAppend(jsonObject, "unit", unitView.getText().toString(), "单位不能为空！"))
		{
			return null;
		}
		jsonObject.addProperty("ehealth_card_id", ehealth_card_id);
		//请求流水号
		jsonObject.addProperty("alter_no", UUID.randomUUID().toString());
		//请求时间
		jsonObject.addProperty("alter_time", System.currentTimeMillis());
		return jsonObject;
	}
	
	/**
	 * 构造修改健康卡WebService接口的请求参数
	 *
	 * @return
	 */
	private String getRegisterPersonContentWEB()
	{
		// Builds the request by string concatenation in form order; the first empty field stops
		// the build, so its toast is the only one shown.
		StringBuilder sb = new StringBuilder();
		sb.append("<request>");
		//姓名
		String name = nameView.getText().toString();
		// Encryption runs before the check, so the check sees the encrypted value rather than the
		// typed text; cellphone, telephone and ID number follow the same order.
		name = HealthCardUtil.encrypt(name);
		if (!checkEmptyAndAppendWEB(sb, "name", name, "姓名不能为空！"))
		{
			return null;
		}
		//手机号码
		String cellphone = phoneView.getText().toString();
		cellphone = HealthCardUtil.encrypt(cellphone);
		if (!checkEmptyAndAppendWEB(sb, "cellphone", cellphone, "联系电话不能为空！"))
		{
			return null;
		}
		//电话号码
		String telephone = phone2View.getText().toString();
		telephone = HealthCardUtil.encrypt(telephone);
		if (!checkEmptyAndAppendWEB(sb, "telephone", telephone, "手机号码不能为空！"))
		{
			return null;
		}
		//证件类型
		PubCodeItem idType = (PubCodeItem) idTypeView.getSelectedItem();
		// The ID type code is sent as selected, without encryption; sex below is also sent
		// unencrypted.
		if (!checkEmptyAndAppendWEB(sb, "id_type", idType == null ? "" : idType.code, "证件类型不能为空！"))
		{
			return null;
		}
		//证件号码
		String identity = identityNoView.getText().toString();
		identity = HealthCardUtil.encrypt(identity);
		if (!checkEmptyAndAppendWEB(sb, "id_number", identity, "证件号码不能为空！"))
		{
			return null;
		}
		// The same encrypted number goes out twice, under id_number and id_card.
		if (!checkEmptyAndAppendWEB(sb, "id_card", identity, "证件号码不能为空！"))
		{
			return null;
		}
		//民族
		PubCodeItem nation = (PubCodeItem) nationView.getSelectedItem();
		// The nation code is encrypted, unlike ID type and sex; when the placeholder is selected,
		// its empty code is passed to encrypt as well.
		String nationCode = HealthCardUtil.encrypt(nation == null ? "" : nation.code);
		if (!checkEmptyAndAppendWEB(sb, "nation", nationCode, "民族不能为空！"))
		{
			return null;
		}
		//性别
		PubCodeItem sex = (PubCodeItem) sexView.getSelectedItem();
		if (!checkEmptyAndAppendWEB(sb, "sex", sex == null ? "" : sex.code, "性别不能为空！"))
		{
			return null;
		}
		//出生日期
		Date birthday = DoctorUtil.stringToDate("yyyyMMdd", birthdayView.getText().toString());
		// Converts the shown yyyyMMdd text back to yyyy-MM-dd before encrypting, e.g. 19900512
		// becomes 1990-05-12; text that does not parse gives null and is then passed to encrypt.
		String birthdayText = birthday == null ? null : DoctorUtil.formatDate("yyyy-MM-dd", birthday);
		if (!checkEmptyAndAppendWEB(sb, "birthday", HealthCardUtil.encrypt(birthdayText), "出生日期不能为空！"))
		{
			return null;
		}
		//户籍地址
		if (!checkEmptyAndAppendWEB(sb, "address", TextUtils.htmlEncode(addressView.getText().toString()), "户籍地址不能为空！"))
		{
			return null;
		}
		//单位名称
		if (!checkEmptyAndAppendWEB(sb, "unit", TextUtils.htmlEncode(unitView.getText().toString()), "单位不能为空！"))
		{
			return null;
		}
		// Address and unit above are only HTML-escaped so characters such as < and & cannot break
		// the XML; the card ID is encrypted, then a random UUID is added as the request serial and
		// the current epoch milliseconds as the request time.
		sb.append("<ecardId>")
				.append(HealthCardUtil.encrypt(ehealth_card_id))
				.append("</ecardId>");
		//请求流水号
		sb.append("<alter_no>")
				.append(UUID.randomUUID().toString())
				.append("</alter_no>");
		//请求时间
		sb.append("<alter_time>")
				.append(System.currentTimeMillis())
				.append("</alter_time>");
		sb.append("</request>");
		return sb.toString();
	}
	
	/**
	 * 将照片压缩后转为Base64
	 * @param object
	 * @return
	 */
	private String getHealthCardPhotoBase64(Object object)
	{
		// Anything that is not a Bitmap, including null, yields an empty string.
		if (object != null && object instanceof Bitmap)
		{
			Bitmap bitmap = getHealthCardPhoto((Bitmap) object);
			return ImageUtil.bitmapToBase64(bitmap);
		}else{
			return "";
		}
	}
	
	/**
	 * 获取适合提交健康卡的图片
	 * @param bitmap
	 * @return
	 */
	private Bitmap getHealthCardPhoto(Bitmap bitmap)
	{
		if(bitmap == null)
		{
			return null;
		}
		//目标照片大小
		int size = 300 * 1024;
		//获取位图每个像素占的字节
		int pixelSize = bitmap.getRowBytes() / bitmap.getWidth();
		if(pixelSize < 1)
		{
			pixelSize = 1;
		}
		//当前位图大小
		long bitmapSize = ImageUtil.getBitmapSize(bitmap);
		// Scales down only when ImageUtil.getBitmapSize exceeds 300*1024 times bytes per pixel,
		// e.g. 1228800 at 4 bytes per pixel; ImageUtil.getMaxSize picks the new width and height.
		if(bitmapSize > (long) size * pixelSize)
		{
			Size s = ImageUtil.getMaxSize(bitmap, size);
			bitmap = ImageUtil.zoomBitmap(bitmap, s.getWidth(), s.getHeight());
		}
		return bitmap;
	}
	
	/**
	 * 检查数值是否为空，并加入JsonObject
	 *
	 * @param jsonObject
	 * @param key
	 * @param value
	 * @param message
	 * @return
	 */
	private boolean checkEmptyAndAppend(JsonObject jsonObject, String key, String value, String message)
	{
		// Whitespace-only values count as empty, but a value that passes is added untrimmed.
		if (value == null || value.trim().length() == 0)
		{
			// A null message still shows a toast, with empty text.
			Toast.makeText(mContext, message == null ? "" : message, Toast.LENGTH_LONG).show();
			return false;
		}
		jsonObject.addProperty(key, value);
		return true;
	}
	
	/**
	 * 检查数值是否为空，并加入StringBuilder
	 * @param sb
	 * @param key
	 * @param value
	 * @param message
	 * @return
	 */
	private boolean checkEmptyAndAppendWEB(StringBuilder sb, String key, String value, String message)
	{
		if (value == null || value.trim().length() == 0)
		{
			Toast.makeText(mContext, message == null ? "" : message, Toast.LENGTH_LONG).show();
			return false;
		}
		// The value is inserted as given, e.g. key name with value X gives <name>X</name>;
		// escaping is left to the caller.
		sb.append("<").append(key).append(">").append(value).append("</").append(key).append(">");
		return true;
	}
	
	/**
	 * 获取健康卡信息的Bean类
	 */
	public static class HealthCardInfo implements HealthCardResult.XmlParser
	{
		/**
		 * Set only on the instance returned from a failed parse; onCreate treats any non-null
		 * value as an error.
		 */
		public String error;
		/**
		 * Read from the ecardId tag, just as id_no comes from id_number and gender from sex.
		 */
		public String ehealth_card_id;           //健康卡ID
		public String mindex_id;                 //主索引号
		public String name;                      //姓名
		public String id_type;                   //证件类型
		public String ehc_card_status;           //健康卡状态
		public String id_no;                     //证件号码
		public String nation;                    //民族
		public String gender;                    //性别
		public String birthday;                  //出生日期
		public String cellphone;                 //手机
		public String telephone;                 //电话
		public String address;                   //户籍地址
		public String unit;                      //单位
		
		/**
		 * Reads only the root element's direct children and matches tag names case-insensitively;
		 * unknown tags are ignored, a repeated tag keeps its last value, and on success this same
		 * instance is returned with its fields set.
		 */
		@Override
		public HealthCardInfo parse(String data)
		{
			try
			{
				Document xmlDocument = XmlUtil.getDocument(data, "UTF-8");
				Element element = xmlDocument.getDocumentElement();
				NodeList nodeList = element.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++)
				{
					if (!(nodeList.item(i) instanceof Element))
					{
						continue;
					}
					Element nodeElement = (Element) nodeList.item(i);
					if ("ecardId".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//健康卡ID
						ehealth_card_id = nodeElement.getTextContent();
					}
					else if ("main_index".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//主索引号
						mindex_id = nodeElement.getTextContent();
					}
					else if ("id_type".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//证件类型
						id_type = nodeElement.getTextContent();
					}
					else if ("id_number".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//证件号码
						id_no = nodeElement.getTextContent();
					}
					else if ("name".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//姓名
						name = nodeElement.getTextContent();
					}
					else if ("sex".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//性别
						gender = nodeElement.getTextContent();
					}
					else if ("birthday".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//出生日期
						birthday = nodeElement.getTextContent();
					}
					else if ("cellphone".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//手机
						cellphone = nodeElement.getTextContent();
					}
					else if ("telephone".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//电话
						telephone = nodeElement.getTextContent();
					}
					else if ("address".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//户籍地址
						address = nodeElement.getTextContent();
					}
					else if ("unit".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//单位
						unit = nodeElement.getTextContent();
					}
					else if ("nation".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//民族
						nation = nodeElement.getTextContent();
					}
					else if ("ehc_card_status".equalsIgnoreCase(nodeElement.getTagName()))
					{
						//健康卡状态
						ehc_card_status = nodeElement.getTextContent();
					}
				}
			}
			catch (Exception e)
			{
				// Any exception gives a fresh instance carrying only error, so onCreate rejects it.
				// Text between elements is skipped, and an element with no text gives "".
				HealthCardInfo result = new HealthCardInfo();
				result.error = e.getMessage();
				return result;
			}
			return this;
		}
	}
}
