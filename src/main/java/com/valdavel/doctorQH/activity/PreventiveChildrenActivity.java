/*
 * Fetches the child record linked to the identity number stored in prefs and shows it as a fixed
 * header plus one collapsible group per entry. initPageView looks up the views and makes the first
 * call to initPageData; the title bar's refresh button calls initPageData again. initPageData
 * posts a JSON request through Ion. The callback parses the reply in up to three passes: first the
 * status code, then the payload's success flag, then the full result. It then fills the header
 * fields and copies each yjzDatas entry into dataList. initLinearLayout rebuilds the group views
 * from dataList, so dataList is the state both methods share.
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

/***
 * 儿童信息页面
 */
public class PreventiveChildrenActivity extends BaseAppCompatActivity {
    private TextView child_name_text;//姓名
    private TextView child_code_text;//身份证号码
    private TextView child_sex_text;//性别
    private TextView child_nation_text;//民族
    private TextView child_birth_text;//出生日期
    private TextView child_birthNo_text;//出生证明号
    private TextView child_department_text;//社区
    private TextView child_residence_text;//现住址
    /**
     * Container for the header fields; initPageData makes it visible only after a person record
     * was parsed.
     */
    private LinearLayout childLayout;

    private LinearLayout list_children;//列表数据容器
    /**
     * Each inner list holds exactly one ChildInfo, because initPageData wraps every entry on its
     * own. initLinearLayout reads only element 0 and skips null or empty inner lists.
     */
    private ArrayList<ArrayList<ChildInfo>> dataList = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preventive_child);
        initActionBar();
        initPageView();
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
        View titleView = inflater.inflate(R.layout.layout_title_back_add_bar, null);
        actionBar.setCustomView(titleView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) titleView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        TextView title_text = (TextView) titleView.findViewById(R.id.title_text);
        title_text.setText("预防保健");
        // The add-style title bar's confirm button gets a refresh icon, and its click handler,
        // onConfirmEvent, reloads the data.
        ImageButton title_confirm = (ImageButton) titleView.findViewById(R.id.title_confirm);
        title_confirm.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_popup_refresh));

    }

    /**
     * 标题刷新事件
     *
     * @param view
     */
    public void onConfirmEvent(View view) {
        // Runs the whole request again. Each run clears dataList and rebuilds the group views, so
        // refreshing does not stack duplicate entries.
        initPageData();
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

    private void initPageView() {
        child_name_text = (TextView) findViewById(R.id.child_name_text);
        child_code_text = (TextView) findViewById(R.id.child_code_text);
        child_sex_text = (TextView) findViewById(R.id.child_sex_text);
        child_nation_text = (TextView) findViewById(R.id.child_nation_text);
        child_birth_text = (TextView) findViewById(R.id.child_birth_text);
        child_birthNo_text = (TextView) findViewById(R.id.child_birthNo_text);
        child_department_text = (TextView) findViewById(R.id.child_department_text);
        child_residence_text = (TextView) findViewById(R.id.child_residence_text);
        childLayout = (LinearLayout) findViewById(R.id.childLayout);

        list_children = (LinearLayout) findViewById(R.id.list_children);
        // The first load happens right after the views are looked up, because the callback writes
        // into these fields.
        initPageData();
    }

    /***
     * 初始化列表内部列表项目布局
     */
    private void initLinearLayout() {
        // Old groups are removed before the early return, so an empty dataList leaves the
        // container empty.
        list_children.removeAllViews();
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        for (final ArrayList<ChildInfo> item : dataList) {
            if (item == null || item.isEmpty()) {
                continue;
            }
            // One inflated group per entry, each with its own collapsible body. The final
            // variables let the click listener keep a reference to its own body.
            View view = LayoutInflater.from(this).inflate(R.layout.adapter_group_children, null);
            TextView text_topic = (TextView) view.findViewById(R.id.text_topic);//主题
            FrameLayout topic_layout = (FrameLayout) view.findViewById(R.id.topic_layout);//标题布局
            final LinearLayout topic_content = (LinearLayout) view.findViewById(R.id.topic_content);//内容布局
            // The tag records the state: "0" means collapsed and "1" means expanded. A click flips
            // the body's visibility and the tag together; any other tag value makes the click do
            // nothing.
            topic_content.setTag("0");
            // Only the first ChildInfo of the inner list is shown, which under the one-per-list
            // wrapping means each entry.
            ChildInfo childInfo = item.get(0);

            // The header shows bactDate as-is, with no fallback, unlike the body fields below.
            text_topic.setText(childInfo.bactDate);
            topic_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            TextView child_vaccinateNames_text = (TextView) view.findViewById(R.id.child_vaccinateNames_text);
            TextView child_vaccinateName_text = (TextView) view.findViewById(R.id.child_vaccinateName_text);
            TextView child_dosage_text = (TextView) view.findViewById(R.id.child_dosage_text);
            TextView child_number_text = (TextView) view.findViewById(R.id.child_number_text);
            TextView child_company_text = (TextView) view.findViewById(R.id.child_company_text);
            TextView child_property_text = (TextView) view.findViewById(R.id.child_property_text);
            TextView child_free_text = (TextView) view.findViewById(R.id.child_free_text);
            TextView child_org_text = (TextView) view.findViewById(R.id.child_org_text);

            // Each body field shows a fixed placeholder word when the value is null or empty;
            // TextUtils.isEmpty covers both cases.
            child_vaccinateNames_text.setText(TextUtils.isEmpty(childInfo.immuName) ? "未知" : childInfo.immuName);
            child_vaccinateName_text.setText(TextUtils.isEmpty(childInfo.bactName) ? "未知" : childInfo.bactName);
            child_dosage_text.setText(TextUtils.isEmpty(childInfo.bactSeq) ? "未知" : childInfo.bactSeq);
            child_number_text.setText(TextUtils.isEmpty(childInfo.bactNo) ? "未知" : childInfo.bactNo);
            child_company_text.setText(TextUtils.isEmpty(childInfo.bactCrop) ? "未知" : childInfo.bactCrop);
            child_property_text.setText(TextUtils.isEmpty(childInfo.bactPro) ? "未知" : childInfo.bactPro);
            child_free_text.setText(TextUtils.isEmpty(childInfo.free) ? "未知" : childInfo.free);
            child_org_text.setText(TextUtils.isEmpty(childInfo.orgName) ? "未知" : childInfo.orgName);
            list_children.addView(view);
        }
    }

    private void initPageData() {
        // Shown before the request and dismissed as the first step of the callback, so every
        // outcome, including errors, closes it.
        loadDialog.show();
        // An empty string is sent as cardNo when no identity number has been stored.
        String identyId = prefs.getString("identyId", "");
        // The base request object comes from DoctorUtil. This call adds the "no" field and a
        // "data" object holding cardNo and an empty jkkewm.
        JsonObject jsonObject = DoctorUtil.getHttpPreventiveJsonParam();
        jsonObject.addProperty("no", "0203");
        JsonObject data = new JsonObject();
        data.addProperty("cardNo", identyId);
        data.addProperty("jkkewm", "");
        jsonObject.add("data", data);


        // The JSON body is sent with a 30 * 1000 = 30000 ms timeout. The reply is read as a stream
        // so it can be turned into text once and parsed into several shapes.
        Ion.with(this).load("http://proxy.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30 * 1000)
                .setStringBody(jsonObject.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream inputStream) {
                        loadDialog.dismiss();
                        // Any transport error, such as a timeout, stops here with a network toast
                        // and leaves the current views unchanged.
                        if (e != null) {
                            ToastUtils.showShort(mContext, "网络异常,请检查网络设置!");
                            return;
                        }
                        try {
                            String json = DoctorUtil.streamToString(inputStream);
                            Gson gson = new Gson();
                            // First pass: only code and mesg are read, to choose the branch below.
                            Result result = gson.fromJson(json, new TypeToken<Result>() {
                            }.getType());
                            if (result == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                                return;
                            }
                            // dataList is emptied before the code check, but views are rebuilt
                            // only at the end. On any early return below, the old group views stay
                            // on screen while dataList is empty.
                            dataList.clear();
                            // Trace: code "000" with payLoad.success "1" falls through to the full
                            // parse. Code "000" with any other success value toasts
                            // payLoad.message. Code "004" toasts a fixed error. Any other code
                            // returns without a message.
                            if ("000".equals(result.code)) {
                                // Second pass over the same text, reading only payLoad's success
                                // and message.
                                ResultCode resultCode = gson.fromJson(json, new TypeToken<ResultCode>() {
                                }.getType());
                                PayLoadCode payload = resultCode.payLoad;
                                if (payload == null) {
                                    ToastUtils.showShort(mContext, "数据异常");
                                    return;
                                }
                                if (!"1".equals(payload.success)) {
                                    ToastUtils.showShort(mContext, payload.message);
                                    return;
                                }
                            } else if ("004".equals(result.code)) {
                                ToastUtils.showShort(mContext, "接口调用错误");
                                return;
                            } else {
                                return;
                            }

                            // Third pass maps the same JSON with payLoad.result. result and its
                            // personinfo are checked for null before use, each failing with the
                            // same data toast.
                            SuccessResult successResult = gson.fromJson(json, new TypeToken<SuccessResult>() {
                            }.getType());
                            PayLoad payload = successResult.payLoad;
                            ChildResult childResult = payload.result;
                            if (childResult == null) {
                                ToastUtils.showShort(mContext, "数据异常");
                                return;
                            }
                            Child personinfo = childResult.personinfo;
                            if (personinfo == null) {
                                ToastUtils.showShort(mContext, "数据异常");
                                return;
                            }
                            // The header shows only once a person record exists, so earlier
                            // failures keep it in its previous state.
                            childLayout.setVisibility(View.VISIBLE);
                            child_name_text.setText(personinfo.childName);//姓名
                            child_code_text.setText(personinfo.childCode);//身份证号码
                            child_sex_text.setText(personinfo.childSex);//性别
                            child_nation_text.setText(personinfo.childNation);//民族
                            child_birth_text.setText(personinfo.childBirday);//出生日期
                            child_birthNo_text.setText(personinfo.childBirNo);//出生证明号
                            child_department_text.setText(personinfo.curdepartment);//社区
                            child_residence_text.setText(personinfo.residence);//现住址
                            ArrayList<ChildInfo> yjzDatas = personinfo.yjzDatas;
                            // With no entries the container is hidden and initLinearLayout is
                            // skipped, so any earlier groups remain attached but invisible.
                            if (yjzDatas == null || yjzDatas.isEmpty()){
                                list_children.setVisibility(View.GONE);
                                return;
                            }
                            list_children.setVisibility(View.VISIBLE);
                            // Each entry is wrapped in its own one-element list, matching
                            // initLinearLayout's item.get(0) read.
                            for (ChildInfo childInfo : yjzDatas) {
                                ArrayList<ChildInfo> item = new ArrayList<>();
                                item.add(childInfo);
                                dataList.add(item);
                            }
                            initLinearLayout();
                        } catch (JsonSyntaxException e1) {
                            ToastUtils.showShort(mContext, "后台数据解析异常");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            ToastUtils.showShort(mContext, "后台数据IO异常");
                        }
                    }
                });

    }

    /**
     * Smallest reply shape, used only to read code before the fuller shapes are parsed. Gson fills
     * these classes by matching field names to JSON keys, so renaming a field breaks that mapping.
     */
    class Result {
        String code;//": "000",
        String mesg;//": ""
    }

    class ResultCode {
        String code;//": "000",
        String mesg;//": "",
        PayLoadCode payLoad;
    }

    /**
     * Only success is compared, against "1"; message is shown as the toast when the request was
     * not successful.
     */
    class PayLoadCode {
        String success;
        String message;
    }

    class SuccessResult {
        String code;//": "000",
        String mesg;//": "",
        PayLoad payLoad;
    }

    class PayLoad {
        String success;
        String message;
        ChildResult result;
    }

    /**
     * Wraps personinfo, the single person record used to fill the header.
     */
    class ChildResult {
        Child personinfo;
    }

    class Child {
        String childName;
        String childCode;
        String childSex;
        String childBirday;
        String childBirNo;
        String childNation;
        String curdepartment;
        String residence;
        /**
         * Entries shown as collapsible groups; null or empty hides the list container.
         */
        ArrayList<ChildInfo> yjzDatas;
    }

    /**
     * One entry of yjzDatas. bactDate becomes the group header, and every other field except id
     * fills a body line with a placeholder when empty.
     */
    class ChildInfo {
        String id;
        String orgName;
        String bactDate;
        String bactSeq;
        String bactNo;
        String bactCrop;
        String bactName;
        String free;
        String bactPro;
        String immuName;
    }

}
