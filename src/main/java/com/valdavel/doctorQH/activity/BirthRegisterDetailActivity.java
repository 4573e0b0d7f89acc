/*
 * Shows the full details of one birth registration handed in through the launching intent's
 * extras, and swaps some of its coded values for readable names fetched from a remote dictionary.
 * onCreate binds the views, draws the record once with its raw values, then starts two dictionary
 * requests, one for marital status and one for current pregnancy status. Each of these rewrites
 * fields on the same BirthRegister object and draws the page again. Every draw that finds a birth
 * notice code also fetches the linked families, lists their children, and then looks up health
 * names for those children. All requests post to the same proxy and share loadDialog.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.BirthRegister;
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
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 功    能：生育登记详情界面
 */
public class BirthRegisterDetailActivity extends BaseAppCompatActivity {

    /**
     * Header rows: registration type, audit status label and registration time. They are written
     * by initPageContent on every draw.
     */
    private TextView birth_type_text;
    private TextView birth_status_text;
    private TextView birth_register_date_text;

    /**
     * Rows for the woman's details. A null value shows the fallback text chosen in
     * initPageContent.
     */
    private TextView birth_women_name_text;
    private TextView birth_women_nation_text;
    private TextView birth_women_identity_text;
    private TextView birth_women_marital_text;
    private TextView birth_women_first_text;
    private TextView birth_women_more_text;
    private TextView birth_women_work_text;
    private TextView birth_women_native_text;
    private TextView birth_women_now_text;
    private TextView birth_women_pregnant_text;
    private TextView birth_women_remark_text;

    /**
     * Container for the man's rows. It is hidden when the record has neither a man's name nor a
     * man's identity number.
     */
    private LinearLayout birth_man_layout;
    private TextView birth_man_name_text;
    private TextView birth_man_nation_text;
    private TextView birth_man_identity_text;
    private TextView birth_man_marital_text;
    private TextView birth_man_first_text;
    private TextView birth_man_more_text;
    private TextView birth_man_work_text;
    private TextView birth_man_native_text;
    private TextView birth_man_now_text;

    /**
     * childrenParentLayout wraps the whole children section and is shown or hidden as a unit.
     * childrenLayout holds only the inflated per-child rows.
     */
    private LinearLayout childrenParentLayout;
    private LinearLayout childrenLayout;

    /**
     * Flattened children from the last successful family response. The health lookup edits these
     * entries in place, so it must run after they have been filled.
     */
    private ArrayList<ChildrenInfo> dataList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_register_detail);

        // With no intent or no extras the method returns after setContentView. The layout then
        // shows no data and no request is made.
        Intent intent = getIntent();
        if(intent == null){
            return;
        }

        Bundle bundle = intent.getExtras();
        if(bundle == null){
            return;
        }

        // The record must have been put into the extras under the key "birthRegister". A missing
        // key gives null, which initPageContent ignores.
        BirthRegister birthRegister = (BirthRegister) bundle.get("birthRegister");

        // initPageView must run before initPageContent, because the content step writes into the
        // fields that initPageView binds. The two dictionary requests start right after the first
        // draw and do not wait for each other.
        initActionBar();
        initPageView();
        initPageContent(birthRegister);
        birthRegisterStatus(birthRegister);
        birthRegisterPregnant(birthRegister);
    }

    /**
     * Replaces the default action bar title with an inflated custom view that fills the bar. Each
     * lookup here assumes that view exists.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View customNav = getLayoutInflater().inflate(R.layout.layout_title_back_text, null);
        actionBar.setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // The custom view is attached to the Toolbar behind the action bar. Zeroing the toolbar's
        // content insets lets the custom view reach both edges.
        Toolbar parent = (Toolbar) customNav.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        TextView titleText = (TextView) customNav.findViewById(R.id.title_text);
        titleText.setText("生育登记详情");

    }

    /**
     * Closes the screen with no exit animation. It takes a View so that it can serve as a click
     * handler.
     */
    public void onCancelEvent(View view){
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Looks up every view once and keeps the reference. All later drawing uses these fields rather
     * than calling findViewById again.
     */
    private void initPageView(){
        birth_type_text = (TextView) findViewById(R.id.birth_type_text);
        birth_status_text = (TextView) findViewById(R.id.birth_status_text);
        birth_register_date_text = (TextView) findViewById(R.id.birth_register_date_text);

        birth_women_name_text = (TextView) findViewById(R.id.birth_women_name_text);
        birth_women_nation_text = (TextView) findViewById(R.id.birth_women_nation_text);
        birth_women_identity_text = (TextView) findViewById(R.id.birth_women_identity_text);
        birth_women_marital_text = (TextView) findViewById(R.id.birth_women_marital_text);
        birth_women_first_text = (TextView) findViewById(R.id.birth_women_first_text);
        birth_women_more_text = (TextView) findViewById(R.id.birth_women_more_text);
        birth_women_work_text = (TextView) findViewById(R.id.birth_women_work_text);
        birth_women_native_text = (TextView) findViewById(R.id.birth_women_native_text);
        birth_women_now_text = (TextView) findViewById(R.id.birth_women_now_text);
        birth_women_pregnant_text = (TextView) findViewById(R.id.birth_women_pregnant_text);
        birth_women_remark_text = (TextView) findViewById(R.id.birth_women_remark_text);

        birth_man_layout = (LinearLayout) findViewById(R.id.man_layout);
        birth_man_name_text = (TextView) findViewById(R.id.birth_man_name_text);
        birth_man_nation_text = (TextView) findViewById(R.id.birth_man_nation_text);
        birth_man_identity_text = (TextView) findViewById(R.id.birth_man_identity_text);
        birth_man_marital_text = (TextView) findViewById(R.id.birth_man_marital_text);
        birth_man_first_text = (TextView) findViewById(R.id.birth_man_first_text);
        birth_man_more_text = (TextView) findViewById(R.id.birth_man_more_text);
        birth_man_work_text = (TextView) findViewById(R.id.birth_man_work_text);
        birth_man_native_text = (TextView) findViewById(R.id.birth_man_native_text);
        birth_man_now_text = (TextView) findViewById(R.id.birth_man_now_text);

        // The outer container is toggled by the children request. The inner one is cleared and
        // refilled by initPageChildren.
        childrenParentLayout = (LinearLayout) findViewById(R.id.childrenParentLayout);
        childrenLayout = (LinearLayout) findViewById(R.id.childrenLayout);
    }

    /**
     * Draws the whole record and may start the children request. It runs once from onCreate and
     * again after each dictionary callback has rewritten a field, so it must be safe to repeat. A
     * null record leaves the page untouched.
     */
    private void initPageContent(BirthRegister birthRegister){
        if(birthRegister == null){
            return;
        }

        birth_type_text.setText(birthRegister.getRegistrationtype());
        // Only audit statuses "1", "3" and "5" are mapped, to the labels incomplete, completed and
        // cancelled; for example, "3" shows "已完成". Any other value leaves the existing text
        // unchanged.
        String auditstatus = birthRegister.getAuditstatus();
        if("1".equals(auditstatus)){
            birth_status_text.setText("未完成");
        } else if("3".equals(auditstatus)){
            birth_status_text.setText("已完成");
        } else if("5".equals(auditstatus)){
            birth_status_text.setText("已注销");
        }
        birth_register_date_text.setText(birthRegister.getRegistrationtime());

        // Null fields show "未知" (unknown). The remarriage year falls back to an empty string and
        // the remarks fall back to "暂无" instead. An empty string is shown as is, because only null
        // is tested.
        birth_women_name_text.setText((birthRegister.getWomanname() == null ? "未知" : birthRegister.getWomanname()));
        birth_women_nation_text.setText((birthRegister.getWomennationname() == null ? "未知" : birthRegister.getWomennationname()));
        birth_women_identity_text.setText((birthRegister.getFemaleidentitycardnumber() == null ? "未知" : birthRegister.getFemaleidentitycardnumber()));
        birth_women_marital_text.setText((birthRegister.getMaritalstatusofwomen() == null ? "未知" : birthRegister.getMaritalstatusofwomen()));
        birth_women_first_text.setText((birthRegister.getWomenfirstmarriage() == null ? "未知" : birthRegister.getWomenfirstmarriage()));
        birth_women_more_text.setText((birthRegister.getWomenremarryyear() == null ? "" : birthRegister.getWomenremarryyear()));
        birth_women_work_text.setText((birthRegister.getWomenworkunit() == null ? "未知" : birthRegister.getWomenworkunit()));
        birth_women_native_text.setText((birthRegister.getWomendomicileplace() == null ? "未知" : birthRegister.getWomendomicileplace()));
        birth_women_now_text.setText((birthRegister.getWomencurrentplace() == null ? "未知" : birthRegister.getWomencurrentplace()));
        birth_women_pregnant_text.setText((birthRegister.getWomanpregnant() == null ? "未知" : birthRegister.getWomanpregnant()));
        birth_women_remark_text.setText((birthRegister.getRemarks() == null ? "暂无" : birthRegister.getRemarks()));

        // The man's block is hidden only when both the name and the identity number are null or
        // empty. His rows are still filled either way, so a hidden block can later be shown with
        // correct text.
        String manname = birthRegister.getManname();
        String maleidentitycardnumber = birthRegister.getMaleidentitycardnumber();
        if(TextUtils.isEmpty(manname) && TextUtils.isEmpty(maleidentitycardnumber)){
            birth_man_layout.setVisibility(View.GONE);
        }

        birth_man_name_text.setText((manname == null ? "未知" : manname));
        birth_man_nation_text.setText((birthRegister.getMennationname() == null ? "未知" : birthRegister.getMennationname()));
        birth_man_identity_text.setText((maleidentitycardnumber == null ? "未知" : maleidentitycardnumber));
        birth_man_marital_text.setText((birthRegister.getMaritalstatusofmen() == null ? "未知" : birthRegister.getMaritalstatusofmen()));
        birth_man_first_text.setText((birthRegister.getManfirstmarriage() == null ? "未知" : birthRegister.getManfirstmarriage()));
        birth_man_more_text.setText((birthRegister.getManremarriageyear() == null ? "" : birthRegister.getManremarriageyear()));
        birth_man_work_text.setText((birthRegister.getMenworkunit() == null ? "未知" : birthRegister.getMenworkunit()));
        birth_man_native_text.setText((birthRegister.getMaledomicileplace() == null ? "未知" : birthRegister.getMaledomicileplace()));
        birth_man_now_text.setText((birthRegister.getMalecurrentplace() == null ? "未知" : birthRegister.getMalecurrentplace()));

        // Without a birth notice code there is nothing to look up children by, so the children
        // section is left as the layout defines it.
        String birthnoticecode = birthRegister.getBirthnoticecode();
        if(TextUtils.isEmpty(birthnoticecode)){
            return;
        }

        // This call runs on every draw. The isRunning flag only stops a second children request
        // while the first is still pending.
        loadingChildrenList(birthnoticecode);
    }

    /**
     * Rebuilds the child rows from scratch. The old rows are removed first, so drawing again after
     * the health lookup replaces rows rather than adding more. A null or empty list leaves the
     * container empty, and null entries are skipped.
     */
    private void initPageChildren(ArrayList<ChildrenInfo> result){
        childrenLayout.removeAllViews();

        if(result == null || result.isEmpty()){
            return;
        }

        for(ChildrenInfo info : result){
            if(info == null){
                continue;
            }

            // Each child gets a new row inflated from the child layout and is appended in list
            // order.
            View ChildrenView = LayoutInflater.from(this).inflate(R.layout.layout_birth_register_child, null);
            ImageView childLogo = (ImageView) ChildrenView.findViewById(R.id.child_logo);
            TextView childName = (TextView) ChildrenView.findViewById(R.id.child_name);
            TextView childSex = (TextView) ChildrenView.findViewById(R.id.child_sex);
            TextView childHeath = (TextView) ChildrenView.findViewById(R.id.child_heath);

            childName.setText(info.name);

            // The icon is chosen by the exact text "男性" for a boy or "女性" for a girl. Any other
            // value, including null, gets the neutral icon.
            String nameSex = info.sexname;
            if("男性".equals(nameSex)){
                childLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.boy_child));
            } else if("女性".equals(nameSex)){
                childLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gril_child));
            } else {
                childLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_child));
            }
            // The gender text is printed as received, so a null value shows as "null". Health
            // falls back to "未知" only when it is null.
            childSex.setText(String.format("性别：%s", nameSex));
            childHeath.setText(String.format("健康状况：%s", info.health == null ? "未知" : info.health));

            childrenLayout.addView(ChildrenView);
        }
    }

    /**
     * Set when the children request starts and cleared as its callback begins, on success or
     * failure alike. It stops the repeated draws from sending overlapping children requests.
     */
    private boolean isRunning = false;

    /**
     * Fetches the families linked to the given birth notice code and collects their children into
     * dataList. On success it shows the section, draws the rows and then starts the health lookup.
     */
    private void loadingChildrenList(String parentId){
        if(isRunning){
            return;
        }

        isRunning = true;

        loadDialog.show();

        // The request is the base object from DoctorUtil, plus "no" and a "data" object. That
        // object holds a dictionary "code" and a "parentId". The dictionary requests below use the
        // same shape with an empty parentId.
        JsonObject jsonObject = DoctorUtil.getHttpBirthJsonParam();
        jsonObject.addProperty("no", "0101");

        JsonObject data = new JsonObject();
        data.addProperty("code", "birthnoticecode");
        data.addProperty("parentId", parentId);

        jsonObject.add("data", data);

        // Posts the JSON as a UTF-8 string body with a 30-second timeout and reads the reply as a
        // raw stream.
        Ion.with(this).load("http://proxy.example:8090/proxyserver/proxy").setHeader("Content-Type", "application/json;charset=utf-8").setTimeout(30 * 1000)
                .setStringBody(jsonObject.toString()).asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream inputStream) {
                        // The flag and the dialog are reset before any early return, so a failed
                        // or empty reply does not block later requests.
                        isRunning = false;
                        loadDialog.dismiss();

                        if (e != null) {
                            return;
                        }

                        try {
                            // The body is parsed twice. First it is read as Result to check only
                            // the status code, then it is read again as the full typed shape once
                            // the code is "000".
                            String content = DoctorUtil.streamToString(inputStream);
                            Gson gson = new Gson();

                            Type type = new TypeToken<Result>() {
                            }.getType();
                            Result result = gson.fromJson(content, type);
                            if (result == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                                return;
                            }

                            // Earlier children are dropped only after the reply has parsed, so a
                            // failed request keeps the list that was shown before.
                            dataList.clear();

                            if ("000".equals(result.code)) {
                                type = new TypeToken<SuccessResultChild>() {
                                }.getType();
                                SuccessResultChild successResult = gson.fromJson(content, type);
                                if (successResult == null) {
                                    return;
                                }

                                PayLoadChild payLoad = successResult.payLoad;
                                if (payLoad == null) {
                                    ToastUtils.showShort(mContext, "数据为空");
                                    return;
                                }

                                ArrayList<FamilyInfo> data = payLoad.data;
                                if (data == null || data.isEmpty()) {
                                    ToastUtils.showShort(mContext, "数据为空");
                                    return;
                                }

                                // Flattens three levels: response data, then management entities,
                                // then child lists. Null or empty levels are skipped. For example,
                                // two families holding child lists of sizes 1 and 2 give dataList
                                // three entries in that order.
                                for(FamilyInfo info : data){
                                    if(info == null){
                                        continue;
                                    }

                                    ArrayList<FamilyEntity> familyList = info.managementEntityList;
                                    if(familyList == null || familyList.isEmpty()){
                                        continue;
                                    }

                                    for(FamilyEntity famaily : familyList){
                                        if(famaily == null){
                                            continue;
                                        }

                                        ArrayList<ChildrenInfo> childList = famaily.childEntityList;
                                        if(childList == null || childList.isEmpty()){
                                            continue;
                                        }

                                        dataList.addAll(childList);
                                    }
                                }

                                // If no children were found, the whole section is hidden.
                                // Otherwise it is shown, drawn with raw health codes, and then
                                // redrawn once the health names arrive.
                                if(dataList == null || dataList.isEmpty()){
                                    childrenParentLayout.setVisibility(View.GONE);
                                } else {
                                    childrenParentLayout.setVisibility(View.VISIBLE);
                                    initPageChildren(dataList);
                                    // 将健康状况代码转换为名称后重新显示
                                    childrenInfoHeath();
                                }
                            } else {
                                // Any status code other than "000" shows an error toast and leaves
                                // the current children on screen.
                                ToastUtils.showShort(mContext, "接口调用错误");
                                return;
                            }
                        } catch (IOException | JsonSyntaxException e1) {
                            return;
                        }
                    }
                });

    }

    /**
     * Fetches the "health" dictionary and, for each child whose health value equals an entry's
     * code, replaces it with that entry's name. For example, a child with health "2" and an entry
     * {code "2", name "X"} ends up showing "X".
     */
    private void childrenInfoHeath(){
        loadDialog.show();

        JsonObject jsonObject = DoctorUtil.getHttpBirthJsonParam();
        jsonObject.addProperty("no", "0101");

        JsonObject data = new JsonObject();
        data.addProperty("code", "health");
        data.addProperty("parentId", "");

        jsonObject.add("data", data);

        Ion.with(mContext).load("http://proxy.example:8090/proxyserver/proxy").setHeader("Content-Type", "application/json;charset=utf-8").setTimeout(30 * 1000)
                .setStringBody(jsonObject.toString()).asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream inputStream) {
                        loadDialog.dismiss();

                        if(e != null){
                            return;
                        }
                        try {
                            String content = DoctorUtil.streamToString(inputStream);
                            Gson gson = new Gson();

                            Type type = new TypeToken<Result>(){}.getType();
                            Result result = gson.fromJson(content, type);
                            if(result == null){
                                return;
                            }

                            if("000".equals(result.code)){
                                type = new TypeToken<SuccessResult>(){}.getType();
                                SuccessResult successResult = gson.fromJson(content, type);
                                if(successResult == null){
                                    return;
                                }

                                PayLoad payLoad = successResult.payLoad;
                                if(payLoad == null){
                                    return;
                                }

                                ArrayList<InterfaceValue> data = payLoad.data;
                                if(data == null || data.isEmpty()){
                                    return;
                                }

                                // Collects the children that were renamed. It is used only to skip
                                // a redraw when no code matched.
                                ArrayList<ChildrenInfo> childrenInfos = new ArrayList<>();

                                for(InterfaceValue value : data){
                                    if(value == null){
                                        continue;
                                    }

                                    for(ChildrenInfo info : dataList){
                                        if(info == null){
                                            continue;
                                        }

                                        // Matching is exact string equality against the current
                                        // value. A child already holding a name therefore only
                                        // changes again if that name equals some code.
                                        if(value.code.equals(info.health)){
                                            info.health = value.name;
                                            childrenInfos.add(info);
                                        }
                                    }
                                }

                                if(childrenInfos.isEmpty()){
                                    return;
                                }

                                // Redraws every child from dataList, not just the renamed ones,
                                // because initPageChildren always clears and rebuilds the whole
                                // container.
                                initPageChildren(dataList);
                            }

                        } catch (IOException | JsonSyntaxException e1) {
                            return;
                        }
                    }
                });

    }

    /**
     * Fetches the "marital_status" dictionary and maps the woman's and the man's marital status
     * codes to names on the shared record. It then draws the whole page again. Failures and
     * non-"000" replies leave the raw codes on screen without a message.
     */
    private void birthRegisterStatus(BirthRegister birthRegister){
        loadDialog.show();

        JsonObject jsonObject = DoctorUtil.getHttpBirthJsonParam();
        jsonObject.addProperty("no", "0101");

        JsonObject data = new JsonObject();
        data.addProperty("code", "marital_status");
        data.addProperty("parentId", "");

        jsonObject.add("data", data);

        Ion.with(mContext).load("http://proxy.example:8090/proxyserver/proxy").setHeader("Content-Type", "application/json;charset=utf-8").setTimeout(30 * 1000)
                .setStringBody(jsonObject.toString()).asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream inputStream) {
                        loadDialog.dismiss();

                        if (e != null) {
                            return;
                        }

                        try {
                            String content = DoctorUtil.streamToString(inputStream);
                            Gson gson = new Gson();

                            Type type = new TypeToken<Result>(){}.getType();
                            Result result = gson.fromJson(content, type);
                            if(result == null){
                                return;
                            }

                            if("000".equals(result.code)){
                                type = new TypeToken<SuccessResult>(){}.getType();
                                SuccessResult successResult = gson.fromJson(content, type);
                                if(successResult == null){
                                    return;
                                }

                                PayLoad payLoad = successResult.payLoad;
                                if(payLoad == null){
                                    return;
                                }

                                ArrayList<InterfaceValue> data = payLoad.data;
                                if(data == null || data.isEmpty()){
                                    return;
                                }

                                for(InterfaceValue value : data){
                                    if(value == null){
                                        continue;
                                    }

                                    // Both partners are checked against every entry, so one entry
                                    // can rename both fields when they hold the same code.
                                    if(value.code.equals(birthRegister.getMaritalstatusofwomen())){
                                        birthRegister.setMaritalstatusofwomen(value.name);
                                    }

                                    if(value.code.equals(birthRegister.getMaritalstatusofmen())){
                                        birthRegister.setMaritalstatusofmen(value.name);
                                    }
                                }

                                // Drawing again also sets the other fields and may restart the
                                // children request if none is pending.
                                initPageContent(birthRegister);
                            }

                        } catch (IOException | JsonSyntaxException e1) {
                            return;
                        }
                    }
                });

    }

    /**
     * Fetches the "current_gestate_status" dictionary and replaces the woman's pregnancy status
     * code with its name. It follows the same parse and redraw path as the marital status lookup.
     */
    private void birthRegisterPregnant(BirthRegister birthRegister){
        loadDialog.show();

        JsonObject jsonObject = DoctorUtil.getHttpBirthJsonParam();
        jsonObject.addProperty("no", "0101");

        JsonObject data = new JsonObject();
        data.addProperty("code", "current_gestate_status");
        data.addProperty("parentId", "");

        jsonObject.add("data", data);

        Ion.with(mContext).load("http://proxy.example:8090/proxyserver/proxy").setHeader("Content-Type", "application/json;charset=utf-8").setTimeout(30 * 1000)
                .setStringBody(jsonObject.toString()).asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream inputStream) {
                        loadDialog.dismiss();

                        if (e != null) {
                            return;
                        }

                        try {
                            String content = DoctorUtil.streamToString(inputStream);
                            Gson gson = new Gson();

                            Type type = new TypeToken<Result>(){}.getType();
                            Result result = gson.fromJson(content, type);
                            if(result == null){
                                return;
                            }

                            if("000".equals(result.code)){
                                type = new TypeToken<SuccessResult>(){}.getType();
                                SuccessResult successResult = gson.fromJson(content, type);
                                if(successResult == null){
                                    return;
                                }

                                PayLoad payLoad = successResult.payLoad;
                                if(payLoad == null){
                                    return;
                                }

                                ArrayList<InterfaceValue> data = payLoad.data;
                                if(data == null || data.isEmpty()){
                                    return;
                                }

                                for(InterfaceValue value : data){
                                    if(value == null){
                                        continue;
                                    }

                                    if(value.code.equals(birthRegister.getWomanpregnant())){
                                        birthRegister.setWomanpregnant(value.name);
                                    }
                                }
                                // A name written by the marital status callback stays on the same
                                // record, so whichever callback runs second draws both results.
                                initPageContent(birthRegister);
                            }

                        } catch (IOException | JsonSyntaxException e1) {
                            return;
                        }
                    }
                });

    }

    /**
     * Minimal view of a reply, used only to read the status code before choosing the full shape to
     * parse.
     */
    class Result {
        String code;
        String mesg;
    }

    /**
     * Reply shape shared by the three dictionary requests, with a list of code and name pairs
     * under payLoad.
     */
    class SuccessResult {
        String code;
        String mesg;
        PayLoad payLoad;
    }

    /**
     * Reply shape for the children request, whose payLoad nests families rather than dictionary
     * entries.
     */
    class SuccessResultChild {
        String code;
        String mesg;
        PayLoadChild payLoad;
    }

    class PayLoadChild {
        String code;
        ArrayList<FamilyInfo> data;
    }

    class PayLoad {
        String code;
        ArrayList<InterfaceValue> data;
    }

    class FamilyInfo {
        ArrayList<FamilyEntity> managementEntityList;
    }

    /**
     * One family entry. Only childEntityList is read, while manname is parsed but unused by this
     * screen.
     */
    class FamilyEntity {
        String manname;
        ArrayList<ChildrenInfo> childEntityList;
    }

    /**
     * One child as sent by the server. health starts as a code and may be overwritten with its
     * name by childrenInfoHeath.
     */
    class ChildrenInfo {
        String health;
        String name;
        String sexname;
    }

    /**
     * One dictionary entry. code is matched against record fields and name replaces the matched
     * value.
     */
    class InterfaceValue {
        String code;
        String name;
    }
}
