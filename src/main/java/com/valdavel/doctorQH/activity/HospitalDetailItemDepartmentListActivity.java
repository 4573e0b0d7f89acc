/*
 * Lists a hospital's departments from S_00103 for the hospital_code in the intent, and shows the
 * tapped department's intro in a dialog. ChooseHospitalActivity.requestList fills departments and
 * refreshes the adapter. The click handler reads from that same list by position.
 */
package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.ChooseAdapter;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 科室介绍: 医院的科室 (S_00103), 点开看科室简介. extras hospital_code, hospital_name.
 */
public class HospitalDetailItemDepartmentListActivity extends BaseAppCompatActivity {
    /**
     * Shared with the adapter; requestList clears and refills it on each successful load.
     */
    private final ArrayList<HospitalDetailDepartment> departments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_list);
        initTitleBar(this, R.layout.layout_title_back_bar, getIntent().getStringExtra("hospital_name"));
        ListView listView = (ListView) findViewById(R.id.list);
        ChooseAdapter<HospitalDetailDepartment> adapter = new ChooseAdapter<>(this, R.layout.choose_list_item, departments);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HospitalDetailDepartment department = departments.get(position);
                // The dialog only shows text, and its button has no listener, so it just
                // dismisses.
                new AlertDialog.Builder(HospitalDetailItemDepartmentListActivity.this).setTitle(department.dept_name)
                        .setMessage(department.intro).setPositiveButton("确定", null).show();
            }
        });

        JsonObject param = DoctorUtil.getHttpDefaultJsonParam(this);
        param.addProperty("hos_code", getIntent().getStringExtra("hospital_code"));
        ChooseHospitalActivity.requestList(this, param, "S_00103", new TypeToken<HttpRequestResult<HospitalDetailDepartment>>() {
        }.getType(), departments, adapter);
    }

    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }

    public static class HospitalDetailDepartment implements HttpRequestResult.DataCheck {
        public String dept_name;
        public String intro;

        /**
         * A department is valid only when dept_name is present.
         */
        @Override
        public boolean checkValidity() {
            return dept_name != null;
        }
    }
}
