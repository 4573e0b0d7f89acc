/*
 * Shows a paged list of the latest messages fetched from a web service, with pull-to-refresh and
 * pull-up load-more. onCreate builds the action bar and the list, then starts the first load. The
 * refresh layout's callbacks reset or advance c_page and call loadMessageData, which sends one
 * request at a time. Its callback appends each page to dataList, which MessageAdapter shares, or
 * sends error messages to errorHandler. isLoading is set before each request and cleared when it
 * completes, so refreshes and load-mores that overlap a running request are dropped; tapping a row
 * opens MessageActivity with that message's id.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.MessageAdapter;
import com.valdavel.doctorQH.fragment.HomePageNewFragment;
import com.valdavel.doctorQH.refresh.BGANormalRefreshViewHolder;
import com.valdavel.doctorQH.refresh.BGARefreshLayout;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MessageListActivity extends BaseAppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener{

    private String hos_code;
    /**
     * Backing list shared by reference with MessageAdapter; it is only cleared or appended to in
     * place and the adapter notified, never reassigned, so the adapter always sees this same list.
     */
    private ArrayList<HomePageNewFragment.ReMessage> dataList = new ArrayList<>();
    /**
     * 1-based; reset to 1 on refresh, incremented before each load-more request and stepped back
     * when that request fails.
     */
    private int c_page = 1;//请求第几页的数据
    private View empty_view;
    private TextView empty_text;
    private ProgressBar empty_progress;
    private MessageAdapter adapter;
    private BGARefreshLayout refreshLayout;
    //正在加载刷新数据
    private boolean isLoading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list_layout);
        hos_code = prefs.getString("hospital_code", "");
        initActionBar();
        initPageView();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Ignoring a pull while a request is in flight keeps the list and page number from being
        // reset under that request's callback.
        if (isLoading) {
            return;
        }
        // Clearing before the request makes the refreshed first page replace the old rows instead
        // of being appended after them.
        dataList.clear();
        c_page = 1;
        loadMessageData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false reports that no load-more was started because another request is still
        // running.
        if (isLoading) {
            return false;
        }
        // Advanced before the request so it asks for the next page; a failed request undoes this
        // through stepBackFailedPage.
        c_page ++;
        loadMessageData();
        return true;
    }

    public void onCancelEvent (View view) {
        this.finish();
        overridePendingTransition(0, 0);
    }


    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        actionBar.setCustomView(mActionBarView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The custom view's parent is the action bar's Toolbar; zeroing its content insets lets
        // the custom bar fill the full width.
        Toolbar parent = (Toolbar) mActionBarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ((TextView)mActionBarView.findViewById(R.id.title_text)).setText("最新消息");
    }

    private void initPageView() {
        empty_view = findViewById(android.R.id.empty);
        empty_text = (TextView) empty_view.findViewById(R.id.empty_text);
        empty_progress = (ProgressBar) empty_view.findViewById(R.id.empty_progress);
        ListView choose_list_left = (ListView) findViewById(R.id.choose_list_left);

        choose_list_left.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//设置可以单选Item
        choose_list_left.setItemsCanFocus(true);
        choose_list_left.setEmptyView(empty_view);//设置ListView如果没有数据时显示
        // Starting state of the empty view: spinner shown, text hidden, until the first response
        // decides between rows and the empty message.
        empty_progress.setVisibility(View.VISIBLE);
        empty_text.setVisibility(View.GONE);

        refreshLayout = (BGARefreshLayout)findViewById(R.id.swipe_container);
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this,true);
        refreshViewHolder.setLoadingMoreText("正在加载更多...");
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        adapter = new MessageAdapter(mContext, dataList);
        choose_list_left.setAdapter(adapter);
        choose_list_left.setOnItemClickListener(this);
        // First page is requested here while c_page is still 1.
        loadMessageData();
    }

    private void loadMessageData() {
        // Second guard, because initPageView calls this directly without the delegate callbacks'
        // checks.
        if (isLoading) {
            return;
        }
        // Set before the asynchronous request and cleared only at the top of its callback, so at
        // most one request is outstanding.
        isLoading = true;
        JsonObject reqData = DoctorUtil.getHttpDefaultJsonParam(this);
        reqData.addProperty("hos_code","630000000000");
        reqData.addProperty("page", c_page);
        // Each request asks for one page of 15 items, numbered by c_page.
        reqData.addProperty("pagesize", 15);

        Ion.with(this)
                .load("http://api.example:8088/rmc/mobile/web")
                .setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                .setHeader("Accept", "application/json")
                .setTimeout(12000)//设置超时时间
                .setBodyParameter("bs_code", "S_09001")
                .setBodyParameter("reqData", reqData.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, final InputStream inputStream) {

                        // One callback serves the first load, refresh and load-more, so the flag
                        // and both indicators are reset first, whatever the outcome.
                        isLoading = false;
                        refreshLayout.endRefreshing();
                        refreshLayout.endLoadingMore();
                        // A transport failure sends a Message with what 1 and a network text to
                        // errorHandler and rolls the page back; the stream check below runs
                        // independently.
                        if(null != e){
                            Message message = new Message();
                            message.what =1;
                            message.obj = "网络异常,请检查网络设置!";
                            errorHandler.sendMessage(message);
                            stepBackFailedPage();
                        }
                        if(inputStream != null){
                            Gson gson = new Gson();
                            try {
                                // Gson maps the JSON keys result, message and data_list onto
                                // Result by name; malformed JSON goes to the JsonSyntaxException
                                // branch and a failed read to the IOException branch.
                                Result result = gson.fromJson(DoctorUtil.streamToString(inputStream), new TypeToken<Result>(){}.getType());
                                if (result != null) {
                                    // Only result 1 counts as success; any other code becomes the
                                    // Message's what, with the server's text or a generic failure
                                    // text when that text is empty.
                                    if (result.result == 1) {
                                        if (result.data_list != null && result.data_list.size() > 0) {
                                            dataList.addAll(result.data_list);
                                        } else {
                                            // An empty page adds nothing; rows from earlier pages
                                            // stay in the list.
                                            Toast.makeText(MessageListActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                                        }
                                        // Tests the accumulated list, not this page, so an empty
                                        // later page still leaves earlier rows visible.
                                        if (dataList.size() > 0) {
                                            empty_text.setVisibility(View.GONE);
                                            empty_progress.setVisibility(View.GONE);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            showEmptyData();
                                        }
                                    } else {
                                        Message message = new Message();
                                        message.what = result.result;
                                        message.obj = TextUtils.isEmpty(result.message) ? "失败" : result.message;
                                        errorHandler.sendMessage(message);
                                        stepBackFailedPage();
                                    }
                                } else {
                                    // A null parse result, as Gson returns for an empty body,
                                    // shows the empty state and drops any loaded rows.
                                    showEmptyData();
                                }
                            }catch (JsonSyntaxException je){
                                Message message = new Message();
                                message.what =1;
                                message.obj = "后台数据解析异常";
                                errorHandler.sendMessage(message);
                                stepBackFailedPage();
                            } catch (IOException ioe){
                                Message message = new Message();
                                message.what =1;
                                message.obj = "后台数据IO异常";
                                errorHandler.sendMessage(message);
                                stepBackFailedPage();
                            }
                        }
                    }
                });
    }

    /** A failed load-more steps back, so the next pull-up asks for this page again. */
    private void stepBackFailedPage() {
        if (c_page > 1) {
            c_page--;
        }
    }

    private void showEmptyData() {
        // Notifying after the clear keeps the adapter in step with the emptied list before the
        // empty text is shown.
        dataList.clear();
        adapter.notifyDataSetChanged();
        empty_text.setVisibility(View.VISIBLE);
        empty_progress.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes dataList directly, since the adapter was built on that same list.
        HomePageNewFragment.ReMessage newsInfo = dataList.get(position);
        if (newsInfo != null) {
            Intent intent = new Intent(this, MessageActivity.class);
            // Only the message id is handed on, under the extra key "id".
            intent.putExtra("id", newsInfo.id);
            startActivity(intent);
        }
    }

    /**
     * Response shape that Gson fills; the field names must match the JSON keys.
     */
    class Result {
        int result;
        String message;
        ArrayList<HomePageNewFragment.ReMessage> data_list;
    }
}
