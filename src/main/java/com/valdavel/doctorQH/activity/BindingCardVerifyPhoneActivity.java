/*
 * Second step of binding a visit card: the user picks one of the phone numbers passed in the
 * launching Intent, requests an SMS code for it, types the code and submits it. Every server call
 * goes through the base class httpRequest with a callback that parses a Result. On failure the
 * callback posts the message to errorHandler, so the error dialog is built on the UI thread. A
 * verified code is posted to verificationCodeHandler, which either finishes at once or, when a
 * card number was supplied, first sends a binding request. choose_phone, token and identy_id are
 * the state that all three requests share.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.BindingPhone;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.Result;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

/**
 * 绑定就诊卡，验证手机号
 */
public class BindingCardVerifyPhoneActivity extends BaseAppCompatActivity {
    /**
     * Read from the Intent and sent unchanged with every request.
     */
    private String                  token;
    /**
     * Numbers the user may verify. A popup menu item id is its index + 1 in this list, so the list
     * must keep its order once the popup is built.
     */
    private ArrayList<BindingPhone> phone_list;
    private MaterialEditText        verify_code;
    /**
     * Label that requests a code. It stays disabled until a number is picked and again during the
     * 60-second resend countdown.
     */
    private TextView        get_cdoe;
    private MaterialEditText        phone;

    public String identy_id;
    public String hos_code;
    public String media_id;
    /**
     * Number picked from the popup. It stays empty until then, and getCodeEvent refuses to run
     * while it is empty.
     */
    public String choose_phone;
    /**
     * Built on the first tap and then reused, so later changes to phone_list do not reach the
     * menu.
     */
    private PopupMenu popup         ;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindingcardverify_phone);
        final Intent mIntent = getIntent();

        this.identy_id  = mIntent.getStringExtra("identy_id");
        this.hos_code   = mIntent.getStringExtra("hos_code");
        // The card_no extra is kept as media_id. When it is empty, a verified code alone ends the
        // screen and no binding request is sent.
        this.media_id   = mIntent.getStringExtra("card_no");
        this.token      = mIntent.getStringExtra("token");

        this.phone_list = mIntent.getParcelableArrayListExtra("phone_list");
        initActionBar();


        this.get_cdoe = (TextView) findViewById(R.id.bindingcard_verify_get_cdoe);
        // Starts disabled so that no code can be requested before a number has been chosen.
        get_cdoe.setEnabled(false);
        this.phone    = (MaterialEditText) findViewById(R.id.bindingcard_verify_phone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(popup==null){
                    // Menu item ids start at 1 (id = index + 1). For example, the third number
                    // gets id 3, and onMenuItemClick maps it back to phone_list.get(2).
                    popup = new PopupMenu(BindingCardVerifyPhoneActivity.this, phone, Gravity.RIGHT);
                    //获取menu
                    for (int i = 0; i < phone_list.size(); i++) {
                        BindingPhone mBindingPhone = phone_list.get(i);
                            Menu       menu        = popup.getMenu();
                            menu.add(Menu.FIRST, i+1, Menu.NONE,mBindingPhone.phone);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int itemId = item.getItemId();
                            BindingPhone mBindingPhone = phone_list.get(itemId - 1);
                            choose_phone = mBindingPhone.phone;
                            phone.setText(choose_phone);
                            // Choosing a number is the only place in onCreate that enables the
                            // get-code label.
                            get_cdoe.setEnabled(true);
                            return true;
                        }
                    });
                }
                // Every tap after the first shows the same menu again without rebuilding it.
                popup.show();
            }
        });
        this.verify_code=(MaterialEditText) findViewById(R.id.bindingcard_verify_code);


    }

    private void initActionBar() {

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater      = getLayoutInflater();
        View           viewActionBar = inflater.inflate(R.layout.layout_title_back_bar, null);

        ab.setCustomView(viewActionBar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        ((Toolbar) viewActionBar.getParent()).setContentInsetsAbsolute(0, 0);

        TextView title_text = (TextView) viewActionBar.findViewById(R.id.title_text);
        title_text.setText("手机验证");

    }

    /**
     * Returns RESULT_CANCELED and finishes with no exit animation, the same transition used by the
     * successful finishes.
     */
    public void onCancelEvent(View v) {
        BindingCardVerifyPhoneActivity.this.setResult(RESULT_CANCELED);
        BindingCardVerifyPhoneActivity.this.finish();
        BindingCardVerifyPhoneActivity.this.overridePendingTransition(0, 0);
    }


    /**
     * Submits the typed code for choose_phone as request A_0101. Only an empty code is rejected
     * locally; the chosen number is not checked in this method.
     */
    public void onClickEvent(View v) {
        String reg_phone_code = verify_code.getText().toString();

        if (TextUtils.isEmpty(reg_phone_code)) {
            verify_code.setError("验证码不能为空");
            return;
        }
        verify_code.setError(null);
        JsonObject jsonParam = DoctorUtil.getHttpDefaultJsonParam(this);
        jsonParam.addProperty("identy_id", this.identy_id);
        jsonParam.addProperty("phone", this.choose_phone);
        jsonParam.addProperty("vcode", reg_phone_code);
        jsonParam.addProperty("token", this.token);
        jsonParam.addProperty("channel", "000000");

        loadDialog.setTitleText("验证手机号码中...");
        // A reply with result == 1 is handed to verificationCodeHandler instead of being acted on
        // here. Any other reply, including one that parses to null, becomes an error carrying the
        // server message or a generic fallback text.
        httpRequest("http://203.0.113.81:8088/rmc/mobile/web", jsonParam, "A_0101", new HttpRequestCallBackSimple(this) {
            @Override public void error(Object errorMsg) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = errorMsg;
                errorHandler.sendMessage(msg);
            }

            @Override public void onReturnString(String responseMsg) {
                Gson   mGson  = new Gson();
                Result result = mGson.fromJson(responseMsg, new TypeToken<Result>() {
                }.getType());
                if (result!=null && result.result == 1) {
                    verificationCodeHandler.sendEmptyMessage(1);
                } else {
                    error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                }
            }
        });
    }


    /**
     * Requests an SMS code for the selected number as request A_0100. The missing-number prompt is
     * shown on verify_code, because the phone field is filled from the popup and not typed into.
     */
    public void getCodeEvent(View v) {

        if (TextUtils.isEmpty(this.choose_phone)) {
            verify_code.setError("请选择需要验证的电话号码");
            return;
        }
        verify_code.setError(null);

        JsonObject jsonParam = DoctorUtil.getHttpDefaultJsonParam(this);
        jsonParam.addProperty("identy_id", this.identy_id);
        jsonParam.addProperty("phone", this.choose_phone);
        jsonParam.addProperty("channel", "000000");
        jsonParam.addProperty("token", this.token);

        // service_type is added only when the app runs under this exact package name; builds with
        // any other application id leave it out.
        if (getPackageName().equals("com.valdavel.doctorQH")) {
            jsonParam.addProperty("service_type", "QH");
        }

        loadDialog.setTitleText("获取验证码中...");
        httpRequest("http://203.0.113.81:8088/rmc/mobile/web", jsonParam, "A_0100", new HttpRequestCallBackSimple(this) {
            @Override public void error(Object errorMsg) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj  = errorMsg;
                errorHandler.sendMessage(msg);
            }

            @Override public void onReturnString(String responseMsg) {
                Gson   mGson  = new Gson();
                Result result = mGson.fromJson(responseMsg, new TypeToken<Result>() {
                }.getType());
                if (result != null && result.result == 1) {
                    // After a successful send, the phone field stops taking focus and a 60-second
                    // countdown with 1-second ticks starts on get_cdoe.
                    phone.setFocusable(false);
                    phone.setFocusableInTouchMode(false);

                    TimeCount time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                    time.start();//开始计时
                    Toast.makeText(getApplicationContext(), String.format("验证码已经发送到 %s 上", choose_phone),
                            Toast.LENGTH_SHORT)
                            .show();
                } else {

                    error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                }
            }
        });
    }


    /**
     * Drives get_cdoe during the resend wait. Each tick keeps it disabled and shows the whole
     * seconds left: 42,500 ms remaining shows 42 through integer division. onFinish enables it
     * again and restores the original label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            get_cdoe.setEnabled(true);
            get_cdoe.setText("获取验证码");

        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            get_cdoe.setEnabled(false);
            get_cdoe.setText("重新获取(" + millisUntilFinished / 1000 + ")秒后");
        }
    }

    /**
     * Every request failure in this activity ends here as a Message whose obj is cast to String.
     * It clears the code field so a fresh code must be typed, then shows an error dialog. The
     * Handler is created while the activity is constructed, so it runs on the main thread.
     */
    private Handler errorHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            verify_code.setText(null);
            String message = (String) msg.obj;
            new SweetAlertDialog(BindingCardVerifyPhoneActivity.this, SweetAlertDialog.ERROR_TYPE).setContentText(message)
                                                                                                  .setConfirmText("确认")
                                                                                                  .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                                                      @Override
                                                                                                      public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                                                          sweetAlertDialog.dismiss();
                                                                                                      }
                                                                                                  })
                                                                                                  .show();
        }
    };

    private Handler verificationCodeHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);


            // With no card number, the verified phone alone is the result handed back to the
            // caller.
            if (TextUtils.isEmpty(media_id)) {
                BindingCardVerifyPhoneActivity.this.setResult(RESULT_OK);
                BindingCardVerifyPhoneActivity.this.finish();
                BindingCardVerifyPhoneActivity.this.overridePendingTransition(0, 0);

            } else {

                // Binding request T_06042 sends the verified number as s_phone together with the
                // hospital code and card number taken from the Intent.
                JsonObject jsonParam = DoctorUtil.getHttpDefaultJsonParam(BindingCardVerifyPhoneActivity.this);
                jsonParam.addProperty("identy_id", identy_id);
                jsonParam.addProperty("hos_code", hos_code);
                jsonParam.addProperty("card_no", media_id);
                jsonParam.addProperty("token", token);
                jsonParam.addProperty("s_phone", choose_phone);


                loadDialog.setTitleText("开始绑定...");
                httpRequest("http://health-portal.example:8088/rmc/mobile/web", jsonParam, "T_06042", new HttpRequestCallBackSimple(BindingCardVerifyPhoneActivity.this) {
                    @Override
                    public void error(Object errorMsg) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = errorMsg;
                        errorHandler.sendMessage(msg);
                    }

                    @Override public void onReturnString(String responseMsg) {
                        Gson   mGson  = new Gson();
                        // Parsed with Result.class directly, which gives the same outcome as the
                        // TypeToken form used in the other callbacks.
                        Result result = mGson.fromJson(responseMsg, Result.class);
                        if (result != null && result.result == 1) {
                            // RESULT_OK is returned only from the confirm click of this success
                            // dialog, whose title is the server message.
                            new SweetAlertDialog(BindingCardVerifyPhoneActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(result.message)
                                                                                                                    .setConfirmText("确认")
                                                                                                                    .setConfirmClickListener(
                                                                                                                            new SweetAlertDialog.OnSweetClickListener() {
                                                                                                                                @Override
                                                                                                                                public void onClick(SweetAlertDialog sDialog) {
                                                                                                                                    sDialog.cancel();
                                                                                                                                    BindingCardVerifyPhoneActivity.this.setResult(
                                                                                                                                            RESULT_OK);
                                                                                                                                    BindingCardVerifyPhoneActivity.this.finish();
                                                                                                                                    BindingCardVerifyPhoneActivity.this.overridePendingTransition(0, 0);
                                                                                                                                }
                                                                                                                            })
                                                                                                                    .show();
                        } else {
                            error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                        }
                    }
                });
            }

        }
    };
}
