package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.ArrangeAdapter;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医生排班: 医院今后七天的出诊日期及是否还有号 (S_00105), extras hospital_code, hospital_name.
 */
public class DoctorDutyActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_list);
        ChooseHospitalActivity.initTitleBar(this, getIntent().getStringExtra("hospital_name"));
        final ArrayList<HashMap<String, String>> duties = new ArrayList<>();
        final ArrangeAdapter adapter = new ArrangeAdapter(this, duties);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);

        final ArrayList<ChooseDateActivity.TreatDateInfo> dates = new ArrayList<>();
        JsonObject param = DoctorUtil.getHttpDefaultJsonParam(this);
        param.addProperty("hos_code", getIntent().getStringExtra("hospital_code"));
        ChooseDateActivity.requestTreatDates(this, param, dates, new Runnable() {
            @Override
            public void run() {
                for (ChooseDateActivity.TreatDateInfo date : dates) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("dutyDate", date.treat_date);
                    map.put("s_state", date.s_state);
                    duties.add(map);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }
}
