package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.BaseListAdapter;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 体检预约：本人的体检预约记录
 */
public class PhysicalAppointmentListActivity extends BaseAppCompatActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_list);
        initActionBar();
        listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.empty));

        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(this);
        data.addProperty("identy_id", prefs.getString("identyId", null));
        data.addProperty("token", prefs.getString("token", null));
        httpRequest("http://health-portal.example:8088/rmc/mobile/web", data, "S_05040", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String str) {
                HttpRequestResult<Appointment> obj = gson.fromJson(str, new TypeToken<HttpRequestResult<Appointment>>() {
                }.getType());
                if (obj != null && obj.result == 1) {
                    listView.setAdapter(new AppointmentAdapter(mContext, obj.data_list));
                } else {
                    error(obj == null || TextUtils.isEmpty(obj.message) ? "失败" : obj.message);
                }
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View titleView = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        actionBar.setCustomView(titleView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) titleView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ((TextView) titleView.findViewById(R.id.title_text)).setText("体检预约");
    }

    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    class AppointmentAdapter extends BaseListAdapter {

        public AppointmentAdapter(Context context, List<Appointment> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_query_list_item, null);
            }
            Appointment item = (Appointment) getItem(position);
            ((TextView) convertView.findViewById(R.id.text_1)).setText(item.package_name);
            ((TextView) convertView.findViewById(R.id.text_2)).setText(item.hos_name + "  " + item.appoint_date);
            ((TextView) convertView.findViewById(R.id.text_3)).setText(item.status);
            return convertView;
        }
    }

    class Appointment implements HttpRequestResult.DataCheck {
        public String hos_name; //医院
        public String package_name; //体检套餐
        public String appoint_date; //预约日期
        public String status; //状态

        @Override
        public boolean checkValidity() {
            return true;
        }
    }
}
