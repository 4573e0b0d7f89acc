/*
 * Collects a hospital, a name and an ID-card number, then opens UserAllCostActivity with them,
 * without needing a login. The hospital starts as the one saved in preferences. It can be changed
 * through ChooseHospitalActivity, whose result arrives in onActivityResult under request code 1.
 * The query button validates all three inputs before starting the cost page.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.utils.ToastUtils;

/**
 * 未注册查询：不登录，凭姓名和身份证号查询在所选医院的费用
 */
public class QueryCostUnregisterSearchActivity extends BaseAppCompatActivity {
    private TextView query_report_hospital;
    private EditText nameView, idCardView;
    private String hos_code, hos_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_cost_unregister);
        initTitleBar(this, R.layout.layout_title_back_bar, "未注册查询");
        query_report_hospital = (TextView) findViewById(R.id.query_report_hospital);
        nameView = (EditText) findViewById(R.id.user_name);
        idCardView = (EditText) findViewById(R.id.identy_id);
        // Both stay null when no hospital has been saved, and a null hos_code blocks the query
        // until one is chosen.
        hos_code = prefs.getString("hospital_code", null);
        hos_name = prefs.getString("hospital_name", null);
        if (hos_name != null) {
            query_report_hospital.setText(hos_name);
        }
    }


    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.query_report_hospital:
                Intent intent = new Intent(this, ChooseHospitalActivity.class);
                intent.putExtra("startActivityForResult", true);
                startActivityForResult(intent, 1);
                overridePendingTransition(0, 0);
                break;
            case R.id.btn_query:
                String name = nameView.getText().toString().trim();
                // Upper-casing turns a trailing x into X, so the ID is passed on in one fixed
                // case.
                String idCard = idCardView.getText().toString().trim().toUpperCase();
                // The checks run in order (hospital, name, ID) and only the first failure is
                // shown.
                if (hos_code == null) {
                    ToastUtils.showShort(this, "请选择医院");
                } else if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort(this, "请输入姓名");
                } else if (!LoginActivity.validate18Idcard(idCard)) {
                    ToastUtils.showShort(this, "请输入正确的身份证号");
                } else {
                    Intent query = new Intent(this, UserAllCostActivity.class);
                    query.putExtra("hospital_code", hos_code);
                    query.putExtra("hospital_name", hos_name);
                    query.putExtra("identyId", idCard);
                    query.putExtra("user_name", name);
                    startActivity(query);
                    overridePendingTransition(0, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled choice keeps the previous hospital; request code 1 matches the one used to
        // open ChooseHospitalActivity.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            hos_code = data.getStringExtra("hospital_code");
            hos_name = data.getStringExtra("hospital_name");
            query_report_hospital.setText(hos_name);
        }
    }
}
