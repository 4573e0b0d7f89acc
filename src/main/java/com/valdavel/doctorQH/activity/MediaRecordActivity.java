package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 影像记录：就诊人在所选医院的影像检查，点击查看图片
 */
public class MediaRecordActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_list);
        initActionBar();
        listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setOnItemClickListener(this);

        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(this);
        data.addProperty("hos_code", getIntent().getStringExtra("hospital_code"));
        data.addProperty("identy_id", getIntent().getStringExtra("identyId"));
        data.addProperty("user_name", getIntent().getStringExtra("user_name"));
        data.addProperty("token", prefs.getString("token", null));
        httpRequest("http://health-portal.example:8088/rmc/mobile/web", data, "S_05004", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String str) {
                HttpRequestResult<Media> obj = gson.fromJson(str, new TypeToken<HttpRequestResult<Media>>() {
                }.getType());
                if (obj != null && obj.result == 1) {
                    listView.setAdapter(new MediaAdapter(mContext, obj.data_list));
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
        ((TextView) titleView.findViewById(R.id.title_text)).setText(R.string.homepage_record);
    }

    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Media item = (Media) parent.getItemAtPosition(position);
        ArrayList<String> pictures = new ArrayList<>();
        for (String pic : (item.pictures == null ? "" : item.pictures).split(",")) {
            if (!pic.trim().isEmpty()) pictures.add(pic.trim());
        }
        Intent intent = new Intent(this, PictureListActivity.class);
        intent.putStringArrayListExtra("pictures", pictures);
        intent.putExtra("title", item.exam_type + " 图片列表");
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    class MediaAdapter extends BaseListAdapter {

        public MediaAdapter(Context context, List<Media> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_query_list_item, null);
            }
            Media item = (Media) getItem(position);
            ((TextView) convertView.findViewById(R.id.text_1)).setText(item.exam_type);
            ((TextView) convertView.findViewById(R.id.text_2)).setText(item.exam_no);
            ((TextView) convertView.findViewById(R.id.text_3)).setText(item.exam_date);
            return convertView;
        }
    }

    class Media implements HttpRequestResult.DataCheck {
        public String exam_no; //检查号
        public String exam_type; //检查类型
        public String exam_date; //检查日期
        public String pictures; //图片地址，逗号分隔

        @Override
        public boolean checkValidity() {
            return true;
        }
    }
}
