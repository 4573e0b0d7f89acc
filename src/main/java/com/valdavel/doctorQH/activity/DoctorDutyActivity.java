/*
 * Shows a hospital's duty dates by reusing ChooseDateActivity.requestTreatDates with hospital_code
 * from the intent. That request fills a list of TreatDateInfo, but ArrangeAdapter shows maps. The
 * adapter's notifyDataSetChanged is therefore overridden to rebuild its rows from dates every time
 * it is called.
 */
package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.ArrangeAdapter;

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
        initTitleBar(this, R.layout.layout_title_back_bar, getIntent().getStringExtra("hospital_name"));
        final ArrayList<ChooseDateActivity.TreatDateInfo> dates = new ArrayList<>();
        final ArrayList<HashMap<String, String>> duties = new ArrayList<>();
        ArrangeAdapter adapter = new ArrangeAdapter(this, duties) {
            @Override
            public void notifyDataSetChanged() { // 出诊日期转为 ArrangeAdapter 的行
                duties.clear();
                for (ChooseDateActivity.TreatDateInfo date : dates) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("dutyDate", date.treat_date);
                    map.put("s_state", date.s_state);
                    duties.add(map);
                }
                super.notifyDataSetChanged();
            }
        };
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        ChooseDateActivity.requestTreatDates(this, getIntent().getStringExtra("hospital_code"), dates, adapter);
    }

    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }
}
