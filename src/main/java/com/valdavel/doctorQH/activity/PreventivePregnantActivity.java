/*
 * Shows one pregnant person's preventive-care record. On creation and on each refresh it posts a
 * JSON request keyed by the stored identity card number, then fills a header of personal fields
 * and a list of collapsible per-visit cards from the reply. initPageData does the network call and
 * the parsing; on a fully successful reply it writes the header views directly and rebuilds
 * dataList. initLinearLayout then turns dataList into inflated cards. dataList is the only state
 * the two share, and initPageView must bind every view before the first request starts, because
 * the callback writes into them.
 */
package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.PregnantInfo;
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

public class PreventivePregnantActivity extends BaseAppCompatActivity {
    /**
     * Header container; the code makes it visible only when a reply passes every check down to
     * personinfo.
     */
    private LinearLayout preventiveLayout;
    private TextView pregnant_name_text,pregnant_identity_text,pregnant_birth_text,pregnant_phone_text,pregnant_org_text,
                     pregnant_lastDate_text,pregnant_period_text,pregnant_age_text;

    private LinearLayout list_pregnant;
    /**
     * One entry per visit. initPageData always wraps each visit in its own one-element list, and
     * initLinearLayout reads only element 0 of each inner list.
     */
    private ArrayList<ArrayList<PregnantInfo>> dataList = new ArrayList<>();
    
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preventive_pregnant);
        initActionBar();
        // The action bar is set up before the views are bound, and initPageView ends by sending
        // the first request.
        initPageView();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.layout_title_back_add_bar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(mActionBarView, layoutParams);
        // getParent returns the Toolbar only after setCustomView has attached the view. Zeroing
        // the content insets lets the custom bar span the full width.
        Toolbar parent = (Toolbar) mActionBarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView titleText = (TextView) mActionBarView.findViewById(R.id.title_text);
        titleText.setText("预防保健");

        // The confirm slot of the shared bar layout is reused as a refresh control that pairs with
        // onConfirmEvent.
        ImageButton imageButton =(ImageButton)mActionBarView.findViewById(R.id.title_confirm);
        imageButton.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_popup_refresh));
    }

    /**
     * Click handler with the View-argument signature that XML onClick uses. It repeats the whole
     * request, so a refresh replaces the header and cards with the newest reply.
     */
    public void onConfirmEvent(View view) {
        initPageData();
    }

    /**
     * Closes the screen with no exit animation.
     */
    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0,0);
    }

    private void initPageView(){
        preventiveLayout =(LinearLayout)findViewById(R.id.preventiveLayout);
        pregnant_name_text =(TextView)findViewById(R.id.pregnant_name_text);
        pregnant_identity_text =(TextView)findViewById(R.id.pregnant_identity_text);
        pregnant_birth_text =(TextView)findViewById(R.id.pregnant_birth_text);
        pregnant_phone_text =(TextView)findViewById(R.id.pregnant_phone_text);
        pregnant_org_text =(TextView)findViewById(R.id.pregnant_org_text);
        pregnant_lastDate_text =(TextView)findViewById(R.id.pregnant_lastDate_text);
        pregnant_period_text =(TextView)findViewById(R.id.pregnant_period_text);
        pregnant_age_text =(TextView)findViewById(R.id.pregnant_age_text);

        list_pregnant = (LinearLayout)findViewById(R.id.list_pregnant);

        // The first load starts only after all target views are bound, since the response callback
        // writes into them.
        initPageData();
    }


    private void initLinearLayout(){
        // Cleared first so repeated refreshes do not stack old cards under new ones. With an empty
        // or null dataList the container is left empty.
        list_pregnant.removeAllViews();
        if(dataList == null || dataList.isEmpty()){
            return;
        }
        for(ArrayList<PregnantInfo> list:dataList){
            if(list == null || list.isEmpty()){
                continue;
            }
            View view = LayoutInflater.from(PreventivePregnantActivity.this).inflate(R.layout.adapter_group_pregnant,null);
            TextView text_topic = (TextView)view.findViewById(R.id.text_topic);
            FrameLayout topic_layout=(FrameLayout)view.findViewById(R.id.topic_layout);
            final LinearLayout topic_content =(LinearLayout)view.findViewById(R.id.topic_content);
            // The tag stores the expand state as a string: "0" is collapsed and "1" is expanded.
            // Each card keeps its own state because the listener captures this card's final
            // topic_content.
            topic_content.setTag("0");

            PregnantInfo pregnantInfo = list.get(0);
            // The card header shows the visit date taken from the first element's jcDate.
            text_topic.setText(pregnantInfo.getJcDate());

            topic_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap flips the state: tag "0" makes the content visible and sets "1", and
                    // tag "1" hides it with GONE and sets "0". Any other tag is ignored.
                    String tag = topic_content.getTag().toString();
                    if ("0".equals(tag)) {
                        topic_content.setVisibility(View.VISIBLE);
                        topic_content.setTag("1");
                    } else if ("1".equals(tag)) {
                        topic_content.setVisibility(View.GONE);
                        topic_content.setTag("0");
                    }
                }
            });

            TextView pregnant_week_text = (TextView)view.findViewById(R.id.pregnant_week_text);
            TextView pregnant_diastolic_text = (TextView)view.findViewById(R.id.pregnant_diastolic_text);
            TextView pregnant_systolic_text = (TextView)view.findViewById(R.id.pregnant_systolic_text);
            TextView pregnant_weight_text = (TextView)view.findViewById(R.id.pregnant_weight_text);
            TextView pregnant_palace_text = (TextView)view.findViewById(R.id.pregnant_palace_text);
            TextView pregnant_abdominal_text = (TextView)view.findViewById(R.id.pregnant_abdominal_text);
            TextView pregnant_fetal_text = (TextView)view.findViewById(R.id.pregnant_fetal_text);
            TextView pregnant_presentation_text = (TextView)view.findViewById(R.id.pregnant_presentation_text);
            TextView pregnant_join_text = (TextView)view.findViewById(R.id.pregnant_join_text);
            TextView pregnant_fetal_heart_text = (TextView)view.findViewById(R.id.pregnant_fetal_heart_text);
            TextView pregnant_hospital_text = (TextView)view.findViewById(R.id.pregnant_hospital_text);
            TextView pregnant_remark_text = (TextView)view.findViewById(R.id.pregnant_remark_text);

            // Every null or empty field is replaced by a placeholder string so no value is left
            // blank. The remark uses a different placeholder from the measurement fields.
            pregnant_week_text.setText(TextUtils.isEmpty(pregnantInfo.getYz()) ? "未知" : pregnantInfo.getYz());
            pregnant_diastolic_text.setText(TextUtils.isEmpty(pregnantInfo.getSp()) ? "未知" : pregnantInfo.getSp());
            pregnant_systolic_text.setText(TextUtils.isEmpty(pregnantInfo.getSf()) ? "未知" : pregnantInfo.getSf());
            pregnant_weight_text.setText(TextUtils.isEmpty(pregnantInfo.getTz()) ? "未知" : pregnantInfo.getTz());
            pregnant_palace_text.setText(TextUtils.isEmpty(pregnantInfo.getGg()) ? "未知" : pregnantInfo.getGg());
            pregnant_abdominal_text.setText(TextUtils.isEmpty(pregnantInfo.getFw()) ? "未知" : pregnantInfo.getFw());
            pregnant_fetal_text.setText(TextUtils.isEmpty(pregnantInfo.getTw()) ? "未知" : pregnantInfo.getTw());
            pregnant_presentation_text.setText(TextUtils.isEmpty(pregnantInfo.getXl()) ? "未知" : pregnantInfo.getXl());
            pregnant_join_text.setText(TextUtils.isEmpty(pregnantInfo.getLj()) ? "未知" : pregnantInfo.getLj());
            pregnant_fetal_heart_text.setText(TextUtils.isEmpty(pregnantInfo.getTx()) ? "未知" : pregnantInfo.getTx());
            pregnant_hospital_text.setText(TextUtils.isEmpty(pregnantInfo.getJcyy()) ? "未知" : pregnantInfo.getJcyy());
            pregnant_remark_text.setText(TextUtils.isEmpty(pregnantInfo.getBz()) ? "暂无" : pregnantInfo.getBz());

            list_pregnant.addView(view);
        }
    }

    private void initPageData() {
        // The dialog shown here is dismissed at the very start of the callback, before any branch,
        // so every outcome, network failure included, closes it.
        loadDialog.show();
        // The stored identity card number is sent as cardNo, and jkkewm is always sent empty.
        String identyId = prefs.getString("identyId", "");
        JsonObject param = DoctorUtil.getHttpPreventiveJsonParam();
        param.addProperty("no", "0201");
        JsonObject data = new JsonObject();
        data.addProperty("cardNo", identyId);
        data.addProperty("jkkewm", "");
        param.add("data", data);

        // Posts the JSON as a string body with a 30-second timeout and receives the reply as a raw
        // stream, which the callback reads into a string.
        Ion.with(this)
                .load("http://www.health-portal.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30000)
                .setStringBody(param.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream inputStream) {
                        loadDialog.dismiss();
                        if(e != null){
                            ToastUtils.showShort(mContext,"网络异常,请检查网络设置!");
                            return;
                        }
                        try {
                            String json = DoctorUtil.streamToString(inputStream);
                            Gson gson = new Gson();
                            // The same reply is parsed up to three times against shapes of growing
                            // depth. Result reads only the outer code, ResultCode adds the payLoad
                            // success flag and message, and SuccessResult reaches the person
                            // record. Each later parse runs only when the earlier check passed.
                            Result result = gson.fromJson(json,new TypeToken<Result>(){}.getType());
                            if(result == null){
                                ToastUtils.showShort(mContext,"请求异常");
                                return;
                            }
                            // dataList is emptied before the code is checked, so it never mixes
                            // visits from two replies.
                            dataList.clear();
                            // Only code "000" goes on to the payload. "004" gets its own toast,
                            // and any other code ends with no message.
                            if("000".equals(result.code)){
                                ResultCode resultCode = gson.fromJson(json,new TypeToken<ResultCode>(){}.getType());
                                PayLoadCode payLoadCode = resultCode.payLoad;
                                if(payLoadCode == null){
                                    ToastUtils.showShort(mContext,"数据异常");
                                    return;
                                }
                                // A success flag other than "1" shows the server's own message
                                // text as the toast.
                                if(!"1".equals(payLoadCode.success)){
                                    ToastUtils.showShort(mContext,payLoadCode.message);
                                    return;
                                }else{
                                    SuccessResult successResult = gson.fromJson(json,new TypeToken<SuccessResult>(){}.getType());
                                    PayLoad payLoad = successResult.payLoad;
                                    PregnantResult pregnantResult = payLoad.result;
                                    if(pregnantResult == null){
                                        ToastUtils.showShort(mContext,"数据异常");
                                        return;
                                    }
                                    Pregnant pregnant = pregnantResult.personinfo;
                                    if(pregnant == null){
                                        ToastUtils.showShort(mContext,"数据异常");
                                        return;
                                    }
                                    preventiveLayout.setVisibility(View.VISIBLE);

                                    // The header strings are shown exactly as the server sent
                                    // them.
                                    pregnant_name_text.setText(pregnant.name);
                                    pregnant_identity_text.setText(pregnant.cardNo);
                                    pregnant_birth_text.setText(pregnant.birDate);
                                    pregnant_lastDate_text.setText(pregnant.lastDate);
                                    pregnant_age_text.setText(pregnant.age);
                                    pregnant_org_text.setText(pregnant.jdjg);
                                    pregnant_phone_text.setText(pregnant.phone);
                                    pregnant_period_text.setText(pregnant.ycq);

                                    // With no visits the card list is hidden and initLinearLayout
                                    // is not called for this reply.
                                    ArrayList<PregnantInfo> pregnantInfoList = pregnant.tjdate;
                                    if(pregnantInfoList == null || pregnantInfoList.isEmpty()){
                                        list_pregnant.setVisibility(View.GONE);
                                        return;
                                    }
                                    list_pregnant.setVisibility(View.VISIBLE);
                                    // Example: three visits in tjdate give three one-element lists
                                    // in dataList, and then three cards, each headed by its own
                                    // jcDate.
                                    for(PregnantInfo pregnantInfo : pregnantInfoList){
                                        ArrayList<PregnantInfo> list = new ArrayList<PregnantInfo>();
                                        list.add(pregnantInfo);
                                        dataList.add(list);
                                    }
                                    initLinearLayout();
                                }
                            }else if("004".equals(result.code)){
                                ToastUtils.showShort(mContext,"接口调用错误");
                            }
                        } catch (JsonSyntaxException e1) {
                            ToastUtils.showShort(mContext,"后台数据解析异常");
                        } catch (IOException e1) {
                            ToastUtils.showShort(mContext,"后台数据IO异常");
                        }
                    }
                });
    }

    /**
     * Gson fills these classes by matching JSON keys to field names, so each name must equal the
     * server's key. A renamed field is left null.
     */
    class Result {
        String code;
        String mesg;
    }

    /**
     * Same outer shape as Result plus payLoad, read only for its success flag and message.
     */
    class ResultCode{
        String code;
        String mesg;
        PayLoadCode payLoad;
    }

    class PayLoadCode{
        String success;
        String message;
    }

    /**
     * Full shape of a successful reply; payLoad.result carries the person record.
     */
    class SuccessResult{
        String code;
        String mesg;
        PayLoad payLoad;
    }

    class PayLoad {
        String success;
        String message;
        PregnantResult result;
    }

    class PregnantResult{
        Pregnant personinfo;
    }

    /**
     * Person record. The String fields fill the header unchanged, and tjdate holds one
     * PregnantInfo per visit.
     */
    class Pregnant{
        String name;
        String cardNo;
        String age;
        String birDate;
        String phone;
        String jdjg;
        String lastDate;
        String ycq;
        ArrayList<PregnantInfo> tjdate;
    }
}
