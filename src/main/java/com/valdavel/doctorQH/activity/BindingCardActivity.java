/*
 * Binds a hospital visit card in two steps. onNextEvent reads the card number and sends S_07021
 * with the hospital code, identyId and token from prefs. On success it hands the returned phone
 * list and those same values to BindingCardVerifyPhoneActivity. When that screen finishes with
 * RESULT_OK, this one also returns RESULT_OK and closes, so the caller sees one result for the
 * whole flow.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.BindingPhone;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * 绑定就诊卡: 输入所选医院的就诊卡号, 查出卡上预留的手机号 (S_07021),
 * 再由 BindingCardVerifyPhoneActivity 验证手机并绑定 (T_06042).
 */
public class BindingCardActivity extends BaseAppCompatActivity {
    private EditText cardNoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_card);
        // The title is the chosen hospital's name, or a generic label when none is stored.
        initTitleBar(this, R.layout.layout_title_back_bar, prefs.getString("hospital_name", "绑定就诊卡"));
        cardNoView = (EditText) findViewById(R.id.binding_card_no);
    }

    public void onNextEvent(View v) {
        // Trimmed, so a number made only of spaces counts as empty.
        final String cardNo = cardNoView.getText().toString().trim();
        if (TextUtils.isEmpty(cardNo)) {
            cardNoView.setError("请输入就诊卡号");
            return;
        }
        // Read once and captured as finals, so the next screen gets exactly the values this lookup
        // used.
        final String hosCode = prefs.getString("hospital_code", null);
        final String identyId = prefs.getString("identyId", null);
        final String token = prefs.getString("token", null);
        JsonObject param = DoctorUtil.getHttpDefaultJsonParam(this);
        param.addProperty("hos_code", hosCode);
        param.addProperty("identy_id", identyId);
        param.addProperty("card_no", cardNo);
        param.addProperty("token", token);
        httpRequest(ChooseHospitalActivity.SERVER_URL, param, "S_07021", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                HttpRequestResult<BindingPhone> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<BindingPhone>>() {
                }.getType());
                // A missing data_list counts as failure, because the verify screen needs the phone
                // list.
                if (result == null || result.result != 1 || result.data_list == null) {
                    error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                    return;
                }
                Intent intent = new Intent(BindingCardActivity.this, BindingCardVerifyPhoneActivity.class);
                intent.putExtra("identy_id", identyId);
                intent.putExtra("hos_code", hosCode);
                intent.putExtra("card_no", cardNo);
                intent.putExtra("token", token);
                intent.putParcelableArrayListExtra("phone_list", result.data_list);
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as backing out of the verify screen, leaves this screen open so
        // the card number can be changed and looked up again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    public void onCancelEvent(View v) {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }
}
