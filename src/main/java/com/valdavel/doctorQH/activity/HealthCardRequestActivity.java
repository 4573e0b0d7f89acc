/*
 * Collects a health card application, checks that every field is filled and sends it to a
 * registration service. onCreate fills the name and ID number from the stored account, derives sex
 * and birthday from that ID number, and locks the identity fields. A single click handler opens
 * the birthday picker, the three photo pickers and the agreement page. On submit,
 * requestHealthCard builds the payload field by field, stopping at the first empty value with a
 * toast. It then sends the payload with a callback that closes the screen on success or shows the
 * server's message. The HealthCardRequest instance is obtained and initialised in onCreate and
 * released in onDestroy.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HealthCardResult;
import com.valdavel.doctorQH.model.HealthCardResultNew;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.PubCodeItem;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.HealthCardRequest;
import com.valdavel.doctorQH.util.HealthCardUtil;
import com.valdavel.doctorQH.util.ImageUtil;
import com.valdavel.doctorQH.util.LogUtil;
import com.valdavel.doctorQH.util.Size;
import com.valdavel.doctorQH.util.WebServiceUtil;
import com.valdavel.doctorQH.webview.SimpleWebViewActivity;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Implements OnClickListener itself, so one onClick method dispatches every clickable view on the
 * form by its view id.
 */
public class HealthCardRequestActivity extends BaseAppCompatActivity implements View.OnClickListener{

    private Button btnSubmit;

    private TextView nameView;
    private Spinner idTypeView;
    private TextView identityNoView;
    private TextView phoneView;
    private TextView phone2View;
    private Spinner nationView;
    private Spinner sexView;
    private TextView birthdayView;
    private TextView addressView;
    private TextView unitView;

    /**
     * Each photo slot has an image view whose tag is read as a Bitmap at submit time, plus an
     * "add" view; clicks on either open the same picker.
     */
    private ImageView frontView;
    private View frontAddView;
    private ImageView backView;
    private View backAddView;
    private View personLayout;
    private ImageView personView;
    private View personAddView;

    private CheckBox agreeCheckBox;
    private View agreementView;

    /**
     * Both values come from shared preferences in onCreate and may be null when nothing was
     * stored.
     */
    private String user_name;
    private String identity_id;

    /**
     * Obtained and initialised in onCreate and released in onDestroy, so its lifetime matches this
     * activity.
     */
    HealthCardRequest request;

    private int selectTag = 0;
    private static final int SELECT_FRONT = 1;
    private static final int SELECT_BACK = 2;
    private static final int SELECT_PERSON = 4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBar();
        setContentView(R.layout.activity_health_card_request);

        // The stored account supplies the identity fields; a missing value shows as empty text and
        // later fails the empty-field check.
        identity_id = prefs.getString("identyId", null);
        user_name = prefs.getString("user_name", null);

        nameView = (TextView)findViewById(R.id.user_name);
        nameView.setText(user_name == null ? "" : user_name);
        nameView.setEnabled(false);

        idTypeView = (Spinner)findViewById(R.id.id_type);
        List<PubCodeItem> idCardTypeList = HealthCardUtil.getIdCardTypeList(mContext);
        // Position 0 is a prompt entry with an empty code, so leaving it selected makes the
        // id_type check fail at submit.
        idCardTypeList.add(0, new PubCodeItem("", "请选择证件类型"));
        initSpinnerSelectItem(idTypeView, idCardTypeList);
        // Position 1 is the first type returned by HealthCardUtil, because of the prompt inserted
        // at 0; the spinner is then locked.
        idTypeView.setSelection(1);
        idTypeView.setEnabled(false);

        identityNoView = (TextView)findViewById(R.id.identity_no);
        identityNoView.setText(identity_id == null ? "" : identity_id);
        identityNoView.setEnabled(false);

        phoneView = (TextView)findViewById(R.id.phone);
        phone2View = (TextView)findViewById(R.id.phone2);
        nationView = (Spinner)findViewById(R.id.nation);
        List<PubCodeItem> nationList = HealthCardUtil.getNationList(mContext);
        // As with ID type, the empty-code prompt at position 0 forces the user to choose a nation
        // before submitting.
        nationList.add(0, new PubCodeItem("", "请选择民族"));
        initSpinnerSelectItem(nationView, nationList);

        sexView = (Spinner)findViewById(R.id.sex);
        List<PubCodeItem> sexList = HealthCardUtil.getSexList(mContext);
        sexList.add(0, new PubCodeItem("", "请选择性别"));
        initSpinnerSelectItem(sexView, sexList);
        // Spinner positions are shifted by one for the prompt: code 1 selects position 2 and code
        // 2 selects position 3, and any other code leaves the prompt selected.
        int sex = DoctorUtil.getSexCodeFromIdCard(identity_id);
        if(sex == 1) {
            sexView.setSelection(2);
        }else if(sex == 2){
            sexView.setSelection(3);
        }

        birthdayView = (TextView)findViewById(R.id.birthday);
        // Uses the same yyyyMMdd pattern as the date picker opened from this view, so prefilled
        // and picked values have one format, eight digits with no separators.
        Date birthday = DoctorUtil.getBirthdayFromIdCard(identity_id);
        birthdayView.setText(birthday == null ? "" : DoctorUtil.formatDate("yyyyMMdd", birthday));
        birthdayView.setOnClickListener(this);

        addressView = (TextView)findViewById(R.id.address);
        unitView = (TextView)findViewById(R.id.unit);

        frontView = (ImageView)findViewById(R.id.health_card_card_front);
        frontView.setOnClickListener(this);
        frontAddView = findViewById(R.id.health_card_card_front_add);
        frontAddView.setOnClickListener(this);

        backView = (ImageView)findViewById(R.id.health_card_card_back);
        backView.setOnClickListener(this);
        backAddView = findViewById(R.id.health_card_card_back_add);
        backAddView.setOnClickListener(this);

        // For the portrait, the surrounding layout is clickable too, so a tap anywhere in that
        // area opens the picker.
        personLayout = findViewById(R.id.health_card_card_person_layout);
        personLayout.setOnClickListener(this);
        personView = (ImageView)findViewById(R.id.health_card_card_person);
        personView.setOnClickListener(this);
        personAddView = findViewById(R.id.health_card_card_person_add);
        personAddView.setOnClickListener(this);

        agreeCheckBox = (CheckBox)findViewById(R.id.agree);
        agreementView = findViewById(R.id.agreement);
        agreementView.setOnClickListener(this);

        btnSubmit = (Button)findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        // Must run after the views are bound; the request object is used only on submit.
        request = HealthCardRequest.getInstance(this);
        request.init();
    }

    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        //加载标题栏布局内容
        View mTitleView = getLayoutInflater().inflate(R.layout.layout_title_back_bar , null);
        // The custom title view is stretched to fill the whole action bar, replacing the default
        // title, which is hidden above.
        actionBar.setCustomView(mTitleView , new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT , ActionBar.LayoutParams.MATCH_PARENT));

        // The action bar's parent is cast to Toolbar and its content insets are zeroed, so the
        // custom title starts at the left edge instead of after the default inset.
        Toolbar parent =(Toolbar)mTitleView.getParent();
        parent.setContentInsetsAbsolute(0 , 0);

        TextView titleView = (TextView)mTitleView.findViewById(R.id.title_text);
        titleView.setText("办卡申请");
    }

    /**
     * "取消"或"返回"按钮响应事件
     * @param view
     */
    public void onCancelEvent(View view){
        // Passing 0 and 0 disables the closing animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the instance obtained in onCreate; it must come after super.onDestroy has run.
        request.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.birthday:
                showDatePicker(birthdayView, "请选择出生日期", "yyyyMMdd");
                break;
            case R.id.health_card_card_front:
            case R.id.health_card_card_front_add:
                selectTag = SELECT_FRONT;
                // Front and back photos go through showNoShearingFile with the target image view,
                // while the portrait uses showSelectFile with the arguments 600 and 400 as given.
                showNoShearingFile(getCurrentFocus(), frontView);
                break;
            case R.id.health_card_card_back:
            case R.id.health_card_card_back_add:
                selectTag = SELECT_BACK;
                showNoShearingFile(getCurrentFocus(), backView);
                break;
            case R.id.health_card_card_person:
            case R.id.health_card_card_person_add:
            case R.id.health_card_card_person_layout:
                selectTag = SELECT_PERSON;
                showSelectFile(getCurrentFocus(), personView, 600, 400);
                break;
            case R.id.btn_submit:
                requestHealthCard();
                break;
            case R.id.agreement:
                Intent intent = new Intent(mContext, SimpleWebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "file:///android_asset/health_card_protocol.html");
                // Setting the package keeps the intent inside this app when it opens the bundled
                // agreement page.
                intent.setPackage(getPackageName());
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Refuses to continue until the agreement box is ticked, then builds the payload and sends it;
     * payload builders return null after showing their own toast, and the request is dropped in
     * that case.
     */
    private void requestHealthCard(){
        if(!agreeCheckBox.isChecked()){
            Toast.makeText(mContext, "未同意办卡协议，无法注册健康卡！", Toast.LENGTH_LONG).show();
            return;
        }

        final int style = 0;

        switch (style){
            case 0:     // WEB方式请求
                // The service takes two arguments: arg0 is the header from HealthCardUtil and arg1
                // is the XML request body.
                final List<WebServiceUtil.Param> params = new ArrayList<>(2);
                params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getRegisterPersonHeader()));
                String content = getRegisterPersonContentWEB();
                // An empty result means a field failed validation and a toast was already shown,
                // so nothing is sent.
                if(TextUtils.isEmpty(content)) return;
                params.add(new WebServiceUtil.Param("arg1", content));

                HealthCardUtil.callWebService(this, params, new HttpRequestCallBack() {
                    @Override
                    public void beforeRequest() {
                    }

                    @Override
                    public boolean afterRequest() {
                        return false;
                    }

                    @Override
                    public void error(Object error) {
                        // A null error is ignored, and so is any error that is neither a String
                        // nor a Throwable; otherwise its text goes to the error handler.
                        if(error == null) return;
                        if(error instanceof String){
                            showErrorMessage((String)error);
                        }else if(error instanceof Throwable){
                            showErrorMessage(((Throwable)error).getMessage());
                        }
                    }

                    @Override
                    public void onReturnString(String returnString) {
                        try {
                            Log.e("requestHealthCard", "returnString:" + returnString);
                            // Parses the XML reply, passing "ehc_cardinfo" to the parser; result
                            // and desc drive the outcome below.
                            HealthCardResult result = new HealthCardResult<>(HealthCardResult.XmlParser.class, returnString, "ehc_cardinfo");
                            // Success is a case-insensitive match on "success"; the server's desc
                            // is shown when present, else a default message, and the screen
                            // closes.
                            if(result.result != null && result.result.equalsIgnoreCase("success")){
                                Toast.makeText(mContext, result.desc == null ? "注册成功" : result.desc, Toast.LENGTH_LONG).show();
                                finish();
                            }else {
                                Toast.makeText(mContext, result.desc == null ? "注册失败" : result.desc, Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception ex){
                            // Any exception during parsing or display goes through error(), so the
                            // user sees a generic parse-failure message.
                            error("后台数据解析异常！");
                        }
                    }

                    private void showErrorMessage(String msg){
                        // Errors go to errorHandler as message code 1 instead of being toasted
                        // directly.
                        errorHandler.obtainMessage(1,
                                msg).sendToTarget();
                    }
                });

                break;
            case 1:     // 本地方式请求
                loadDialog.show();
                final JsonObject jContent = getRegisterPersonContent();
                if(jContent == null) return;
                final JsonObject baseParam = HealthCardUtil.getBaseParam("register");
                baseParam.addProperty("biz_content", jContent.toString());

                request.request(baseParam.toString(), new HttpRequestCallBack() {
                    @Override
                    public void beforeRequest() {
                        LogUtil.e("request", "baseParam:" + baseParam);
                    }

                    @Override
                    public boolean afterRequest() {
                        loadDialog.dismiss();
                        LogUtil.e("request", "request finish");
                        return false;
                    }

                    @Override
                    public void error(Object error) {
                        if(error == null) return;
                        if(error instanceof String){
                            showErrorMessage((String)error);
                        }else if(error instanceof Throwable){
                            showErrorMessage(((Throwable)error).getMessage());
                        }
                    }

                    @Override
                    public void onReturnString(String returnString) {
                        LogUtil.e("requestInterface", "result:" + returnString);
                        try {
                            LogUtil.e("getHealthCardStatus", "result:"+returnString);
                            HealthCardResultNew<String> hcrn = gson.fromJson(returnString, new TypeToken<HealthCardResultNew<String>>(){}.getType());
                            if(hcrn.code != null && hcrn.code.equalsIgnoreCase("1")){
                                Toast.makeText(mContext, hcrn.message == null ? "注册成功" : hcrn.message, Toast.LENGTH_LONG).show();
                                finish();
                            }else {
                                Toast.makeText(mContext, hcrn.message == null ? "注册失败" : hcrn.message, Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception ex){
                            error("后台数据解析异常！");
                        }
                    }

                    private void showErrorMessage(String msg){
                        errorHandler.obtainMessage(1,
                                msg).sendToTarget();
                    }
                });

                break;
        }
    }

    /**
     * Builds the JSON registration body, checking each value in order and returning null at the
     * first empty one, so only one toast ever appears.
     */
    private JsonObject getRegisterPersonContent(){
        JsonObject jContent = new JsonObject();

        String name = nameView.getText().toString();
        if(!checkEmptyAndAppend(jContent, "name", name, "姓名不能为空！")){
            return null;
        }

        String cellphone = phoneView.getText().toString();
        if(!checkEmptyAndAppend(jContent, "cellphone", cellphone, "联系电话不能为空！")){
            return null;
        }

        String telephone = phone2View.getText().toString();
        if(!checkEmptyAndAppend(jContent, "telephone", telephone, "手机号码不能为空！")){
            return null;
        }

        PubCodeItem idTypeItem = (PubCodeItem)idTypeView.getSelectedItem();
        String id_type = idTypeItem==null?"":idTypeItem.code;
        if(!checkEmptyAndAppend(jContent, "id_type", id_type, "证件类型不能为空！")){
            return null;
        }

        String id_no = identityNoView.getText().toString();
        if(!checkEmptyAndAppend(jContent, "id_number", id_no, "证件号码不能为空！")){
            return null;
        }
        // The ID number is checked and stored under both id_number and id_card.
        if(!checkEmptyAndAppend(jContent, "id_card", id_no, "证件号码不能为空！")){
            return null;
        }

        PubCodeItem nationItem = (PubCodeItem)nationView.getSelectedItem();
        String nation = nationItem==null?"":nationItem.code;
        if(!checkEmptyAndAppend(jContent, "nation", nation, "民族不能为空！")){
            return null;
        }

        PubCodeItem sexItem = (PubCodeItem)sexView.getSelectedItem();
        String gender = sexItem==null?"":sexItem.code;
        if(!checkEmptyAndAppend(jContent, "sex", gender, "性别不能为空！")){
            return null;
        }

        String birthday = birthdayView.getText().toString();
        if(!checkEmptyAndAppend(jContent, "birthday", birthday, "出生日期不能为空！")){
            return null;
        }

        String address = addressView.getText().toString();
        if(!checkEmptyAndAppend(jContent, "address", address, "户籍地址不能为空！")){
            return null;
        }

        String org_name = unitView.getText().toString();
        if(!checkEmptyAndAppend(jContent, "unit", org_name, "单位不能为空！")){
            return null;
        }

        String front = getHealthCardPhotoBase64(frontView.getTag());
        if(!checkEmptyAndAppend(jContent, "photo_front", front, "身份证正面不能为空！")){
            return null;
        }
        String back = getHealthCardPhotoBase64(backView.getTag());
        if(!checkEmptyAndAppend(jContent, "photo_reverse", back, "身份证背面不能为空！")){
            return null;
        }
        String person = getHealthCardPhotoBase64(personView.getTag());
        if(!checkEmptyAndAppend(jContent, "photo_face", person, "本人照片不能为空！")){
            return null;
        }

        // A random UUID gives each submission its own registration number.
        jContent.addProperty("register_no", UUID.randomUUID().toString());
        jContent.addProperty("register_time", "");
        jContent.addProperty("apply_type", "1");

        // addProperty replaces an existing member, so these lines overwrite the keys set during
        // validation and add gender and id_no beside sex and id_number.
        jContent.addProperty("id_type", id_type);
        jContent.addProperty("id_no", id_no);
        jContent.addProperty("name", name);
        jContent.addProperty("gender", gender);
        jContent.addProperty("birthday", birthday);
        jContent.addProperty("cellphone", cellphone);
        jContent.addProperty("telephone", telephone);
        jContent.addProperty("address", address);
        jContent.addProperty("unit", org_name);
        jContent.addProperty("id_card", identity_id);
        jContent.addProperty("nation", nation);

        jContent.addProperty("photo_front", front);
        jContent.addProperty("photo_reverse", back);
        jContent.addProperty("photo_face", person);

        return jContent;
    }

    /**
     * Builds the XML body as one element per field inside a request element, returning null at the
     * first empty value. Name, phones, ID number, nation and birthday pass through
     * HealthCardUtil.encrypt before the check, so the check sees the encrypted text.
     */
    private String getRegisterPersonContentWEB(){
        StringBuilder content = new StringBuilder();
        content.append("<request>");

        String name = nameView.getText().toString();
        if(!checkEmptyAndAppendWEB(content, "name", HealthCardUtil.encrypt(name), "姓名不能为空！")){
            return null;
        }

        String cellphone = phoneView.getText().toString();
        if(!checkEmptyAndAppendWEB(content, "cellphone", HealthCardUtil.encrypt(cellphone), "联系电话不能为空！")){
            return null;
        }

        String telephone = phone2View.getText().toString();
        if(!checkEmptyAndAppendWEB(content, "telephone", HealthCardUtil.encrypt(telephone), "手机号码不能为空！")){
            return null;
        }

        PubCodeItem idTypeItem = (PubCodeItem)idTypeView.getSelectedItem();
        String id_type = idTypeItem==null?"":idTypeItem.code;
        // ID type and sex codes are written without encryption.
        if(!checkEmptyAndAppendWEB(content, "id_type", id_type, "证件类型不能为空！")){
            return null;
        }

        String id_no = identityNoView.getText().toString();
        // Encrypted once, and that one value is written as both id_number and id_card.
        id_no = HealthCardUtil.encrypt(id_no);
        if(!checkEmptyAndAppendWEB(content, "id_number", id_no, "证件号码不能为空！")){
            return null;
        }
        if(!checkEmptyAndAppendWEB(content, "id_card", id_no, "证件号码不能为空！")){
            return null;
        }

        PubCodeItem nationItem = (PubCodeItem)nationView.getSelectedItem();
        String nation = HealthCardUtil.encrypt(nationItem==null?"":nationItem.code);
        if(!checkEmptyAndAppendWEB(content, "nation", nation, "民族不能为空！")){
            return null;
        }

        PubCodeItem sexItem = (PubCodeItem)sexView.getSelectedItem();
        String gender = sexItem==null?"":sexItem.code;
        if(!checkEmptyAndAppendWEB(content, "sex", gender, "性别不能为空！")){
            return null;
        }

        String birthday = HealthCardUtil.encrypt(birthdayView.getText().toString());
        if(!checkEmptyAndAppendWEB(content, "birthday", birthday, "出生日期不能为空！")){
            return null;
        }

        String address = addressView.getText().toString();
        // Address and unit are free text, so they are HTML-escaped before being placed in the XML;
        // the element writer does no escaping of its own.
        if(!checkEmptyAndAppendWEB(content, "address", TextUtils.htmlEncode(address), "户籍地址不能为空！")){
            return null;
        }

        String org_name = unitView.getText().toString();
        if(!checkEmptyAndAppendWEB(content, "unit", TextUtils.htmlEncode(org_name), "单位不能为空！")){
            return null;
        }

        String front = getHealthCardPhotoBase64(frontView.getTag());
        if(!checkEmptyAndAppendWEB(content, "photo_front", front, "身份证正面不能为空！")){
            return null;
        }
        String back = getHealthCardPhotoBase64(backView.getTag());
        if(!checkEmptyAndAppendWEB(content, "photo_reverse", back, "身份证背面不能为空！")){
            return null;
        }
        String person = getHealthCardPhotoBase64(personView.getTag());
        if(!checkEmptyAndAppendWEB(content, "photo_face", person, "本人照片不能为空！")){
            return null;
        }

        // Reached only when every field passed its check, so the closing tag is never added to a
        // partial body.
        content.append("</request>");

        return content.toString();
    }

    /**
     * Returns "" when the tag is null or not a Bitmap, such as when no photo was picked, which
     * makes the photo field fail validation.
     */
    private String getHealthCardPhotoBase64(Object obj){
        String result = "";
        if(obj != null && obj instanceof Bitmap){
            result = ImageUtil.bitmapToBase64(getHealthCardPhoto((Bitmap)obj));
        }
        return result;
    }

    /**
     * Downscales a photo whose size is larger than 640x480 pixels at its own byte depth; smaller
     * photos are returned unchanged.
     */
    private Bitmap getHealthCardPhoto(Bitmap src){
        if(src == null){
            return null;
        }
        long bytes = ImageUtil.getBitmapSize(src);
        int width = src.getWidth();
        // Bytes per pixel is estimated from the row length; for example, a 1280-wide ARGB_8888
        // bitmap has 5120 row bytes, giving 4 and a limit of 1,228,800.
        int bytesPerPixel = (src.getRowBytes() / width);
        // Clamped to at least 1, so the limit can never be zero.
        bytesPerPixel = bytesPerPixel >= 1 ? bytesPerPixel : 1;
        long maxLen = 640L * 480L * bytesPerPixel;
        if(bytes > maxLen){
            // The target size is computed for a budget of 307,200 pixels, which is 640 by 480.
            Size size = ImageUtil.getMaxSize(src, 640L * 480L);
            src = ImageUtil.zoomBitmap(src, size.getWidth(), size.getHeight());
        }
        return src;
    }

    /**
     * Rejects null or whitespace-only values with the given prompt as a long toast; otherwise
     * stores the value under key and returns true.
     */
    private boolean checkEmptyAndAppend(JsonObject jContent, String key, String content, String prompt){
        if (content == null || content.trim().length() == 0) {
            Toast.makeText(mContext, prompt == null ? "" : prompt, Toast.LENGTH_LONG).show();
            return false;
        }
        jContent.addProperty(key, content);
        return true;
    }

    /**
     * Same empty check as the JSON version, but it appends <key>content</key> to the builder;
     * nothing is appended when the check fails.
     */
    private boolean checkEmptyAndAppendWEB(StringBuilder result, String key, String content, String prompt){
        if (content == null || content.trim().length() == 0) {
            Toast.makeText(mContext, prompt == null ? "" : prompt, Toast.LENGTH_LONG).show();
            return false;
        }
        // The content is written verbatim, so callers must escape or encode any text that may
        // contain markup characters.
        result.append("<");
        result.append(key);
        result.append(">");
        result.append(content);
        result.append("</");
        result.append(key);
        result.append(">");
        return true;
    }
}
