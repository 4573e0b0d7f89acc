/*
 * Lists a hospital's information entries from S_00108 for the hospital_code in the intent. Tapping
 * an entry of type dept opens the department list with this intent's extras copied, so it receives
 * the same hospital_code and hospital_name. Any other entry shows its title and content in a
 * dialog.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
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
 * 医院介绍: 介绍条目 (S_00108), 点开看内容; type 为 dept 的条目列出科室
 * (HospitalDetailItemDepartmentListActivity). extras hospital_code, hospital_name.
 */
public class HospitalDetailItemActivity extends BaseAppCompatActivity {
    /**
     * Filled in place by requestList and read by position in the click handler.
     */
    private final ArrayList<HospitalItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_list);
        initTitleBar(this, R.layout.layout_title_back_bar, getIntent().getStringExtra("hospital_name"));
        ListView listView = (ListView) findViewById(R.id.list);
        ChooseAdapter<HospitalItem> adapter = new ChooseAdapter<>(this, R.layout.choose_list_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HospitalItem item = items.get(position);
                // Written as "dept".equals so that a null type falls to the dialog branch.
                if ("dept".equals(item.type)) {
                    Intent intent = new Intent(HospitalDetailItemActivity.this, HospitalDetailItemDepartmentListActivity.class);
                    // Copies every extra of the incoming intent, including hospital_code and
                    // hospital_name.
                    intent.putExtras(getIntent());
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    new AlertDialog.Builder(HospitalDetailItemActivity.this).setTitle(item.title)
                            .setMessage(item.content).setPositiveButton("确定", null).show();
                }
            }
        });

        JsonObject param = DoctorUtil.getHttpDefaultJsonParam(this);
        param.addProperty("hos_code", getIntent().getStringExtra("hospital_code"));
        ChooseHospitalActivity.requestList(this, param, "S_00108", new TypeToken<HttpRequestResult<HospitalItem>>() {
        }.getType(), items, adapter);
    }

    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }

    public static class HospitalItem implements HttpRequestResult.DataCheck {
        public String title;
        public String content;
        public String type;

        /**
         * An entry is valid only when it has a title.
         */
        @Override
        public boolean checkValidity() {
            return title != null;
        }
    }
}
