/*
 * Shows one hospital's level, address, phone, transport and introduction in a single text view.
 * onCreate titles the page with the hospital_name extra and sends the hospital_code extra as
 * hos_code in an S_00107 request. The callback parses the reply into HospitalInfo and writes the
 * formatted text into infoView.
 */
package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * 医院导航: 医院的等级、地址、电话、交通和简介 (S_00107), extras hospital_code, hospital_name.
 */
public class HospitalInfoActivity extends BaseAppCompatActivity {
    private TextView infoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_info);
        String hosName = getIntent().getStringExtra("hospital_name");
        initTitleBar(this, R.layout.layout_title_back_bar, hosName);
        infoView = (TextView) findViewById(R.id.hospital_info);

        JsonObject param = DoctorUtil.getHttpDefaultJsonParam(this);
        param.addProperty("hos_code", getIntent().getStringExtra("hospital_code"));
        httpRequest(ChooseHospitalActivity.SERVER_URL, param, "S_00107", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                HttpRequestResult<HospitalInfo> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<HospitalInfo>>() {
                }.getType());
                // A missing reply, a result other than 1 or no data object all end in error. The
                // server message is used when there is one, a generic failure text otherwise, and
                // the text view is left unchanged.
                if (result == null || result.result != 1 || result.data == null) {
                    error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                    return;
                }
                HospitalInfo info = result.data;
                // The name goes on the first line, then labelled lines for level, address, phone
                // and transport, a blank line and the intro. A null field is printed as the word
                // null by String.format.
                infoView.setText(String.format("%s\n等级：%s\n地址：%s\n电话：%s\n交通：%s\n\n%s",
                        info.hos_name, info.hos_level, info.address, info.phone, info.traffic, info.intro));
            }
        });
    }

    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Reply shape for S_00107; Gson fills the public fields by their JSON names.
     */
    public static class HospitalInfo implements HttpRequestResult.DataCheck {
        public String hos_name;
        public String hos_level;
        public String address;
        public String phone;
        public String traffic;
        public String intro;

        @Override
        public boolean checkValidity() {
            // A record passes the check when it has a name; every other field may be null.
            return hos_name != null;
        }
    }
}
