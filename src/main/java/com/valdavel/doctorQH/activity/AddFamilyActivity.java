/*
 * Adds a family member to the signed-in user's account. onClickEvent checks the name and ID-card
 * number, then addFamily sends S_03021 with the owner's identyId and token from prefs. A reply of
 * 1 returns RESULT_OK to the caller. A reply of 2 offers to open RegisterActivity for the member.
 * When registration comes back with RESULT_OK, onActivityResult calls addFamily again with the
 * returned name and ID, so the member is registered first and bound second. Any other reply shows
 * the server message or a generic failure text.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.Result;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * 添加家庭成员: 成员须已注册; 未注册的先为其注册(RegisterActivity, openFlag 2), 注册后绑定.
 */
public class AddFamilyActivity extends BaseAppCompatActivity {

    /** S_03021 的回复: 该成员尚未注册 */
    private static final int RESULT_NOT_REGISTERED = 2;
    /**
     * Request code for the RegisterActivity launch; onActivityResult acts only on this code.
     */
    private static final int REQUEST_REGISTER = 1;

    private MaterialEditText add_family_name, add_family_identy_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family);
        initTitleBar(this, R.layout.layout_title_back_bar, "添加家庭成员");
        add_family_name = (MaterialEditText) findViewById(R.id.add_family_name);
        add_family_identy_id = (MaterialEditText) findViewById(R.id.add_family_identy_id);
    }


    /**
     * Closes without setting a result, so the caller receives the default RESULT_CANCELED.
     * overridePendingTransition(0, 0) suppresses the exit animation.
     */
    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }

    public void onClickEvent(View v) {
        if (!add_family_name.validate("^[\u4e00-\u9fa5]{1,}$", "请输入成员的真实姓名"))
            return;
        // Runs only after the name passes, so at most one field error shows at a time.
        if (!LoginActivity.validate18Idcard(add_family_identy_id.getText().toString())) {
            add_family_identy_id.setError("请输入正确的身份证号码");
            return;
        }
        addFamily(add_family_name.getText().toString(), add_family_identy_id.getText().toString());
    }

    /**
     * name and identyId are final because the dialog listener below captures them for the
     * registration intent.
     */
    private void addFamily(final String name, final String identyId) {
        loadDialog.setTitleText("添加中...");
        JsonObject params = DoctorUtil.getHttpDefaultJsonParam(this);
        // The owner is the identyId saved in prefs, while member_id carries the new member's ID
        // number.
        params.addProperty("user_id", prefs.getString("identyId", null));
        params.addProperty("member_id", identyId);
        params.addProperty("member_name", name);
        params.addProperty("token", prefs.getString("token", null));
        httpRequest("http://rmc.example:8088/rmc/mobile/web", params, "S_03021", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                // An empty or unparsable reply gives null, which falls through to the generic
                // failure branch.
                Result dr = gson.fromJson(returnString, Result.class);
                if (dr != null && dr.result == 1) {
                    ToastUtils.showShort(AddFamilyActivity.this, "家庭成员添加成功!");
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(0, 0);
                } else if (dr != null && dr.result == RESULT_NOT_REGISTERED) {
                    // The member has no account yet. The dialog title is the server's message, and
                    // confirming opens registration with the member's details.
                    new SweetAlertDialog(AddFamilyActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(dr.message)
                            .setContentText("是否为该成员注册账号?")
                            .setConfirmText("注册")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                    Intent intent = new Intent(AddFamilyActivity.this, RegisterActivity.class);
                                    // FAMILY_OPEN_FLAG marks this registration as one for a family
                                    // member. The name and ID travel with the intent and are read
                                    // back from the result to retry the binding.
                                    intent.putExtra("openFlag", RegisterActivity.FAMILY_OPEN_FLAG);
                                    intent.putExtra("userName", name);
                                    intent.putExtra("identyId", identyId);
                                    startActivityForResult(intent, REQUEST_REGISTER);
                                    overridePendingTransition(0, 0);
                                }
                            })
                            .setCancelText("取消")
                            .show();
                } else {
                    error(dr == null || TextUtils.isEmpty(dr.message) ? "失败" : dr.message);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data there is no name or ID to bind, so nothing is retried.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            addFamily(data.getStringExtra("userName"), data.getStringExtra("identyId"));  // 注册完成, 绑定该成员账号
        }
    }
}
