/*
 * Form for adding one child's details to a birth registration: a name, an optional identity
 * number, and sex and health status chosen from lists fetched from a proxy server. Each picker
 * stores the chosen item's display name as the TextView text and its code as the view tag.
 * validate reads those tags to decide whether a choice was made. onCheckSave saves the values as a
 * string map through DoctorUtil.saveChildHashMap and returns to the caller. Both loaders use the
 * same request shape and the nested classes that Gson fills from the reply.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.OptionsPicker;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 出生登记添加
 */
public class BirthRegisterAddChildActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private int _COLOR_BACKGROUND; // 文本背景色
    /**
     * Applied to a picker field only once a value has been chosen for it.
     */
    private int _COLOR_DISPLAY; // 文本显示色

    private EditText name_text;
    private EditText identity_text;
    private TextView sex_text;
    private TextView healthy_text;

    /**
     * Hides Activity.RESULT_OK, so onCheckSave reports result code 1 instead of the platform
     * value. A caller must compare the result against 1.
     */
    private final static int RESULT_OK = 1;


    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_register_add);
        initActionBar();
        initPageView(); // 初始化页面

    }

    /**
     * 初始化 actionBar
     */
    private void initActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater      = getLayoutInflater();
        View           viewActionBar = inflater.inflate(R.layout.layout_title_back_text, null);

        ab.setCustomView(viewActionBar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        ((Toolbar) viewActionBar.getParent()).setContentInsetsAbsolute(0, 0);

        TextView title_text = (TextView) viewActionBar.findViewById(R.id.title_text);
        title_text.setText("添加子女信息");
    }

    /**
     * Finishes without calling setResult, so the caller receives the default cancelled code.
     */
    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }


    /**
     * 初始化页面
     */
    private void initPageView() {
        _COLOR_BACKGROUND = getResources().getColor(R.color.agreement_color);
        _COLOR_DISPLAY = getResources().getColor(R.color.topic_text_color);


        name_text = (EditText) findViewById(R.id.name_text);
        identity_text = (EditText) findViewById(R.id.identity_text);
        sex_text = (TextView) findViewById(R.id.sex_text);
        sex_text.setOnClickListener(this);
        healthy_text = (TextView) findViewById(R.id.healthy_text);
        healthy_text.setOnClickListener(this);
    }

    /**
     * Each tap fetches its list from the server again; nothing is cached between taps.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sex_text: { // 性别选择

                loadSelectSex();

                break;
            }
            case R.id.healthy_text: { // 健康状况

                loadSelectHealth();
                break;
            }

        }
    }

    /**
     * 点击保存事件
     */
    public void onCheckSave(View v) {
        // validate has already made sure both tags are non-null, so the toString calls on them
        // cannot fail here.
        if (validate()) {
            String name = name_text.getText().toString();
            String sex = sex_text.getTag().toString();
            String sexText = sex_text.getText().toString();
            String identity = identity_text.getText().toString();
            String health = healthy_text.getTag().toString();

            // Keys sex and health hold the codes taken from the tags, and sexText keeps the shown
            // label. Health has no label entry.
            ArrayMap<String, String> hashMap = new ArrayMap<>();

            hashMap.put("name", name);
            hashMap.put("sex", sex);
            hashMap.put("sexText", sexText);
            hashMap.put("identity", identity);
            hashMap.put("health", health);

            DoctorUtil.saveChildHashMap(this, hashMap);
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * 校验
     */
    private boolean validate() {
        // Checks the fields in screen order and stops with a toast at the first failure: name, sex
        // code, identity number if one was given, then health code.
        String nameText = name_text.getText().toString();

        if (TextUtils.isEmpty(nameText)) {
            ToastUtils.showShort(this, "姓名不能为空");
            return false;
        }

        String sexCode;
        // A missing tag means no sex has been picked yet. It is turned into an empty string so a
        // single isEmpty check covers both cases.
        sexCode = sex_text.getTag()==null?"":sex_text.getTag().toString();
        if (TextUtils.isEmpty(sexCode)) {
            ToastUtils.showShort(this, "性别不能为空");
            return false;
        }

        String identityText = identity_text.getText().toString();
        // An empty identity number is allowed. A non-empty one passes if any one of the three
        // format checks accepts it.
        if (!TextUtils.isEmpty(identityText)) {


            if (!LoginActivity.validate18Idcard(identityText) && !DoctorUtil.checkHongKongIDCard(identityText) && !DoctorUtil.checkTempCard(identityText)) {
                ToastUtils.showShort(this, "请输入正确的身份证号码");
                return false;
            }

        }

        String healthCode = healthy_text.getTag()==null?"":healthy_text.getTag().toString();
        if (TextUtils.isEmpty(healthCode)) {
            ToastUtils.showShort(this, "健康状况不能为空");
            return false;
        }

        return true;
    }

    /**
     * 加载选择性别数据
     */
    private void loadSelectSex() {

        // Shows the loading dialog, sends request no 0101 with code sex and an empty parentId, and
        // builds a picker from the items that come back.
        loadDialog.show();

        JsonObject jsonParam = DoctorUtil.getHttpBirthJsonParam();
        jsonParam.addProperty("no", "0101");

        JsonObject data = new JsonObject();
        data.addProperty("code", "sex");
        data.addProperty("parentId", "");
        jsonParam.add("data", data);

        // Ion posts the JSON as the request body with a 30-second timeout (30 * 1000 ms); the
        // callback receives the raw response stream.
        Ion.with(this).load("http://www.health-portal.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30 * 1000)
                .setStringBody(jsonParam.toString())
                .asInputStream().setCallback(new FutureCallback<InputStream>() {

            @Override public void onCompleted(Exception e, InputStream result) {
                // The loading dialog is closed before anything else, so every exit path below
                // leaves no spinner. That includes a network error, which returns without any
                // message.
                loadDialog.dismiss();
                if(e!=null){
                    return;
                }
                try {
                    String             str  = DoctorUtil.streamToString(result);
                    Gson               gson = new Gson();
                    // The body is parsed twice: first into Result only to read code, then, when
                    // code is "000", into SuccessResult to get the payload.
                    Result results = gson.fromJson(str, new TypeToken<Result>() {
                    }.getType());
                    if(results==null){
                        ToastUtils.showShort(mContext,"请求异常");
                    }else{
                        if("000".equals(results.code)){
                            SuccessResult sResult  = gson.fromJson(str, new TypeToken<SuccessResult>() {
                            }.getType());
                            if(sResult!=null){
                                if(   sResult.payLoad!=null){
                                    PayLoad   data           = sResult.payLoad;
                                    ArrayList<InterfaceValue> values = data.data;

                                    // Null items are skipped while the list of names shown in the
                                    // picker is built.
                                    ArrayList<String> sexs = new ArrayList<>();
                                    for (InterfaceValue element:values) {
                                        if(element==null){
                                            continue;
                                        }
                                        sexs.add(element.name);
                                    }
                                    OptionsPicker mOption = new OptionsPicker(BirthRegisterAddChildActivity.this, "未知性别", sexs, new OptionsPicker.OnPickerOptionsClickListener() {
                                        @Override
                                        public void onOptionsSelect(int options1, int option2, int options3, View view) {

                                            // The picked item's name becomes the visible text, and
                                            // its code becomes the tag that validate and
                                            // onCheckSave read.
                                            sex_text.setTextColor(_COLOR_DISPLAY);
                                            sex_text.setText(values.get(options1).name);
                                            sex_text.setTag(values.get(options1).code);
                                        }
                                    });
                                    mOption.show();

                                }else{
                                    ToastUtils.showShort(mContext,"数据无效");
                                }
                            }

                        }else{
                            ToastUtils.showShort(mContext,"接口调用错误");
                            System.out.print(str);
                        }

                    }
                } catch (IOException e1) {
                }


            }
        });
    }

    /**
     * 加载选择是否健康状况
     */
    private void loadSelectHealth() {

        // Same flow as loadSelectSex, but with code health, and the choice fills healthy_text.
        loadDialog.show();
        JsonObject jsonParam = DoctorUtil.getHttpBirthJsonParam();
        jsonParam.addProperty("no", "0101");

        JsonObject data = new JsonObject();
        data.addProperty("code", "health");
        data.addProperty("parentId", "");
        jsonParam.add("data", data);

        Ion.with(this).load("http://www.health-portal.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30 * 1000)
                .setStringBody(jsonParam.toString())
                .asInputStream().setCallback(new FutureCallback<InputStream>() {

            @Override public void onCompleted(Exception e, InputStream result) {
                loadDialog.dismiss();
                if(e!=null){
                    return;
                }
                try {
                    String             str  = DoctorUtil.streamToString(result);
                    Gson               gson = new Gson();
                    Result results = gson.fromJson(str, new TypeToken<Result>() {
                    }.getType());
                    if(results==null){
                        ToastUtils.showShort(mContext,"请求异常");
                    }else{
                        if("000".equals(results.code)){
                            SuccessResult sResult  = gson.fromJson(str, new TypeToken<SuccessResult>() {
                            }.getType());
                            if(sResult!=null){
                                if(   sResult.payLoad!=null){
                                    PayLoad   data           = sResult.payLoad;
                                    ArrayList<InterfaceValue> values = data.data;

                                    ArrayList<String> healthNames = new ArrayList<>();
                                    for (InterfaceValue element:values) {
                                        if(element==null){
                                            continue;
                                        }
                                        healthNames.add(element.name);
                                    }
                                    OptionsPicker mOption = new OptionsPicker(BirthRegisterAddChildActivity.this, "未知性别", healthNames, new OptionsPicker.OnPickerOptionsClickListener() {
                                        @Override
                                        public void onOptionsSelect(int options1, int option2, int options3, View view) {

                                            healthy_text.setTextColor(_COLOR_DISPLAY);
                                            healthy_text.setText(values.get(options1).name);
                                            healthy_text.setTag(values.get(options1).code);
                                        }
                                    });
                                    mOption.show();

                                }else{
                                    ToastUtils.showShort(mContext,"数据无效");
                                }
                            }

                        }else{
                            ToastUtils.showShort(mContext,"接口调用错误");
                            System.out.print(str);
                        }

                    }
                } catch (IOException e1) {
                }


            }
        });
    }
    /**
     * Gson fills these fields by name from the reply. Only code is read, and it is compared with
     * "000".
     */
    class Result {
        String code;
        String mesg;
    }
    /**
     * The payload sits under the JSON key payLoad, which matches this field's name.
     */
    class SuccessResult{
        String code;
        String mesg;
        PayLoad payLoad; // 业务数据

    }
    /**
     * data holds the items the user can pick from.
     */
    class PayLoad{
        String code;
       ArrayList<InterfaceValue> data;
    }
    /**
     * This activity uses only name, shown in the picker, and code, stored as the view tag.
     */
    class InterfaceValue{
        String guid;
        String code;
        String parentid;
        String name;
        String fullname;
        String addresscode;
        String unitlevel;
        String unitname;
    }
}
