/*
 * Shows a fixed two-entry menu of health record pages. Tapping an entry opens
 * SimpleWebViewActivity in full-screen mode on that entry's URL, which ends with the ID stored in
 * preferences under "identyId".
 */
package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.BaseListAdapter;
import com.valdavel.doctorQH.webview.SimpleWebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class HealthRecordActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private HealthRecordAdapter adapter;
    private String identity_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_health_record);

        // Read before the list is built, because initHealthRecordItemList appends it to each URL.
        identity_id = prefs.getString("identyId", null);

        listView = findViewById(R.id.list_view);
        // The empty view appears only if the adapter holds no items.
        listView.setEmptyView(findViewById(R.id.empty));

        adapter = new HealthRecordAdapter(mContext, initHealthRecordItemList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View title_view = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        actionBar.setCustomView(title_view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) title_view.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView titleText = title_view.findViewById(R.id.title_text);
        titleText.setText("健康档案");
    }

    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's HealthRecordItem comes straight from the adapter list; its url is
        // passed as the "url" extra.
        HealthRecordItem item = (HealthRecordItem) parent.getItemAtPosition(position);
        Intent intent = new Intent(mContext, SimpleWebViewActivity.class);
        intent.putExtra("is_full", true);
        intent.putExtra("url", item.url);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Returns List<?> to match the BaseListAdapter constructor. The order of the add calls is the
     * on-screen order.
     */
    private List<?> initHealthRecordItemList() {
        List<HealthRecordItem> recordItemList = new ArrayList<HealthRecordItem>();
        recordItemList.add(new HealthRecordItem(null, R.drawable.health_record_yfbj,
                "p_care", "http://203.0.113.38:10001/app/app/yimiaos.html?cardNo=" + identity_id));
        recordItemList.add(new HealthRecordItem(null, R.drawable.health_record_ycf,
                "孕产妇", "http://203.0.113.38:10001/app/app/ycfs.html?cardNo=" + identity_id));
        return recordItemList;
    }

    /**
     * Reuses convertView when given one and rebinds the icon and title on every call. A null title
     * is shown as an empty string.
     */
    class HealthRecordAdapter extends BaseListAdapter {

        public HealthRecordAdapter(Context context, List<?> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.activity_health_record_item, null);
            }
            HealthRecordItem item = (HealthRecordItem) getItem(position);
            ((ImageView) convertView.findViewById(R.id.icon_view)).setImageResource(item.iconId);
            ((TextView) convertView.findViewById(R.id.title)).setText(null == item.title ? "" : item.title);
            return convertView;
        }
    }

    /**
     * 健康档案类
     */
    class HealthRecordItem {
        /**
         * Both entries are created with a null id; rows are identified only by position and url.
         */
        String id;

        int iconId;

        String title;

        String url;

        public HealthRecordItem(String id, int iconId, String title, String url) {
            this.id = id;
            this.iconId = iconId;
            this.title = title;
            this.url = url;
        }
    }
}
