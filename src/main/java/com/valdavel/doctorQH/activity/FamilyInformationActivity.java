/*
 * Loads one signed agreement from the proxy server and shows its fields as text. onCreate reads
 * the "caseId" extra, replaces the action bar title, binds the refresh spinner and nine text
 * views, then calls initContractData; pulling down to refresh runs the same request again. The
 * request body's "no" field is "0002" and its "data" object holds casId. The callback parses the
 * reply once as Result to read code, and on "000" parses the same text again as SuccessResult and
 * passes payLoad.data to setPageView. The nested classes mirror the reply's JSON for Gson, so
 * their field names must match its keys.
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
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;

/**
 * 签约协议详情界面
 */
public class FamilyInformationActivity extends BaseAppCompatActivity {
    // 列表下拉控件、信息文本
    private SwipeRefreshLayout swipe_loading;
    /**
     * Assigned in initPageView and written only by setPageView, so initPageView must run before
     * any reply arrives.
     */
    private TextView contract_service_text,contract_name_text,contract_time_text,contract_address_text,
            contract_content_text,contract_require_text,contract_blame_text,contract_break_text,
            contract_safeguards_text;

    /**
     * Null if the extra is absent; it goes into the request body unchanged under the key casId.
     */
    private String caseId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_information);

        Intent intent = getIntent();
        // With no intent the layout is still set, but no views are bound and no request is sent.
        if(intent == null) { return; }

        caseId = intent.getStringExtra("caseId");

        initActionBar();

        // Must come before initContractData, which calls swipe_loading.setRefreshing right away.
        initPageView();
        initContractData();
    }

    /**
     * 初始化Actionbar
     */
    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        // Hides the home icon and default title so that only the custom view fills the bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View actionBarPartView = getLayoutInflater().inflate(R.layout.layout_title_back_text, null);
        actionBar.setCustomView(actionBarPartView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // The custom view's parent is the Toolbar behind the action bar; zeroing its content
        // insets lets the title view span the full width. The cast fails if that parent is not a
        // Toolbar.
        Toolbar toolbar = (Toolbar) actionBarPartView.getParent();
        toolbar.setContentInsetsAbsolute(0, 0);

        TextView title_text = (TextView)actionBarPartView.findViewById(R.id.title_text);
        title_text.setText("协议详情");
    }

    /**
     * 初始化页面控件
     */
    private void initPageView(){
        swipe_loading = (SwipeRefreshLayout)findViewById(R.id.swipe_loading);
        swipe_loading.setEnabled(true);
        // Each pull starts a new, independent request through the same method.
        swipe_loading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initContractData();
            }
        });
        swipe_loading.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        contract_service_text = (TextView)findViewById(R.id.contract_service_text);
        contract_name_text = (TextView)findViewById(R.id.contract_name_text);
        contract_time_text = (TextView)findViewById(R.id.contract_time_text);
        contract_address_text = (TextView)findViewById(R.id.contract_address_text);
        contract_content_text = (TextView)findViewById(R.id.contract_content_text);
        contract_require_text = (TextView)findViewById(R.id.contract_require_text);
        contract_blame_text = (TextView)findViewById(R.id.contract_blame_text);
        contract_break_text = (TextView)findViewById(R.id.contract_break_text);
        contract_safeguards_text = (TextView)findViewById(R.id.contract_safeguards_text);
    }

    /**
     * 取消事件
     */
    public void onCancelEvent(View v){
        this.finish();
        // Passing 0 for both animations removes the exit transition; it is called after finish so
        // that it applies to this close.
        overridePendingTransition(0, 0);
    }
	
	/**
     * 初始化协议信息
     */
    private void initContractData(){
        // Starts the spinner on the first load as well as on a pull; every callback path stops it.
        swipe_loading.setRefreshing(true);

        JsonObject paramObject = DoctorUtil.getHttpFamilyJsonParam();
        paramObject.addProperty("no", "0002");

        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("casId",caseId);
        paramObject.add("data",dataObject);

        // Posts the JSON text with a 30 000 ms (30 * 1000) timeout, and the callback receives the
        // raw response stream.
        Ion.with(this)
                .load("http://www.family-doctor.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30 * 1000)
                .setStringBody(paramObject.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream streamRes) {
                        // Stopped before any check so that the spinner never stays on, even after
                        // a network error.
                        swipe_loading.setRefreshing(false);
                        // A network failure returns quietly here, with no message.
                        if(e != null) { return; }

                        try {
                            String strRes = DoctorUtil.streamToString(streamRes);

                            Gson gson = new Gson();

                            // Reads only code and mesg and ignores other keys; a null result, such
                            // as from an empty body, shows a toast. Malformed JSON throws
                            // JsonSyntaxException, which this try does not catch.
                            Result res = gson.fromJson(strRes,new TypeToken<Result>(){}.getType());
                            if(res == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                            }else{
                                if ("000".equals(res.code)){// 成功
                                    // The same text is parsed a second time, now including
                                    // payLoad.
                                    SuccessResult sRes = gson.fromJson(strRes,new TypeToken<SuccessResult>(){}.getType());
                                    if(sRes== null) { return ; }

                                    PayLoad payLoad = sRes.payLoad;
                                    if(payLoad != null){
                                        Contract contract = payLoad.data;
                                        setPageView(contract);
                                    }else{
                                        ToastUtils.showShort(mContext,"数据无效");
                                    }
                                    // Returning skips the raw-text print at the end.
                                    return;
                                }else if("001".equals(res.code)){

                                }else if("002".equals(res.code)){

                                }else if("003".equals(res.code)){

                                }else if("004".equals(res.code)){ // 接口调用错误
                                    // Only "004" shows a message; "001" to "003" and unknown codes
                                    // fall through to the print below.
                                    ToastUtils.showShort(mContext, "接口调用错误");
                                    return;
                                }
                                System.out.print(strRes);
                            }
                        } catch (IOException exc) {

                        }
                    }
                });
    }

    /**
     * 设置页面信息
     */
    private void setPageView(Contract contract){
        // A payload without data reaches here as null and leaves the page unchanged.
        if(contract == null){ return ; }

        // A key missing from the reply leaves the field null, and TextView shows null as empty
        // text.
        contract_service_text.setText(contract.casName);
        contract_name_text.setText(contract.docName); // 签约医生
        contract_time_text.setText(contract.signsTime); // 时间
        contract_address_text.setText(contract.address); // 地点
        contract_content_text.setText(contract.signMsg); // 内容
        contract_require_text.setText(contract.signre); // 需求
        contract_blame_text.setText(contract.signDuty); // 签约双方责任
        contract_break_text.setText(contract.breachDuty); // 违约责任
        contract_safeguards_text.setText(contract.step); // 解约办法
    }

    /**
     * 具体信息实体
     */
    class Contract{
        /**
         * casType and forbidden are parsed but never shown.
         */
        int    casType;
        String casName;

        String docName; // 签约医生 【签约中医】
        String address; // 地点
        String signMsg; // 内容

        String signre;
        String step; // 解约办法
        int    forbidden;

        String signDuty ;
        String breachDuty ;

        String signsTime; // 时间
    }

    /**
     * Its own code field is never read; only data is used.
     */
    class PayLoad{
        String code;
        Contract  data;
    }

    /**
     * 返回结果
     */
    class Result{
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
}
