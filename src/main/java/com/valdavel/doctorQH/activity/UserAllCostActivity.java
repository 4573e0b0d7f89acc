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
 * 费用查询：就诊人在所选医院的费用明细
 */
public class UserAllCostActivity extends BaseAppCompatActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_list);
        initActionBar();
        listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.empty));

        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(this);
        data.addProperty("hos_code", getIntent().getStringExtra("hospital_code"));
        data.addProperty("identy_id", getIntent().getStringExtra("identyId"));
        data.addProperty("user_name", getIntent().getStringExtra("user_name"));
        data.addProperty("token", prefs.getString("token", null));
        httpRequest("http://health-portal.example:8088/rmc/mobile/web", data, "S_05001", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String str) {
                HttpRequestResult<Cost> obj = gson.fromJson(str, new TypeToken<HttpRequestResult<Cost>>() {
                }.getType());
                if (obj != null && obj.result == 1) {
                    listView.setAdapter(new CostAdapter(mContext, obj.data_list));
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
        ((TextView) titleView.findViewById(R.id.title_text)).setText(R.string.homepage_cost);
    }

    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    class CostAdapter extends BaseListAdapter {

        public CostAdapter(Context context, List<Cost> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_query_list_item, null);
            }
            Cost item = (Cost) getItem(position);
            ((TextView) convertView.findViewById(R.id.text_1)).setText(item.item_name);
            ((TextView) convertView.findViewById(R.id.text_2)).setText(item.dept_name + "  " + item.fee_date);
            ((TextView) convertView.findViewById(R.id.text_3)).setText("¥" + item.fee);
            return convertView;
        }
    }

    class Cost implements HttpRequestResult.DataCheck {
        public String item_name; //项目
        public String dept_name; //科室
        public String fee_date; //日期
        public String fee; //金额

        @Override
        public boolean checkValidity() {
            return true;
        }
    }
}
