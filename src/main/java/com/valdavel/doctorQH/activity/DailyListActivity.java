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
 * 日清单：就诊人在所选医院的每日费用清单
 */
public class DailyListActivity extends BaseAppCompatActivity {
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
        httpRequest("http://health-portal.example:8088/rmc/mobile/web", data, "S_05003", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String str) {
                HttpRequestResult<Daily> obj = gson.fromJson(str, new TypeToken<HttpRequestResult<Daily>>() {
                }.getType());
                if (obj != null && obj.result == 1) {
                    listView.setAdapter(new DailyAdapter(mContext, obj.data_list));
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
        ((TextView) titleView.findViewById(R.id.title_text)).setText(R.string.homepage_daily_list);
    }

    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    class DailyAdapter extends BaseListAdapter {

        public DailyAdapter(Context context, List<Daily> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_query_list_item, null);
            }
            Daily item = (Daily) getItem(position);
            ((TextView) convertView.findViewById(R.id.text_1)).setText(item.item_name);
            ((TextView) convertView.findViewById(R.id.text_2)).setText(item.fee_date + "  " + item.price + " × " + item.amount);
            ((TextView) convertView.findViewById(R.id.text_3)).setText("¥" + item.fee);
            return convertView;
        }
    }

    class Daily implements HttpRequestResult.DataCheck {
        public String fee_date; //日期
        public String item_name; //项目
        public String price; //单价
        public String amount; //数量
        public String fee; //金额

        @Override
        public boolean checkValidity() {
            return true;
        }
    }
}
