package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.BaseExamItem;
import com.valdavel.doctorQH.model.Exam;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 体检报告：就诊人在所选医院最近一次体检的各分科、检验、总检结果
 */
public class ExamActivity extends BaseAppCompatActivity {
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
        httpRequest("http://health-portal.example:8088/rmc/mobile/web", data, "S_05005", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String str) {
                HttpRequestResult<Exam> obj = gson.fromJson(str, new TypeToken<HttpRequestResult<Exam>>() {
                }.getType());
                if (obj != null && obj.result == 1) {
                    if (obj.data != null) {
                        listView.setAdapter(new ExamAdapter(obj.data.toList()));
                    }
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
        ((TextView) titleView.findViewById(R.id.title_text)).setText(R.string.homepage_checkup);
    }

    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 每行由BaseExamItem自己生成视图
     */
    class ExamAdapter extends BaseAdapter {
        private ArrayList<BaseExamItem> items;

        ExamAdapter(ArrayList<BaseExamItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return items.get(position).getView(mContext, getLayoutInflater());
        }
    }
}
