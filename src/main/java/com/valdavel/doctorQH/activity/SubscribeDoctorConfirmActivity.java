/*
 * Shows a confirmation screen for booking one doctor's slot, filled from values earlier screens
 * left in shared preferences plus the patient passed in the intent, and turns it into an order
 * followed by payment. On creation it asks S_02015 for the patient's deduction and free items,
 * which freeCallback turns into the shown net amount and realPayFee; for one hospital code it also
 * preselects a treatment card through S_07020. The user can switch patient through a popup fed by
 * S_03010, pick a card in MedicalCardActivity and pick a payment method from S_00013.
 * onConfirmEvent enforces the order card, then payment method, then the T_01011 order, whose
 * number goes to PayOrderHelper. Every finished payment leaves through gotoNext.
 */
package com.valdavel.doctorQH.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.CallBack;
import com.valdavel.doctorQH.model.Callback2;
import com.valdavel.doctorQH.model.FamilyInfo;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.model.pay.PayModelBean;
import com.valdavel.doctorQH.model.pay.TreatOrderInfo;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.LogUtil;
import com.valdavel.doctorQH.util.PayOrderHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class SubscribeDoctorConfirmActivity extends BaseAppCompatActivity {
    private SharedPreferences prefs;
    private String token;
    private String hos_code;
    private String hos_name;
    private String doctor_code;
    private String doctor_name;
    private String dept_name;
    private String dept_code;
    private String treat_time;
    /**
     * Starts below zero so the "> 0" checks treat it as no deduction; onCreate overwrites it from
     * the intent, requestSocialSecurityInfo clears it to null while a request is pending, and
     * freeCallback sets the parsed server value, which may itself be null.
     */
    public Double ss_pay = -110.0;
    private String area_name;
    /**
     * Identity of the patient being booked; it changes when another person is chosen in the popup
     * and is sent with every request that concerns the patient.
     */
    public String identy_id;
    public int treat_num;
    public float treat_fee;
    private String user_name;
    private String treatPosition;
    /**
     * Always the logged-in user's identity from preferences, kept apart from identy_id so family
     * members can be booked on the user's behalf and the family list is always the user's own.
     */
    public String agent_identy_id;

    public String treat_date;
    public String treat_bc;
    public String treat_bc_name;
    public String treat_time_show;

    public String phone;

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Amount handed to PayOrderHelper: treat_fee minus free items and deduction once freeCallback
     * has run, otherwise plain treat_fee. Example: fee 50, deduction 20, free items 5 and 3 give
     * 22.
     */
    public double realPayFee;

    private Gson gson;

    private View shebaoLayout;
    private TextView doctor_shebao_fee;

    private View free_remark_layout;
    private TextView free_remark;

    private View free_item_layout;
    private TextView free_item;


    private TextView doctor_confirm_hospital_area;
    private TextView doctor_confirm_hospital;
    private TextView doctor_confirm_free;
    private TextView doctor_confirm_patient;
    private TextView doctor_confirm_paytype;
    private TextView doctor_confirm_card;
    private TextView doctor_confirm_department;

    private TextView doctor_confirm_position;
    private View doctor_confirm_position_layout;

    private TextView doctor_confirm_doctor;
    private TextView doctor_confirm_time;
    private TextView doctor_confirm_time_bucket;
    private TextView doctor_confirm_num;

    /**
     * Family members from S_03010, in the same order as popup menu ids 1..n; filled only once,
     * when the popup is first built.
     */
    private ArrayList<FamilyInfo> familyInfos;
    /**
     * Created on the first patient tap and reused afterwards, so the family list is fetched once
     * per screen.
     */
    private PopupMenu popup;
    /**
     * pay_code of the chosen PayModelBean; null until a payment method is picked.
     */
    private String pay_mode;
    private String order_number;

    /**
     * Chosen payment method; onConfirmEvent refuses to create an order while it is null.
     */
    private PayModelBean bean;
    private PayOrderHelper payOrderHelper;
    private SweetAlertDialog loadDialog;

    /**
     * Card type and number sent with the order; set by the card picker result or by
     * queryAndSelectDefaultTreatCard, and an empty number means no card is chosen yet.
     */
    private String treatCardTypeCode;
    private String treatCardNo;
    /**
     * -1 means the card list has not been queried yet; onConfirmEvent uses this value to decide
     * between querying, opening the card picker or ordering without a card.
     */
    private int treatCardCount = -1;

    /**
     * Reads the booking details stored in preferences and the patient chosen in the intent, fills
     * the views, hides optional rows, then starts the deduction request and the default-card
     * lookup for the current patient.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_doctor_confirm);

        initActionBar();

        gson = new Gson();

        familyInfos = new ArrayList<>();
        loadDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // One non-cancelable progress dialog is shared by all requests; each request sets its
        // title before showing it and dismisses it in afterRequest.
        loadDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadDialog.setCancelable(false);


        // All booking details share one private preferences file; the token and the user's own
        // name and identity come from it too.
        prefs = getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        hos_code = prefs.getString("hospital_code", null);
        doctor_code = prefs.getString("doctor_code", null);
        treat_date = prefs.getString("treat_date", null);
        doctor_name = prefs.getString("doctor_name", null);

        hos_name = prefs.getString("hospital_name", null);
        dept_name = prefs.getString("department_name", null);
        dept_code = prefs.getString("department_code", null);
        treat_time = prefs.getString("treat_time", null);
        treat_time_show = prefs.getString("treat_time_show", null);
        treat_num = prefs.getInt("treat_num", 1);
        treat_fee = prefs.getFloat("treat_free", 0);
        // Until the deduction reply arrives the full fee is what would be paid.
        realPayFee = treat_fee;
        treatPosition = prefs.getString("position", null);
        area_name = prefs.getString("area_name", null);

        // A missing extra leaves the negative default, so no deduction is sent with an order
        // unless the server later reports one.
        ss_pay = getIntent().getDoubleExtra("ss_pay", -110);
        user_name = getIntent().getStringExtra("checked_user_name");
        // Without a patient chosen on the previous screen, the booking is for the logged-in user.
        if(TextUtils.isEmpty(user_name)){
            user_name = prefs.getString("user_name", null);
        }
        treat_bc = prefs.getString("treat_bc", null);
        treat_bc_name = prefs.getString("treat_bc_name", null);
        identy_id = getIntent().getStringExtra("checked_identy_id");
        if(TextUtils.isEmpty(identy_id)) {
            identy_id = prefs.getString("identyId", null);
        }
        agent_identy_id = prefs.getString("identyId", null);

        phone = prefs.getString("user_phone", null);

        doctor_confirm_hospital = (TextView) findViewById(R.id.doctor_confirm_hospital);
        doctor_confirm_hospital.setText(hos_name);
        doctor_confirm_hospital_area = (TextView) findViewById(R.id.doctor_confirm_hospital_area);
        // The area row is hidden rather than left blank when no area is stored.
        if(TextUtils.isEmpty(area_name)){
            doctor_confirm_hospital_area.setText("");
            doctor_confirm_hospital_area.setVisibility(View.GONE);
            
        }else
        {
            doctor_confirm_hospital_area.setText(area_name);
            doctor_confirm_hospital_area.setVisibility(View.VISIBLE);
        }
        doctor_confirm_department = (TextView) findViewById(R.id.doctor_confirm_department);
        doctor_confirm_department.setText(dept_name);
        doctor_confirm_doctor = (TextView) findViewById(R.id.doctor_confirm_doctor);
        doctor_confirm_doctor.setText(doctor_name);
        doctor_confirm_position_layout = findViewById(R.id.doctor_confirm_position_layout);
        this.doctor_confirm_position = (TextView) findViewById(R.id.doctor_confirm_position);
        // A blank or whitespace-only position hides the whole row.
        if(this.treatPosition == null || this.treatPosition.trim().equals("")){
            doctor_confirm_position_layout.setVisibility(View.GONE);
        }else{
            doctor_confirm_position_layout.setVisibility(View.VISIBLE);
            //如果是等于null，就赋空，不是null，就赋原来的值
            this.doctor_confirm_position.setText(this.treatPosition == null ? "" : this.treatPosition);
        }

        doctor_confirm_time = (TextView) findViewById(R.id.doctor_confirm_time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String[] weekdays = getResources().getStringArray(R.array.weekdays);
        try{
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(treat_date));
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week - 1 indexes
            // R.array.weekdays from 0; a Monday gives 2 and picks entry 1.
            int week = c.get(Calendar.DAY_OF_WEEK);
            doctor_confirm_time.setText(weekdays[week - 1] + "\t" + treat_date);
        }catch(ParseException e){
            // A date that does not parse as yyyy-MM-dd is shown as stored, without a weekday.
            doctor_confirm_time.setText(treat_date);
        }
        doctor_confirm_time_bucket = (TextView) findViewById(R.id.doctor_confirm_time_bucket);
        // treat_time_show is preferred when present; otherwise the raw treat_time follows the
        // shift name.
        doctor_confirm_time_bucket.setText(treat_bc_name + "  " + (TextUtils.isEmpty(treat_time_show)?treat_time:treat_time_show));
        doctor_confirm_num = (TextView) findViewById(R.id.doctor_confirm_num);
        doctor_confirm_num.setText(treat_num + "号");
        doctor_confirm_patient = (TextView) findViewById(R.id.doctor_confirm_patient);
        doctor_confirm_patient.setText(String.format("就诊人:%s", user_name));
        doctor_confirm_paytype = (TextView) findViewById(R.id.doctor_confirm_paytype);
        // No payment method is chosen yet, so icon and label start empty; onSelectPay fills both.
        doctor_confirm_paytype.setCompoundDrawables(null, null, null, null);
        doctor_confirm_paytype.setText(null);
        doctor_confirm_card = (TextView) findViewById(R.id.doctor_confirm_card);


        doctor_confirm_free = (TextView) findViewById(R.id.doctor_confirm_free);
        doctor_confirm_free.setText(treat_fee + " 元");


        // The deduction, free-item and remark rows start hidden and are shown only by freeCallback
        // when the server reply has content for them.
        shebaoLayout = findViewById(R.id.shebao_layout);
        doctor_shebao_fee = (TextView) findViewById(R.id.doctor_shebao_fee);
        shebaoLayout.setVisibility(View.GONE);


        free_remark_layout = findViewById(R.id.free_remark_layout);
        free_remark = (TextView) findViewById(R.id.free_remark);
        free_remark_layout.setVisibility(View.GONE);


        free_item_layout = findViewById(R.id.free_item_layout);
        free_item = (TextView) findViewById(R.id.free_item);
        free_item_layout.setVisibility(View.GONE);

        // Both calls depend on identy_id and are repeated whenever another patient is selected.
        requestSocialSecurityInfo(this.freeCallback);

        queryAndSelectDefaultTreatCard();
    }

    /**
     * Replaces the default title with the custom back bar layout and sets its title text.
     */
    private void initActionBar() {
        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        //使用自定义标题栏

        //设置返回动作按钮
        View actionbar = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        ab.setCustomView(actionbar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The custom view's parent Toolbar keeps content insets by default; zeroing them lets the
        // bar fill the full width.
        Toolbar parent = (Toolbar) actionbar.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView mTitle = (TextView) actionbar.findViewById(R.id.title_text);
        mTitle.setText("挂号信息");

    }

    /**
     * Closes the screen with no exit animation.
     */
    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }

    //去掉token后用于日志输出
    private static JsonObject withoutToken(JsonObject object) {
        // Entries go into a fresh object, so the request object keeps its token and can still be
        // sent after logging.
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (!"token".equals(entry.getKey())) {
                copy.add(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }

    /**
     * Loads the logged-in user's family members into the patient popup, which is shown when the
     * request ends whether it succeeded or failed, so the user can at least choose themselves.
     */
    private void getFamilyInfo()
    {
        JsonObject object = DoctorUtil.getHttpDefaultJsonParam(this);

        // Queried with agent_identy_id, not identy_id, so the list stays the logged-in user's even
        // after a family member was selected.
        object.addProperty("identy_id", this.agent_identy_id);
        object.addProperty("token", token);

        LogUtil.e("S_03010", "object:" + withoutToken(object));
        httpRequest("http://rmc-server.example:8088/rmc/mobile/web", object, "S_03010", 20000, new HttpRequestCallBack() {
            @Override
            public void beforeRequest() {
                loadDialog.setTitleText("正在加载就诊人...");
                loadDialog.show();
            }

            @Override
            public boolean afterRequest() {
                loadDialog.dismiss();
                return false;
            }

            @Override
            public void error(Object errorMessage) {
                // On failure the popup still opens, holding only the user's own entry.
                popup.show();
            }

            @Override
            public void onReturnString(String returnString) {
                HttpRequestResult<FamilyInfo> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<FamilyInfo>>() {
                }.getType());
                if (result != null) {
                    if (result.result == 1) {
                        if (result.data_list != null && result.data_list.size() > 0) {
                            familyInfos.addAll(result.data_list);
                            FamilyInfo familyInfo = null;
                            // Menu ids are list index + 1 because id 0 belongs to the logged-in
                            // user; onSelectPatient maps them back with id - 1, so with two
                            // members ids 1 and 2 map to indexes 0 and 1.
                            for (int i=0; i<familyInfos.size(); i++) {
                                familyInfo = familyInfos.get(i);
                                popup.getMenu().add(1, i+1, 0, familyInfo.name);
                            }
                        }
                    }
                }
                popup.show();
            }
        });
    }
    /**
     * The first tap builds the popup, registers the selection handler, adds the logged-in user as
     * item 0 and fetches the family list, which shows the popup when done; later taps just show
     * it.
     */
    public void onSelectPatient(View v)
    {
        if(this.popup == null){
            this.popup = new PopupMenu(this, doctor_confirm_patient, Gravity.RIGHT);
            this.popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    // Item 0 restores the logged-in user's name and identity from preferences.
                    if(id == 0){
                        user_name = prefs.getString("user_name", null);
                        doctor_confirm_patient.setText(String.format("就诊人:%s", user_name));
                        identy_id = prefs.getString("identyId", null);
                    }else{
                        FamilyInfo familyInfo = familyInfos.get(id - 1);
                        user_name = familyInfo.name;
                        doctor_confirm_patient.setText(String.format("就诊人:%s", user_name));
                        identy_id = familyInfo.identyId;
                    }

                    // The deduction and the default card belong to the patient, so both are
                    // requested again for the new choice.
                    requestSocialSecurityInfo(freeCallback);

                    queryAndSelectDefaultTreatCard();
                    return true;
                }
            });
            // Added before getFamilyInfo so the user's own entry comes first and has id 0.
            popup.getMenu().add(1, 0, 0, user_name);
            getFamilyInfo();
        }else{
            popup.show();
        }
    }

    /**
     * Opens the card list for the current hospital and patient; request code 4 is what
     * onActivityResult matches to read back the chosen card.
     */
    public void onSelectCard(View v){
        Intent resultIntent = new Intent(this, MedicalCardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hospital_code", hos_code);
        bundle.putString("hospital_name", hos_name);
        bundle.putString("identyId",identy_id);
        bundle.putString("user_name",user_name);
        resultIntent.putExtras(bundle);
        startActivityForResult(resultIntent, 4);
    }

    /**
     * Fetches the payment methods offered for this hospital and patient and shows them in a
     * dialog; a choice sets bean, pay_mode, the label and an icon.
     */
    public void onSelectPay(View v)
    {
        JsonObject object = DoctorUtil.getHttpDefaultJsonParam(this);
        object.addProperty("hos_code", hos_code);
        object.addProperty("identy_id", identy_id);
        object.addProperty("token", token);
        object.addProperty("pay_channel", "000000");

        LogUtil.e("S_00013", "object:" + withoutToken(object));
        httpRequest("http://rmc-server.example:8088/rmc/mobile/web", object, "S_00013", 20000, new HttpRequestCallBack() {
            @Override
            public void beforeRequest() {
                loadDialog.setTitleText("查询支付方式...");
                loadDialog.show();
            }

            @Override
            public boolean afterRequest() {
                loadDialog.dismiss();
                return false;
            }

            @Override
            public void error(Object errorMessage) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = errorMessage;
                beforeOrderHandler.sendMessage(msg);
            }

            @Override
            public void onReturnString(String returnString) {
                LogUtil.e("S_00013", "resultString:" + returnString);
                HttpRequestResult<PayModelBean> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<PayModelBean>>() {
                }.getType());
                // Read before the result check, but only used in the success branch where result
                // is non-null.
                final ArrayList<PayModelBean> data_list = result == null ? null : result.data_list;
                if (result != null && result.result == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubscribeDoctorConfirmActivity.this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle("选择支付方式");
                    builder.setCancelable(false);
                    builder.setNegativeButton("取消支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // select_dialog_singlechoice shows each PayModelBean as a radio row, its text
                    // coming from the object's toString.
                    final ArrayAdapter<PayModelBean> arrayAdapter = new ArrayAdapter<PayModelBean>(
                            SubscribeDoctorConfirmActivity.this, android.R.layout.select_dialog_singlechoice);
                    arrayAdapter.addAll(data_list);

                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // which is the tapped row's position in the adapter, matching the
                            // order of data_list.
                            bean = arrayAdapter.getItem(which);
                            pay_mode = bean.pay_code;
                            doctor_confirm_paytype.setText(bean.pay_name);

                            Drawable d;
                            // The icon is chosen by pay code: "01" and "21" have their own
                            // drawables and every other code gets the alipay one.
                            if (TextUtils.equals(pay_mode, "01")) {
                                d = getResources().getDrawable(R.drawable.xianchang);
                            } else if (TextUtils.equals(pay_mode, "21")) {
                                d = getResources().getDrawable(R.drawable.weixin);
                            } else {
                                d = getResources().getDrawable(R.drawable.alipay);
                            }
                            // setCompoundDrawables needs explicit bounds; a square the height of
                            // the text view keeps the icon in line with the label.
                            d.setBounds(0, 0, doctor_confirm_paytype.getHeight(), doctor_confirm_paytype.getHeight());
                            doctor_confirm_paytype.setCompoundDrawables(d, null, null, null);
                        }
                    });
                    builder.show();

                } else {
                    Message msg = new Message();
                    // A null reply is reported with code 1 and the text 失败, as is a reply without
                    // a message.
                    msg.what = result == null ? 1 : result.result;
                    msg.obj = result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message;
                    beforeOrderHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Asks S_02015 for the patient's deduction and free items for this doctor and hands the data,
     * or null on failure, to callback; freeCallback is the only callback passed in this file.
     */
    public void requestSocialSecurityInfo(final CallBack callback) {
        JsonObject object = DoctorUtil.getHttpDefaultJsonParam(this);
        object.addProperty("hos_code", hos_code);
        object.addProperty("identy_id", identy_id);
        object.addProperty("order_type", "10");
        object.addProperty("doctor_code", doctor_code);
        object.addProperty("pay_channel", "000000");
        object.addProperty("token", token);

        LogUtil.e("S_02015", "object:" + withoutToken(object));
        httpRequest("http://rmc-server.example:8088/rmc/mobile/web", object, "S_02015", new HttpRequestCallBack() {
            @Override
            public void beforeRequest() {
                // Clearing ss_pay first means an order confirmed while this request runs carries
                // no ss_pay, and a later failure leaves it null.
                ss_pay = null;
                loadDialog.setTitleText("正在处理...");
                loadDialog.show();
            }

            @Override
            public boolean afterRequest() {
                loadDialog.dismiss();
                return false;
            }

            @Override
            public void error(Object errorMessage) {
                if (callback != null) {
                    callback.callback(null);
                }
            }

            @Override
            public void onReturnString(String returnString) {
                LogUtil.e("S_02015", "returnString:" + returnString);

                try {
                    HttpRequestResult<SocialSecurityInfo> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<SocialSecurityInfo>>() {
                    }.getType());
                    // Code 1 passes the data on; code -8 does nothing, so the views and realPayFee
                    // keep their previous values; any other code resets the fee rows through
                    // callback(null) and shows the server message.
                    if (result.result == 1) {
                        if (callback != null) {
                            callback.callback(result.data);
                        }
                    } else if (result.result == -8) {

                    } else {
                        if (callback != null) {
                            callback.callback(null);
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result.message;
                        beforeOrderHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed or read is routed through error, which gives
                    // the callback null just like a network failure.
                    error("后台数据异常！");
                }
            }
        });
    }

    /**
     * Checks run in this order: a treatment card, then a payment method, then the order request; a
     * missing step opens its picker and returns, so the user confirms again after choosing.
     */
    public void onConfirmEvent(View v) {
        if (TextUtils.isEmpty(treatCardNo)) {
            // -1 means the card list is unknown: it is fetched first and this method decides again
            // in the callback.
            if (treatCardCount == -1) {
                checkTreatCardCount(new Callback2<ArrayList<MedicalCardActivity.MedicalCardItem>>() {
                    @Override
                    public void callback(ArrayList<MedicalCardActivity.MedicalCardItem> data) {
                        if (data != null) {
                            if (data.size() > 0) {
                                // An empty or null list leaves the value set by
                                // checkTreatCardCount's afterRequest, which is 0.
                                treatCardCount = data.size();
                            }
                        }
                        // With no cards at all the method runs again; since the count is no longer
                        // -1 it passes the card check and orders without a card number.
                        if (treatCardCount == 0) {
                            onConfirmEvent(null);
                        } else {
                            onSelectCard(null);
                        }
                    }
                    @Override
                    public void error(Object errorObj) {}
                });
                return;
            } else if (treatCardCount > 0) {
                onSelectCard(null);
                return;
            }
        }

        // Without a payment method the picker opens and no order is created.
        if (bean == null) {
            onSelectPay(null);
            Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }

        // Built from an empty JsonObject rather than DoctorUtil.getHttpDefaultJsonParam, so only
        // the fields added here are sent.
        JsonObject object = new JsonObject();

        object.addProperty("phone", phone);
        object.addProperty("treat_date", treat_date);
        object.addProperty("agent_identy_id", agent_identy_id);
        object.addProperty("hos_code", hos_code);
        object.addProperty("user_name", user_name);
        object.addProperty("identy_id", identy_id);
        object.addProperty("treat_time", treat_time);
        object.addProperty("treat_bc", treat_bc);
        object.addProperty("dept_code", dept_code);
        object.addProperty("doctor_code", doctor_code);

        // treat_num is sent as a string.
        object.addProperty("treat_num", "" + treat_num);
        object.addProperty("pay_mode", pay_mode);  //自费(实际支付)方式
        object.addProperty("token", token);
        object.addProperty("pay_channel", "000000");

        object.addProperty("version", DoctorUtil.getVersionName(this));

        // Card fields are sent only when set; with no cards at all the order carries neither.
        if(!TextUtils.isEmpty(treatCardNo)){
            object.addProperty("treat_card_no", treatCardNo);
        }
        if(!TextUtils.isEmpty(treatCardTypeCode)){
            object.addProperty("card_type_code", treatCardTypeCode);
        }
        // Null, zero or the negative default leave ss_pay out of the order.
        if(ss_pay != null && ss_pay > 0){
            object.addProperty("ss_pay", ss_pay);
        }

        LogUtil.e("T_01011", "object:" + withoutToken(object));
        httpRequest("http://rmc-server.example:8088/rmc/mobile/web", object, "T_01011", 20000, new HttpRequestCallBack() {
            @Override
            public void beforeRequest() {
                loadDialog.setTitleText("生成挂号订单...");
                loadDialog.show();
            }

            @Override
            public boolean afterRequest() {
                loadDialog.dismiss();
                return false;
            }

            @Override
            public void error(Object errorMessage) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = errorMessage;
                beforeOrderHandler.sendMessage(msg);
            }

            @Override
            public void onReturnString(String returnString) {
                LogUtil.e("T_01011", "returnString:" + returnString);
                HttpRequestResult<TreatOrderInfo> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<TreatOrderInfo>>() {
                }.getType());
                if (result != null && result.result == 1) {
                    // order_number1 identifies the order both here and in the PayOrderHelper built
                    // below.
                    order_number = result.data.order_number1;

                    // fee1 + fee2 is only displayed, and only for pay codes other than "01".
                    double total = result.data.fee1 + result.data.fee2;

                    // The helper is charged realPayFee as worked out by freeCallback, not the
                    // total returned by the server.
                    payOrderHelper = PayOrderHelper.buildTreatOrderPay((Activity) mContext,
                            hos_code, identy_id, result.data.order_number1, pay_mode, realPayFee);

                    if (TextUtils.equals(pay_mode, "01")) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // If treat_date and treat_time cannot be combined into a yyyy-MM-dd HH:mm
                        // date, payment starts at once without the notice.
                        Date date = DoctorUtil.stringToDate("yyyy-MM-dd HH:mm", treat_date + " " + treat_time);
                        if (date == null) {
                            payOrderHelper.startPay(payFinishListener);
                        } else {
                            long dateLong = date.getTime();
                            Date date2 = new Date(dateLong + 15 * 60 * 1000);
                            // The notice names the booked date and time, and payment starts only
                            // after the user confirms it.
                            String dateStr = String.format("请于%s前到医院窗口取号，否则本次预约将失效.", dateFormat.format(date));
                            new SweetAlertDialog(SubscribeDoctorConfirmActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText(dateStr)
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            payOrderHelper.startPay(payFinishListener);
                                        }
                                    }).show();
                        }
                    } else {
                        // For other pay codes the fee label is replaced by the server's fee1 +
                        // fee2 before payment starts.
                        doctor_confirm_free.setText(total + " 元");
                        payOrderHelper.startPay(payFinishListener);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = result == null ? 1 : result.result;
                    msg.obj = result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message;
                    beforeOrderHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Shows an error dialog with msg.obj as its text for failures before payment starts; msg.what
     * is ignored and the screen stays open so the user can retry.
     */
    private Handler beforeOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgString = (String) msg.obj;
            new SweetAlertDialog(SubscribeDoctorConfirmActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setContentText(msgString)
                    .setConfirmText("确认")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    })
                    .show();
        }
    };

    /**
     * Error dialog for payment outcomes not handled directly by payFinishListener; closing it
     * leaves the screen through gotoNext with the same state.
     */
    private Handler afterOrderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            String msgString = String.valueOf(msg.obj);
            final int state = msg.what; //msg is recycled once handled
            new SweetAlertDialog(SubscribeDoctorConfirmActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setContentText(msgString)
                    .setConfirmText("确认")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                            gotoNext(state);
                        }
                    })
                    .show();
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here since it is not overridden.
            return false;
        }
    });

    /**
     * Every payment outcome ends in gotoNext: SUCCESS after a confirmation dialog titled with
     * info, the listed ERROR_ states at once, and any other state after an error dialog built from
     * info.
     */
    private PayOrderHelper.OnPayFinishListener payFinishListener = new PayOrderHelper.OnPayFinishListener() {
        @Override
        public void onPayFinish(final int state, Object info) {
            if(state == PayOrderHelper.SUCCESS){
                new SweetAlertDialog(SubscribeDoctorConfirmActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(String.valueOf(info))
                        .setConfirmText("确认")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                gotoNext(state);
                            }
                        })
                        .show();
            }else if(state == PayOrderHelper.ERROR_WEIXIN_PAY
                    ||state == PayOrderHelper.ERROR_ALIPAY_RESUME
                    ||state == PayOrderHelper.ERROR_ALIPAY_FAILD
                    ||state == PayOrderHelper.ERROR_UPPAY_PAY
                    ||state == PayOrderHelper.ERROR_CANCEL){
                gotoNext(state);
            }else{
                // obtainMessage puts state in what and info in obj, which afterOrderHandler reads.
                afterOrderHandler.obtainMessage(state, info).sendToTarget();
            }
        }
    };
    public enum PayState {
        Succeed,
        Failure
    }

    /**
     * Turns the S_02015 data into the deduction, free-item and remark rows and recomputes
     * realPayFee; null or any other object resets the fee to treat_fee and hides the deduction and
     * remark rows.
     */
    private CallBack freeCallback = new CallBack() {
        @Override
        public void callback(Object obj) {
            if (obj != null && obj instanceof SocialSecurityInfo) {
                SocialSecurityInfo s = (SocialSecurityInfo) obj;
                ArrayList<FreeItem> freeItems = s.free_list;
                StringBuilder sb = new StringBuilder();
                double freeItemsTotal = 0;
                if (freeItems != null) {
                    // Only items whose value parses and whose name is non-empty count; each is
                    // added to the total and listed on its own line as name:price元.
                    for (int i=0; i<freeItems.size(); i++) {
                        FreeItem fi = freeItems.get(i);
                        if (fi != null) {
                            Double price = DoctorUtil.parseDouble(fi.value);
                            if (price != null && !TextUtils.isEmpty(fi.name)) {
                                freeItemsTotal += price;
                                if (sb.length() == 0) {
                                    sb.append(fi.name).append(":").append(price).append("元");
                                } else {
                                    sb.append("\n").append(fi.name).append(":").append(price).append("元");
                                }
                            }
                        }
                    }
                }
                ss_pay = DoctorUtil.parseDouble(s.ss_pay);
                if (ss_pay != null && ss_pay > 0) {
                    // The net shown here subtracts both deduction and free items: fee 50,
                    // deduction 20 and items totalling 8 show -20 with a net of 22.
                    doctor_shebao_fee.setText("-" + DoctorUtil.formatDouble(ss_pay, 2) + "元" + "（实付 " + DoctorUtil.formatDouble(treat_fee - ss_pay - freeItemsTotal, 2) + "元）");
                    shebaoLayout.setVisibility(View.VISIBLE);
                } else {
                    doctor_shebao_fee.setText("");
                    shebaoLayout.setVisibility(View.GONE);
                }

                if (sb.length() > 0) {
                    // When there is no deduction row, the net after free items alone is appended
                    // to the free-item text instead, e.g. 50 - 8 = 42.
                    if (ss_pay == null || !(ss_pay > 0)) {
                        sb.append("\n").append("（实付 " + DoctorUtil.formatDouble(treat_fee - freeItemsTotal, 2) + "元）");
                    }
                    free_item.setText(sb.toString());
                    free_item_layout.setVisibility(View.VISIBLE);
                } else {
                    free_item.setText("");
                    free_item_layout.setVisibility(View.GONE);
                }

                String free_remark_txt = s.remark;
                if (TextUtils.isEmpty(free_remark_txt)) {
                    free_remark.setText("");
                    free_remark_layout.setVisibility(View.GONE);
                } else {
                    free_remark.setText(free_remark_txt);
                    free_remark_layout.setVisibility(View.VISIBLE);
                }

                // A null deduction counts as 0, matching the net amounts shown above.
                realPayFee = treat_fee - freeItemsTotal - (ss_pay != null ? ss_pay : 0);



            } else {
                realPayFee = treat_fee;
                doctor_shebao_fee.setText("");
                shebaoLayout.setVisibility(View.GONE);

                free_remark.setText("");
                free_remark_layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * One free item as sent by the server; value is text and is parsed with DoctorUtil.parseDouble
     * when summed.
     */
    public class FreeItem {
        public String name;
        public String value;
    }

    /**
     * Data part of the S_02015 reply as Gson fills it; ss_pay and each item value arrive as
     * strings.
     */
    public class SocialSecurityInfo implements HttpRequestResult.DataCheck {
        public String ss_pay;
        public String free_amt;
        public String remark;
        public ArrayList<FreeItem> free_list;

        @Override
        public boolean checkValidity() {
            // Valid only when ss_pay is present and parses as a number.
            Double sspay = DoctorUtil.parseDouble(ss_pay);
            if (ss_pay == null || sspay == null) {
                return false;
            }
            return true;
        }
    }

    /**
     * Results carrying pay_result are passed to payOrderHelper before the request code is looked
     * at, whatever that code is; code 4 with RESULT_OK stores the picked card.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (payOrderHelper != null && data != null && data.hasExtra("pay_result")) {
            payOrderHelper.continueUppay(data); //银联支付结果
        }

        switch (requestCode) {
            case 4: //选择就诊卡页
                if (resultCode == Activity.RESULT_OK) {
                    // These replace any default card chosen by queryAndSelectDefaultTreatCard, so
                    // the picked card is what the order sends.
                    treatCardTypeCode = data.getStringExtra("treat_card_type_code");
                    treatCardNo = data.getStringExtra("treat_card");
                    doctor_confirm_card.setText(String.format("就诊卡号:%s", treatCardNo));
                }
                break;
        }
    }

    /**
     * Only for hos_code 510000000001 a card is preselected: no cards gives type "01" with
     * identy_id as the number, a single card is taken as is, and with several the first of type
     * "01" wins, else the first in the list.
     */
    private void queryAndSelectDefaultTreatCard() {
        if (!"510000000001".equals(hos_code))
            return;
        checkTreatCardCount(new Callback2<ArrayList<MedicalCardActivity.MedicalCardItem>>() {
            @Override
            public void callback(ArrayList<MedicalCardActivity.MedicalCardItem> items) {
                if (items == null || items.isEmpty()) {
                    treatCardTypeCode = "01";
                    treatCardNo = identy_id;
                    doctor_confirm_card.setText(String.format("就诊卡号:%s", treatCardNo));
                    return;
                }
                if (items.size() == 1) {
                    MedicalCardActivity.MedicalCardItem item = items.get(0);
                    treatCardTypeCode = item.card_type_code;
                    treatCardNo = item.card_no;
                    doctor_confirm_card.setText(String.format("就诊卡号:%s", treatCardNo));
                    return;
                }
                // Example: cards of types 02, 01, 01 select the second one, the first of type
                // "01".
                MedicalCardActivity.MedicalCardItem item = null;
                for (MedicalCardActivity.MedicalCardItem i : items) {
                    if (TextUtils.equals("01", i.card_type_code)) {
                        item = i;
                        break;
                    }
                }
                if (item == null) item = items.get(0);
                treatCardTypeCode = item.card_type_code;
                treatCardNo = item.card_no;
                doctor_confirm_card.setText(String.format("就诊卡号:%s", treatCardNo));
            }

            @Override
            public void error(Object errorObj) {

            }
        });
    }

    /**
     * Fetches the patient's cards at the current hospital and hands the list, or null, to
     * callBack; a null callBack sends no request.
     */
    private void checkTreatCardCount(final Callback2<ArrayList<MedicalCardActivity.MedicalCardItem>> callBack) {
        if (callBack == null)
            return;
        JsonObject object = DoctorUtil.getHttpDefaultJsonParam(this);
        object.addProperty("hos_code", hos_code);
        object.addProperty("identy_id", identy_id);
        object.addProperty("token", token);

        LogUtil.e("S_07020", "object:" + withoutToken(object));
        httpRequest("http://rmc-server.example:8088/rmc/mobile/web", object, "S_07020", 20000, new HttpRequestCallBack() {
            @Override
            public void beforeRequest() {
                loadDialog.setTitleText("获取就诊卡信息中...");
                loadDialog.show();
            }

            @Override
            public boolean afterRequest() {
                loadDialog.dismiss();
                // Every finished request resets the count to 0; onConfirmEvent's callback raises
                // it to the list size when cards came back.
                treatCardCount = 0;

                return false;
            }

            @Override
            public void error(Object errorMessage) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = errorMessage;
                beforeOrderHandler.sendMessage(msg);
                // The error is shown and the callback still gets null so the caller can go on.
                callBack.callback(null);
            }

            @Override
            public void onReturnString(String returnString) {
                LogUtil.e("S_07020", "resultString:" + returnString);
                final HttpRequestResult<MedicalCardActivity.MedicalCardItem> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<MedicalCardActivity.MedicalCardItem>>() {
                }.getType());

                // The callback touches views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.callback(result == null ? null : result.data_list);
                    }
                });
            }
        });
    }

    /**
     * Leaves the booking flow: the home screen is brought up, the order list opens on top with tab
     * 1 after a successful payment and tab 2 otherwise, and this screen closes without animation.
     */
    private void gotoNext(int state) {
        Intent intent;
        intent = new Intent(SubscribeDoctorConfirmActivity.this, HomePageNewActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes the screens above an existing home screen, so going back
        // from the order list returns home.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        intent = new Intent(SubscribeDoctorConfirmActivity.this, PatientOrderActivity.class);
        if (state == PayOrderHelper.SUCCESS) {
            intent.putExtra("tabposition", 1);
        } else {
            intent.putExtra("tabposition", 2);
        }
        startActivity(intent);

        finish();
        overridePendingTransition(0, 0);
    }




}
