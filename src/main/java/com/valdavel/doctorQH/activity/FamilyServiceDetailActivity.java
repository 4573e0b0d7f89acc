/*
 * Fetches the detail entries of one service package and shows each as an expanded group. itemId
 * comes from the intent, and the request body's "no" field is "0004" with itemId in "data".
 * Refresh, parsing, clearing and expanding follow the same order as the package list. The callback
 * reads the code through Result, parses again as SuccessResult on "000", wraps each FamilyPackage
 * in a one-item group inside the dataList shared with detailAdapter, and then expands every group.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.FamilyServiceDetailAdapter;
import com.valdavel.doctorQH.model.FamilyPackage;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 我的服务包明细列表
 */
public class FamilyServiceDetailActivity extends BaseAppCompatActivity {

    private SwipeRefreshLayout swipe_package_detail;
    private ExpandableListView list_package_detail;
    /**
     * Passed by reference to detailAdapter; each inner list is one group with a single
     * FamilyPackage child.
     */
    private ArrayList<ArrayList<FamilyPackage>> dataList = new ArrayList<ArrayList<FamilyPackage>>();
    private FamilyServiceDetailAdapter detailAdapter;

    /**
     * Read from the "itemId" extra; null if absent, and sent unchanged.
     */
    private String itemId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_service_detail);

        Intent intent = getIntent();
        // Returns without binding views or requesting data.
        if(intent == null) { return; }

        itemId = intent.getStringExtra("itemId");

        initActionBar();

        // Depends on initPageView having created the spinner, the list and the adapter.
        initPageView();
        initPackageData();
    }

    /**
     * 初始化Actionbar
     */
    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View actionBarPartView = getLayoutInflater().inflate(R.layout.layout_title_back_text, null);
        actionBar.setCustomView(actionBarPartView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // The parent of the custom view is the action bar's Toolbar; clearing its insets removes
        // the side gaps.
        Toolbar toolbar = (Toolbar) actionBarPartView.getParent();
        toolbar.setContentInsetsAbsolute(0, 0);

        TextView title_text = (TextView)actionBarPartView.findViewById(R.id.title_text);
        title_text.setText("签约服务包");
    }

    /**
     * 初始化页面控件
     */
    private void initPageView(){
        swipe_package_detail = (SwipeRefreshLayout)findViewById(R.id.swipe_package_detail);
        swipe_package_detail.setEnabled(true);
        // A pull re-runs initPackageData, which replaces the whole list.
        swipe_package_detail.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initPackageData();
            }
        });
        swipe_package_detail.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        list_package_detail = (ExpandableListView)findViewById(R.id.list_package_detail);
        // Gets the live dataList, so this activity changes the adapter's data directly.
        detailAdapter = new FamilyServiceDetailAdapter(this,dataList);

        list_package_detail.setAdapter(detailAdapter);
    }

    /**
     * 取消事件
     */
    public void onCancelEvent(View v){
        this.finish();
        // Runs after finish so that the close has no animation.
        overridePendingTransition(0, 0);
    }


    /**
     * 初始化服务包明细信息
     */
    private void initPackageData(){
        // Turned on for every load; every callback path turns it off.
        swipe_package_detail.setRefreshing(true);

        JsonObject paramObject = DoctorUtil.getHttpFamilyJsonParam();
        // Same base parameters as the other screens, with "0004" as the request number.
        paramObject.addProperty("no", "0004");

        JsonObject dataObject = new JsonObject();

        dataObject.addProperty("itemId",itemId);
        paramObject.add("data",dataObject);

        // The body is the serialized JSON text, and the wait is capped at 30 * 1000 = 30 000 ms.
        Ion.with(this)
                .load("http://www.family-doctor.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30 * 1000)
                .setStringBody(paramObject.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream streamRes) {
                        swipe_package_detail.setRefreshing(false);
                        // A network failure keeps the current list and shows a toast.
                        if(e != null) { ToastUtils.showShort(mContext, "网络异常,请检查网络设置!"); return; }

                        try {
                            // An IOException from reading the stream goes to the last catch, and
                            // the list is left unchanged.
                            String strRes = DoctorUtil.streamToString(streamRes);

                            Gson gson = new Gson();

                            Result res = gson.fromJson(strRes,new TypeToken<Result>(){}.getType());

                            // Reached only after the first parse succeeds; from here on, every
                            // branch starts with an empty list.
                            dataList.clear();
                            detailAdapter.notifyDataSetChanged();
                            // A null parse result, such as from an empty body, gives a toast and
                            // leaves the list empty.
                            if(res == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                            }else{
                                if ("000".equals(res.code)){// 成功
                                    SuccessResult sRes = gson.fromJson(strRes,new TypeToken<SuccessResult>(){}.getType());
                                    // Returns quietly with the list already cleared.
                                    if(sRes== null) { return ; }

                                    PayLoad payLoad = sRes.payLoad;
                                    if(payLoad != null){
                                        ArrayList<FamilyPackage> fPackages = payLoad.data;
                                        // A null or empty data array shows "no data" and leaves
                                        // the list empty.
                                        if(fPackages == null || fPackages.isEmpty()){
                                            ToastUtils.showShort(mContext,"没有数据");
                                        }else{
                                            for(FamilyPackage fp : fPackages){
                                                // Null entries give no group, so the group count is
                                                // at most the array size.
                                                if(fp == null){ continue; }
                                                ArrayList<FamilyPackage> childList = new ArrayList<FamilyPackage>();
                                                childList.add(fp);

                                                dataList.add(childList);
                                            }

                                            // Notify first so that the ExpandableListView knows
                                            // the groups before they are expanded.
                                            detailAdapter.notifyDataSetChanged();

                                            // groupCount is taken once after filling; for example,
                                            // 2 entries expand positions 0 and 1.
                                            for(int groupPosition = 0,groupCount = dataList.size();groupPosition < groupCount;++groupPosition){
                                                list_package_detail.expandGroup(groupPosition);
                                            }
                                        }
                                    }else{
                                        ToastUtils.showShort(mContext,"数据无效");
                                    }
                                    // Success and its sub-cases end here without printing the raw
                                    // text.
                                    return;
                                }else if("001".equals(res.code)){

                                }else if("002".equals(res.code)){

                                }else if("003".equals(res.code)){

                                }else if("004".equals(res.code)){ // 接口调用错误
                                    ToastUtils.showShort(mContext, "接口调用错误");
                                    return;
                                }
                                // Reached for codes "001" to "003" and any unlisted code; nothing
                                // is shown to the user.
                                System.out.print(strRes);
                            }
                        } catch (JsonSyntaxException exc) {
                            // JSON that does not match the expected shape lands here with its own
                            // toast.
                            ToastUtils.showShort(mContext, "后台数据解析异常");
                        } catch (IOException exc) {
                            ToastUtils.showShort(mContext, "后台数据IO异常");
                        }
                    }
                });
    }

    /**
     * 返回结果
     */
    class Result{
        /**
         * Only code is read to pick the branch; mesg is never used.
         */
        String code;
        String mesg;
    }
    /**
     * 成功时返回的实体
     */
    class SuccessResult{
        String code;
        String mesg;

        PayLoad payLoad;
    }

    /**
     * data holds the package's entries; code is not read.
     */
    class PayLoad{
        String code;
        ArrayList<FamilyPackage>  data;
    }
}
