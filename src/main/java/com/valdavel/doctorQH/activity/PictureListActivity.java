/*
 * Shows a list of pictures whose URLs arrive as the "pictures" string-list extra, under a custom
 * title bar whose text comes from the "title" extra. onCreate reads both extras, sets up the title
 * bar and binds the list to PictureListAdapter. The adapter turns each URL into a row whose
 * ImageView is filled by Ion. When the list has no URLs, an inflated empty view with a visible
 * text and a hidden progress bar takes its place.
 */
package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class PictureListActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener {
    private String title;
    private ListView listView;
    private PictureListAdapter adapter;
    private ArrayList<String> pictureList;
    private View empty_view;
    private ProgressBar empty_progress;
    private TextView empty_text;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        // May be null when the extra is absent; the adapter swaps null for an empty list, so
        // getCount then returns 0 and the empty view shows.
        pictureList = getIntent().getStringArrayListExtra("pictures");
        initActionBar();
        setContentView(R.layout.activity_picture_list);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        adapter = new PictureListAdapter(this, pictureList);
        listView.setAdapter(adapter);
        // The empty view is inflated without a parent and then attached to the ListView's parent,
        // because setEmptyView only toggles visibility and does not add the view to the hierarchy
        // itself.
        empty_view = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        empty_text = (TextView) empty_view.findViewById(R.id.empty_text);
        empty_progress = (ProgressBar) empty_view.findViewById(R.id.empty_progress);
        // Only the text is shown and the progress bar stays hidden, since no loading step ever
        // sets it visible.
        empty_text.setVisibility(View.VISIBLE);
        empty_progress.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(empty_view);
        listView.setEmptyView(empty_view);

        initPictureViews();
    }

    /***
     * 初始化ActionBar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = getLayoutInflater();
        View titleView = inflater.inflate(R.layout.layout_title_back_bar, null);
        actionBar.setCustomView(titleView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // setCustomView has just placed titleView inside the action bar's Toolbar, so its parent
        // can be cast to Toolbar; zero insets let the custom bar span the full width.
        Toolbar parent = (Toolbar) titleView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        TextView title_text = (TextView) titleView.findViewById(R.id.title_text);
        // Falls back to a fixed default title when no "title" extra was passed.
        if (title != null) {
            title_text.setText(title);
        } else {
            title_text.setText("图片浏览");
        }
    }

    /**
     * 标题取消事件
     *
     * @param view
     */
    public void onCancelEvent(View view) {
        // Closes with no exit animation; passing 0, 0 suppresses the transition after finish.
        finish();
        overridePendingTransition(0, 0);
    }

    private void initPictureViews() {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 图片列表Adapter
     */
    class PictureListAdapter extends BaseAdapter {
        /**
         * Never null: both the constructor and setData replace null with an empty list, so
         * getCount and getItem need no null checks.
         */
        private List<String> data;
        private Context context;
        private LayoutInflater inflater;

        public PictureListAdapter(Context context, List<String> data) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.data = data != null ? data : new ArrayList<String>();
        }

        /**
         * Only swaps the backing list; the ListView redraws after notifyDataSetChanged is called.
         */
        public void setData(List<String> data) {
            this.data = data != null ? data : new ArrayList<String>();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View conView, ViewGroup parent) {
            // Recycled rows are reused as-is and only inflated when the ListView hands in null.
            View convertView = conView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_picture_list_item, null);
            }
            ImageView pictureView = (ImageView) convertView.findViewById(R.id.picture);
            // Ion's load is called only when the row layout has the picture view.
            if (pictureView != null) {
                // Each call loads data.get(position) into the reused ImageView. The default
                // picture shows while loading and again on failure. The timeout is 30 * 400 =
                // 12000 ms.
                Ion.with(context).load(data.get(position))
                        .setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                        .setTimeout(30 * 400)
                        .withBitmap()
                        .placeholder(R.drawable.default_picture)
                        .error(R.drawable.default_picture)
                        .intoImageView(pictureView);
            }
            return convertView;
        }
    }

}
