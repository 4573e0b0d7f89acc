/*
 * Runs a patient sign-up screen that checks the form, has the user prove phone ownership with an
 * SMS code, and then sends the registration. getCodeEvent requests the code (A_0100), locks name,
 * ID and phone, and starts a 60-second resend countdown. onClickEvent validates the rest of the
 * form and sends the code for checking (A_0101); on success it signals verificationCodeHandler,
 * which builds and sends the T_00010 registration from fields that onClickEvent just stored.
 * Separately, a camera button photographs an ID card and an OCR SDK fills in name, ID, birthday
 * and sex. City and hospital come back from picker activities through onActivityResult.
 */
package com.valdavel.doctorQH.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.ocr.demo.FileUtil;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.LogUtil;
import com.valdavel.doctorQH.util.Result;
import com.valdavel.doctorQH.view.StringPickerDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shared state flows between the steps through the register_id, register_name, phoneNumber,
 * cityCode and hosCode fields rather than through parameters, so the submit path depends on
 * onClickEvent having set them first.
 */
public class RegisterActivity extends BaseAppCompatActivity {
    private TextView get_cdoe;
    /**
     * Passed in the "openFlag" intent extra; FAMILY_OPEN_FLAG makes the screen prefill from the
     * caller and return the new account through setResult.
     */
    public static final int DEFULT_OPEN_FLAG = 1;
    public static final int FAMILY_OPEN_FLAG = 2;
    private int openFlag = DEFULT_OPEN_FLAG;

    private MaterialEditText register_input_phone;
    private MaterialEditText register_verification_code,register_person_id;
    private MaterialEditText register_input_pwd,register_confirm_pwd;
    private CheckBox register_radiobutton;
    private MaterialEditText register_person_city,register_person_name,register_reference,
            register_hospital;
    private MaterialEditText register_id_type,register_birthday,register_sex;
    private AlertDialog.Builder alertDialog;
    private String token;
    /**
     * cityCode and hosCode are filled only from preferences or picker results, while the other
     * three are copied from the inputs by getCodeEvent and onClickEvent.
     */
    private String phoneNumber,register_id,register_name,cityCode,hosCode;
    private SharedPreferences prefs;
    /**
     * Distinguishes the camera result in onActivityResult from request codes 0 (city) and 1
     * (hospital).
     */
    private static final int REQUEST_CODE_CAMERA = 102;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs on the main thread, where touching views and dialogs is allowed;
     * onClickEvent sends it message 1 once the SMS code is accepted.
     */
    @SuppressLint("HandlerLeak")
    private Handler verificationCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadDialog.setTitleText("验证成功,注册中...");
            JsonObject map = new JsonObject();

            // The selected keys for ID type and sex are read from the view tag under
            // R.id.string_picker_tag, not from the visible text, which holds only the display
            // label.
            final String identityType = (String) register_id_type.getTag(R.id.string_picker_tag);  //证件类型
            String birthday = register_birthday.getText().toString();
            String sex = (String) register_sex.getTag(R.id.string_picker_tag);
            // A null type means the ID-type field was never configured, so these prompts fire only
            // when a type other than "01" was actually chosen.
            if(identityType!=null&&!identityType.equals("01")){ //如果证件类型不是居民身份证
                if(TextUtils.isEmpty(birthday)){ //必选填写出生日期
                    Toast.makeText(mContext,"请选择出生日期！",Toast.LENGTH_LONG).show();
                }
                if(TextUtils.isEmpty(sex)){
                    Toast.makeText(mContext,"请选择性别！",Toast.LENGTH_LONG).show();
                }
            }
            if(!TextUtils.isEmpty(identityType))
                map.addProperty("id_type",identityType);
            // sex is the picker key (for example "1" or "2" from sexOptions), not the label shown
            // in the field.
            map.addProperty("brithDate", birthday);
            map.addProperty("sex", sex);
            map.addProperty("identyId", register_id);
            map.addProperty("password", register_input_pwd.getText().toString());
            map.addProperty("name", register_name);
            map.addProperty("cityCode", cityCode);
            map.addProperty("phone", phoneNumber);
            String refer = register_reference.getText().toString();
            if(!TextUtils.isEmpty(refer))
                map.addProperty("reference", refer);
            if(!TextUtils.isEmpty(hosCode))
                map.addProperty("hoscode", hosCode);
            map.addProperty("sys_type", "android");
            map.addProperty("sys_version", DoctorUtil.getVersionName(mContext,"1.0.0"));
            map.addProperty("token", token);
            LogUtil.e("T_00010",map.toString());
            // The callback runs only when the HTTP layer returns a body; a null parse result or a
            // result code other than 1 is routed to error with the server message, or a generic
            // text when there is none.
            httpRequest("http://rmc-service.example:8088/rmc/mobile/web", map, "T_00010", new HttpRequestCallBackSimple(RegisterActivity.this) {
                @Override
                public void onReturnString(String returnString) {
                    LogUtil.e("T_00010", "returnString:" + returnString);
                    HttpRequestResult<RegisterResult> dr = gson.fromJson(returnString, new TypeToken<HttpRequestResult<RegisterResult>>(){}.getType());
                    if(dr!=null&&dr.result ==1){
                        // For a non-"01" ID type, the server-assigned identity_no becomes the
                        // login account, so the dialog offers to copy it; for "01" the plain
                        // confirmation dialog is shown instead.
                        if(!TextUtils.isEmpty(identityType)&&!TextUtils.equals(identityType,"01")){
                            // Copied into a final local so the anonymous click listener can
                            // capture it after this callback returns.
                            final String returnIdentityNo = dr.data.identity_no;
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                            sweetAlertDialog.setTitleText(dr.message)
                                    .setConfirmText("复制账号").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    //复制登录账号到剪切板
                                    if(DoctorUtil.copyText(mContext,returnIdentityNo)){
                                        Toast.makeText(mContext,"登录账号已复制到剪贴板",Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(mContext,"复制失败，请重试或者手动记录登录账号！",Toast.LENGTH_LONG).show();
                                    }
                                }
                            }).setCancelText("关闭").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // In family mode, closing the dialog hands the new member's
                                    // name and ID back to the opener so it can bind the account;
                                    // in default mode the activity just finishes.
                                    if(FAMILY_OPEN_FLAG == openFlag){  //注册成功，关闭就绑定该成员账号
                                        Intent intent =new Intent();
                                        intent.putExtra("userName",register_name);
                                        intent.putExtra("identyId",register_id);
                                        setResult(RESULT_OK, intent);
                                    }
                                    finish();
                                    overridePendingTransition(0,0);
                                }
                            }).show();
                        }else{
                            // Same close path as the other branch, but the dialog is cancelled
                            // explicitly before finishing.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                            sweetAlertDialog.setTitleText(dr.message)
                                    .setConfirmText("确认").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                    if(FAMILY_OPEN_FLAG == openFlag){  //注册完成后就绑定该成员账号
                                        Intent intent =new Intent();
                                        intent.putExtra("userName",register_name);
                                        intent.putExtra("identyId", register_id);
                                        setResult(RESULT_OK, intent);
                                    }
                                    finish();
                                    overridePendingTransition(0,0);
                                }
                            }).show();
                        }
                    }else{
                        error(dr==null||TextUtils.isEmpty(dr.message)?"失败":dr.message);
                    }
                }
            });
        }
    };

    /**
     * Shape of the T_00010 data payload; only identity_no is read, in the non-"01" success branch.
     */
    class RegisterResult implements HttpRequestResult.DataCheck{
        String identity_no;
        @Override
        public boolean checkValidity() {
            return false;
        }
    }
    /**
     * Built only by getIdTypeConfig from the server list; while it is null the ID-type field
     * ignores clicks.
     */
    private List<StringPickerDialog.StringPickerItem> idTypeOptions;  //证件类型键值对
    /**
     * Static and fixed, so it is shared by all instances; it serves the sex picker and also maps
     * OCR gender text to a key in recIDCard.
     */
    private static List<StringPickerDialog.StringPickerItem> sexOptions = new ArrayList<>(2);
    static {
        sexOptions.add(new StringPickerDialog.StringPickerItem("1","男"));
        sexOptions.add(new StringPickerDialog.StringPickerItem("2","女"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Defaults to DEFULT_OPEN_FLAG when the caller passes no flag.
        openFlag = getIntent().getIntExtra("openFlag",DEFULT_OPEN_FLAG);
        prefs = getSharedPreferences("com.valdavel.doctorQH",MODE_PRIVATE);
        // The stored token is read once here and sent with every request this screen makes; it may
        // be null if none was saved.
        token = prefs.getString("token",null);
        alertDialog = new AlertDialog.Builder(this);
        initActionBar();
        get_cdoe = (TextView) findViewById(R.id.register_click_get_cdoe);
        register_input_phone = (MaterialEditText)findViewById(R.id.register_input_phone);
        register_verification_code = (MaterialEditText)findViewById(R.id.register_verification_code);
        register_person_id = (MaterialEditText)findViewById(R.id.register_person_id);
        register_input_pwd = (MaterialEditText)findViewById(R.id.register_input_pwd);
        register_confirm_pwd = (MaterialEditText)findViewById(R.id.register_confirm_pwd);
        register_radiobutton = (CheckBox)findViewById(R.id.register_radiobutton);
        register_person_city = (MaterialEditText)findViewById(R.id.register_person_city);
        register_person_name = (MaterialEditText)findViewById(R.id.register_person_name);
        register_reference = (MaterialEditText)findViewById(R.id.register_reference);
        register_hospital = (MaterialEditText)findViewById(R.id.register_hospital);
        register_id_type = (MaterialEditText)findViewById(R.id.register_id_type);
        // Hidden until getIdTypeConfig succeeds, so with no configured types the ID-type tag stays
        // null throughout the form.
        register_id_type.setVisibility(View.GONE);
        register_birthday = (MaterialEditText)findViewById(R.id.register_birthday);
        register_sex = (MaterialEditText)findViewById(R.id.register_sex);
        // Hospital code and name are prefilled from preferences, so the hospital check in
        // onClickEvent can pass without opening the picker.
        hosCode = prefs.getString("hospital_code",null);
        String hosName = prefs.getString("hospital_name",null);
        if(hosName != null)
            register_hospital.setText(hosName);
        if(FAMILY_OPEN_FLAG == openFlag){  // 添加家庭成员打开的该注册界面
            String userName = getIntent().getStringExtra("userName");
            if(!TextUtils.isEmpty(userName))
                register_person_name.setText(userName);
            String identyId = getIntent().getStringExtra("identyId");
            // The ID number from the caller is prefilled only when it passes the 18-digit check;
            // the name is taken as is.
            if(!TextUtils.isEmpty(identyId) && LoginActivity.validate18Idcard(identyId))
                register_person_id.setText(identyId);
        }
        register_person_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, ChooseCityActivity02.class);
                // Request code 0 is read back in onActivityResult as city_name and city_code.
                startActivityForResult(intent,0);  //返回值设置为0，用于区分recIDCard()方法
                overridePendingTransition(R.anim.push_up_in, 0);
            }
        });
        register_hospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, ChooseHospitalActivity.class);
                intent.putExtra("startActivityForResult",true);
                // Request code 1 expects hospital_code and hospital_name extras in the result.
                startActivityForResult(intent,1);  //返回值设置为1，用于区分recIDCard()方法,hospital_code
                overridePendingTransition(0, 0);
            }
        });
        register_id_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null!=idTypeOptions&&!idTypeOptions.isEmpty()){
                    showTextViewPicker("请选择证件类型",register_id_type,idTypeOptions);
                }
            }
        });
        register_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerYMD(register_birthday,"请选择出生日期");
            }
        });
        register_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null!=sexOptions&&!sexOptions.isEmpty())
                    showTextViewPicker("请选择性别",register_sex,sexOptions);
            }
        });
        // Starts the OCR token fetch as soon as the screen is created; the camera button stays
        // blocked until it reports success.
        initAccessToken();
    }
    /**
     * Shows the real-name notice every time the window attaches; choosing cancel closes the whole
     * screen, so the user must accept it before registering.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SweetAlertDialog notification_dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        notification_dialog.setTitleText("注册须知")
                .setContentText("本APP需要您实名制注册，如果您的注册信息与院内信息不一致，您将不能使用平台给您提供的各项服务，敬请实名制注册！")
                .setConfirmText("同意").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                }).setCancelText("取消").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        finish();
                        overridePendingTransition(0,0);
                    }
                }).show();
    }

    /**
     * Replaces the default bar with a custom back-bar layout and turns its confirm button into a
     * camera icon wired to onConfirmEvent.
     */
    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        actionBar.setCustomView(mActionBarView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // Zero insets let the custom view span the full toolbar width.
        Toolbar parent = (Toolbar) mActionBarView.getParent();
        parent.setContentInsetsAbsolute(0,0);
        TextView title_text = (TextView)mActionBarView.findViewById(R.id.title_text);
        ImageButton title_confirm = (ImageButton) mActionBarView.findViewById(R.id.title_confirm);
        title_text.setText(R.string.register);
        title_confirm.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_camera));
        title_confirm.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the SDK camera for the front of an ID card, writing the photo to FileUtil's save file;
     * onActivityResult later reads that same path back.
     */
    public void onConfirmEvent(View view){
        if (!checkTokenStatus()) {
            return;
        }
        Intent intent = new Intent(RegisterActivity.this, CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
    /**
     * Returns hasGotToken and, when it is false, tells the user to retry instead of launching the
     * camera.
     */
    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            Toast.makeText(getApplicationContext(), "正在初始化,请重试", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }
    /**
     * Set only by the OCR token callbacks; it is never reset to false.
     */
    boolean hasGotToken = false;
    /**
     * Licence-based token fetch; failures are shown through alertText with the SDK's message.
     */
    private void initAccessToken() {
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
                hasGotToken = true;
            }
            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                alertText("licence方式获取token失败", error.getMessage());
            }
        }, getApplicationContext());
    }
    /**
     * Same as initAccessToken but authenticates with key and secret strings; on success it sets
     * the same hasGotToken flag.
     */
    private void initAccessTokenWithAkSk() {
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                result.getAccessToken();
                hasGotToken = true;
            }
            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                alertText("AK，SK方式获取token失败", error.getMessage());
            }
        }, getApplicationContext(), "请填入您的AK", "请填入您的SK");
    }
    /**
     * Posts to the UI thread, so it can be called from SDK callbacks whatever thread they run on;
     * it reuses the single builder, so each call overwrites the previous title and message.
     */
    private void alertText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    /**
     * Sends the photo at filePath for ID-card recognition and, when every field comes back, writes
     * the results into the name, ID, birthday and sex inputs.
     */
    private void recIDCard(String idCardSide, String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        param.setIdCardSide(idCardSide);
        // Direction detection lets a photo taken at an angle still be read.
        param.setDetectDirection(true);
        param.setImageQuality(20);
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onResult(IDCardResult result) {
                if (result != null) {
                    Word address = result.getAddress();  //地址
                    Word idNumber = result.getIdNumber(); //身份证号码
                    Word name = result.getName(); //名字
                    Word birthday = result.getBirthday();//出生日期,格式"19790108";
                    Word gender = result.getGender(); //性别
                    // All five fields, including address, must be present and non-empty; otherwise
                    // the form is left untouched and the user is asked to retake the photo.
                    if (address != null && idNumber != null && name != null && birthday != null && gender != null) {
                        if (!"".equals(name.toString()) && !"".equals(idNumber.toString()) && !"".equals(birthday.toString()) &&
                                !"".equals(gender.toString()) && !"".equals(address.toString())) {
                            register_person_name.setText(name.toString());
                            register_person_id.setText(idNumber.toString());
                            // The SDK gives birthdays as yyyyMMdd, for example "19790108", which
                            // is re-emitted as "1979-01-08" to match the date picker's format.
                            SimpleDateFormat sdf_old=new SimpleDateFormat("yyyyMMdd");//	设置时间的格式。
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");//	设置时间的格式。
                            try	{
                                // If parsing fails, only the stack trace is printed and the
                                // birthday field keeps its old value.
                                Date date= sdf_old.parse(birthday.toString());
                                register_birthday.setText(sdf.format(date));
                            } catch (ParseException e) {   e.printStackTrace();  }
                            register_sex.setText(gender.toString());
                            // Finds the option whose label equals the recognised gender text and
                            // stores that option's key in the tag, so the submit request sends a
                            // key rather than the text.
                            for(StringPickerDialog.StringPickerItem item:sexOptions){
                                if(null!=item&&gender.toString().equals(item.value)){
                                    register_sex.setTag(R.id.string_picker_tag,item.key);
                                    break;
                                }
                            }
                        } else {
                            alertText("身份证信息验证", "照片无效，请重拍");
                        }
                    }  else {
                        alertText("身份证信息验证", "照片无效，请重拍");
                    }
                }
            }
            @Override
            public void onError(OCRError error) {
                // SDK errors are shown with an empty title and the error's own message.
                alertText("", error.getMessage());
            }
        });
    }


    /**
     * Bound to the title bar's back control; it finishes without any exit animation.
     */
    public void onCancelEvent(View v){
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * Loads the ID-type list (S_00007), builds idTypeOptions from it, shows the field and
     * preselects the first entry's code and label.
     */
    private void getIdTypeConfig(){
        loadDialog.setTitleText("正在初始化...");
        httpRequest("http://rmc-service.example:8088/rmc/mobile/web", DoctorUtil.getHttpDefaultJsonParam(this), "S_00007", new HttpRequestCallBackSimple(RegisterActivity.this) {
            @Override
            public void onReturnString(String returnString) {
                LogUtil.e("S_00007",returnString);
                HttpRequestResult<IdType> dr = gson.fromJson(returnString, new TypeToken<HttpRequestResult<IdType>>(){}.getType());
                // A result of 1 with an empty list is treated like a failure, so the field stays
                // hidden.
                if(dr!=null&&dr.result == 1){
                    ArrayList<IdType> idTypeList = dr.data_list;
                    if(null!=idTypeList&&!idTypeList.isEmpty()){
                        idTypeOptions = new ArrayList<>(idTypeList.size());
                     for(IdType it:idTypeList){
                         idTypeOptions.add(new StringPickerDialog.StringPickerItem(it.code,it.text));
                     }
                        // The first entry becomes the default; for example, if the list starts
                        // with code "01", onClickEvent will run the ID-number check.
                        register_id_type.setVisibility(View.VISIBLE);
                        register_id_type.setText(idTypeList.get(0).text);
                        register_id_type.setTag(R.id.string_picker_tag,idTypeList.get(0).code);
                    }else{
                        error(null);
                    }
                }else{
                    error(dr==null||TextUtils.isEmpty(dr.message)?"失败":dr.message);
                }
            }
            @Override
            public void error(Object err) {
                register_id_type.setVisibility(View.GONE);
                register_id_type.setText("");
                register_id_type.setTag(R.id.string_picker_tag,null);
            }
        });
    }

    /**
     * One ID-type entry from S_00007; code becomes the picker key and text becomes its label,
     * while order_no is not read here.
     */
    class IdType implements HttpRequestResult.DataCheck{
        String order_no;
        String code;
        String text;

        @Override
        public boolean checkValidity() {
            return false;
        }
    }

    /**
     * Returns the key stored by the ID-type picker or by getIdTypeConfig, or null when the field
     * is hidden.
     */
    private String getIdentityType(){
        return  (String) register_id_type.getTag(R.id.string_picker_tag);
    }
    private static final String REGEX_CHINESE_CHAR = "^[\u4e00-\u9fa5]{0,}$";  //汉字

    /**
     * Submit handler: each check returns at the first failure and puts its error on a field, and
     * only a fully valid form triggers the A_0101 code check.
     */
    public void onClickEvent(View v){
        if(!register_person_name.validate(REGEX_CHINESE_CHAR,"请输入您的真实姓名"))
            return;
        String identityType = getIdentityType();//证件类型
        String identyId = register_person_id.getText().toString();
        // The ID number is checked only when the type is "01"; there it may be an 18-digit ID, a
        // Hong Kong ID or a temporary card, and passing any one of the three is enough.
        if(TextUtils.equals(identityType,"01") && !LoginActivity.validate18Idcard(identyId)
                && !DoctorUtil.checkHongKongIDCard(identyId) && !DoctorUtil.checkTempCard(identyId)){
            register_person_id.setError("请输入正确的身份证号码");
            return;
        }
        register_person_id.setError(null);
        // These values are stored in fields because verificationCodeHandler reads them later to
        // build the registration.
        register_id = register_person_id.getText().toString();
        phoneNumber = register_input_phone.getText().toString();
        register_name = register_person_name.getText().toString();
        if(TextUtils.isEmpty(register_verification_code.getText().toString())){
            register_verification_code.setError("短信验证码不能为空");
            return;
        }else{
            register_verification_code.setError(null);
        }
        // Hospital, birthday and sex errors are all shown on the city field rather than on their
        // own inputs.
        if(TextUtils.isEmpty(hosCode)){
            register_person_city.setError("请选择医院");
            return;
        }
        if(TextUtils.isEmpty(register_birthday.getText().toString())){
            register_person_city.setError("请填写生日日期");
            return;
        }
        // Sex counts as chosen only once a key is in the tag, whether from the picker or from OCR;
        // typed text alone is not enough.
        if(register_sex.getTag(R.id.string_picker_tag) == null
                || TextUtils.isEmpty(register_sex.getTag(R.id.string_picker_tag).toString())){
            register_person_city.setError("请填选择性别");
            return;
        }
        if(TextUtils.isEmpty(cityCode))
        {
            register_person_city.setError("请选择所在城市");
            return;
        }else{
            register_person_city.setError(null);
        }
        // MaterialEditText.validate matches the whole text, so this requires 6 to 18 characters
        // with the lookahead demanding at least one digit, ASCII letter or underscore somewhere.
        if(!register_input_pwd.validate("(?=.*(\\d|[a-z]|[A-Z]|_)).{6,18}","6-18位,只能包含数字"
                +" 大小写字母"+" 下划线"))
            return;
        if(!register_confirm_pwd.validate("(?=.*(\\d|[a-z]|[A-Z]|_)).{6,18}","6-18位,只能包含数字"
                +" 大小写字母"+" 下划线"))
            return;
        // The confirmation must equal the password exactly, after both have already passed the
        // format check.
        if(!register_confirm_pwd.getText().toString().equals(register_input_pwd.getText().toString())){
            register_confirm_pwd.setError("兩次密码不一致");
            return;
        }else{
            register_confirm_pwd.setError(null);
        }
        if(!register_radiobutton.isChecked())
        {
            // An empty error string still marks the agreement box, showing the user that it must
            // be ticked.
            register_radiobutton.setError("");
            return;
        }else{
            register_radiobutton.setError(null);
        }
        // Sends ID, phone and the entered SMS code with the default parameters; only a result of 1
        // moves on to registration.
        loadDialog.setTitleText("手机验证中...");
        JsonObject map = DoctorUtil.getHttpDefaultJsonParam(this);
        map.addProperty("identy_id", register_id);
        map.addProperty("phone", phoneNumber);
        map.addProperty("vcode", register_verification_code.getText().toString());
        map.addProperty("channel","000000");
        map.addProperty("token", token);
        httpRequest("http://203.0.113.10:8088/rmc/mobile/web", map, "A_0101", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                Result dr = gson.fromJson(returnString, Result.class);
                // The registration itself happens in verificationCodeHandler, so this callback
                // only decides between that and error.
                if(dr!=null&&dr.result ==1) verificationCodeHandler.sendEmptyMessage(1);
                else error(dr==null||TextUtils.isEmpty(dr.message)?"失败":dr.message);
            }
        });
    }

    /**
     * Requests an SMS code; unlike onClickEvent, it always requires a valid 18-digit ID whatever
     * ID type is selected.
     */
    public void getCodeEvent(View v){
        if(!register_person_name.validate(REGEX_CHINESE_CHAR,"请输入您的真实姓名"))
            return;
        if(!LoginActivity.validate18Idcard(register_person_id.getText().toString())){
            register_person_id.setError("请输入正确的身份证号码");
            return;
        }
        register_person_id.setError(null);
        register_id = register_person_id.getText().toString();
        phoneNumber = register_input_phone.getText().toString();
        register_name = register_person_name.getText().toString();
        loadDialog.setTitleText("获取验证码中...");
        JsonObject map = DoctorUtil.getHttpDefaultJsonParam(this);
        map.addProperty("identy_id",register_id);
        map.addProperty("phone",phoneNumber);
        map.addProperty("channel","000000");
        map.addProperty("token",token);
        // The service_type field is added only when the running package is this app's own package.
        if(getPackageName().equals("com.valdavel.doctorQH"))
        {
            map.addProperty("service_type","QH");
        }
        httpRequest("http://203.0.113.10:8088/rmc/mobile/web", map, "A_0100", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                Result dr = gson.fromJson(returnString, new TypeToken<Result>(){}.getType());
                if(dr!=null&&dr.result ==1){
                    // Name, ID and phone are locked once the code is sent, so the numbers later
                    // submitted match those the code was issued for.
                    register_person_name.setFocusable(false);
                    register_person_name.setFocusableInTouchMode(false);
                    register_person_id.setFocusable(false);
                    register_person_id.setFocusableInTouchMode(false);
                    register_input_phone.setFocusable(false);
                    register_input_phone.setFocusableInTouchMode(false);
                    //开启倒计时
                    TimeCount timeCount = new TimeCount(60*1000,1000);
                    timeCount.start();
                    Toast.makeText(getApplicationContext(),String.format("验证码已经发送到 %s 上",phoneNumber),Toast.LENGTH_SHORT).show();
                }else{
                    error(dr==null||TextUtils.isEmpty(dr.message)?"失败":dr.message);
                }
            }
        });
    }

    /**
     * Countdown that keeps the get-code control disabled during each tick and restores its label
     * and enabled state when time runs out.
     */
    class TimeCount extends CountDownTimer{

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {//计时完毕时触发
            get_cdoe.setEnabled(true);
            get_cdoe.setText("获取验证码");
        }
        /**
         * Shows whole seconds left using integer division; for example, 59 500 ms remaining
         * displays 59.
         */
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            get_cdoe.setEnabled(false);
            get_cdoe.setText("重新获取("+millisUntilFinished /1000+")秒后");
        }
    }

    /**
     * Opens the registration agreement text without any transition animation.
     */
    public void onAgreeMentEvent(View v){
        startActivity(new Intent(this,RegisterAgreeMentActivity.class));
        overridePendingTransition(0,0);
    }

    /**
     * Request codes: 0 is the city picker, 1 is the hospital picker, and REQUEST_CODE_CAMERA is
     * the ID-card photo; cancelled results leave the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 0:
                if (resultCode == RESULT_OK) {  //返回当前城市
                    // The returned city also clears the error on the city field, because several
                    // earlier checks reuse that field for their messages.
                    String cityName = data.getStringExtra("city_name");
                    cityCode = data.getStringExtra("city_code");
                    register_person_city.setText(cityName);
                    register_person_city.setError(null);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {  //返回当前医院
                    // A picked hospital overrides the code and name that were prefilled from
                    // preferences.
                    hosCode = data.getStringExtra("hospital_code");
                    String hosName = data.getStringExtra("hospital_name");
                    register_hospital.setText(hosName);
                }
                break;
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK && data != null) {
                    String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
                    // The path is rebuilt from FileUtil instead of read from the result, so it is
                    // the same file onConfirmEvent gave the camera.
                    String filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
                    if (!TextUtils.isEmpty(contentType)) {
                        if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(contentType)) {
                            recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, filePath);
                        } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(contentType)) {
                            recIDCard(IDCardParams.ID_CARD_SIDE_BACK, filePath);
                        }
                    }
                }
                break;
        }
    }



}
