/*
 * Shows, for one hospital, each doctor's current call number and how many patients are waiting.
 * The hospital comes from the stored "hospital_code" and "hospital_name" preferences on start, or
 * from ChooseHospitalActivity when the user taps the hospital row. Either path sets hos_code and
 * then calls getWaitList, which posts request S_05030 and fills the ListView through a
 * QueryListActivity.RowAdapter. With no stored hospital, nothing is requested and the list shows
 * its empty view.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * 候诊查询：所选医院各医生当前叫号与候诊人数
 */
public class QueryWaitDoctorActivity extends BaseAppCompatActivity {
    private TextView query_report_hospital;
    private ListView listView;
    /**
     * Code of the hospital whose list is shown, sent as "hos_code" by getWaitList; it is null
     * until a hospital is stored or chosen.
     */
    private String hos_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_wait_doctor);
        initTitleBar(this, R.layout.layout_title_back_bar, "候诊查询");
        query_report_hospital = (TextView) findViewById(R.id.query_report_hospital);
        listView = (ListView) findViewById(R.id.list_view);
        // The empty view covers both the case with no hospital and a successful reply that has no
        // rows.
        listView.setEmptyView(findViewById(R.id.empty));
        hos_code = prefs.getString("hospital_code", null);
        if (hos_code != null) {
            query_report_hospital.setText(prefs.getString("hospital_name", null));
            getWaitList();
        }
    }


    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    public void onClickEvent(View view) {
        Intent intent = new Intent(this, ChooseHospitalActivity.class);
        // The extra tells ChooseHospitalActivity it was opened for a result; request code 1 is
        // matched again in onActivityResult.
        intent.putExtra("startActivityForResult", true);
        startActivityForResult(intent, 1);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1 replaces the hospital; on cancel, the previous hospital
        // name and list stay as they were.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            hos_code = data.getStringExtra("hospital_code");
            query_report_hospital.setText(data.getStringExtra("hospital_name"));
            getWaitList();
        }
    }

    private void getWaitList() {
        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(this);
        data.addProperty("hos_code", hos_code);
        httpRequest("http://health-portal.example:8088/rmc/mobile/web", data, "S_05030", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                HttpRequestResult<Wait> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<Wait>>() {
                }.getType());
                // A result of 1 marks success; otherwise the server message is shown, or "失败" when
                // the reply has no message or could not be parsed.
                if (result != null && result.result == 1) {
                    listView.setAdapter(new QueryListActivity.RowAdapter<Wait>(mContext, result.data_list) {
                        @Override
                        void bindRow(Wait item, TextView text1, TextView text2, TextView text3) {
                            // Each row shows department and doctor, the current call number and
                            // the waiting count, using the server's strings as they arrive.
                            text1.setText(item.dept_name + "  " + item.doctor_name);
                            text2.setText("当前就诊：" + item.current_no + "号");
                            text3.setText("候诊" + item.wait_count + "人");
                        }
                    });
                } else {
                    error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                }
            }
        });
    }

    /**
     * One row of the S_05030 reply, filled by Gson from matching JSON keys; checkValidity accepts
     * every row.
     */
    class Wait implements HttpRequestResult.DataCheck {
        public String dept_name; //科室
        public String doctor_name; //医生
        public String current_no; //当前叫号
        public String wait_count; //候诊人数

        @Override
        public boolean checkValidity() {
            return true;
        }
    }
}
