/*
 * Shows the signed family doctors for the identity stored in prefs under identyId, in an
 * expandable list with one group per doctor and that doctor as its only child. initPageData posts
 * a JSON request with Ion and parses the reply twice: first into Result to read code, then, when
 * code is "000", into SuccessResult for the doctor list. Pulling to refresh reruns the same
 * request. The adapter shares dataList, so the list is cleared and refilled in place.
 */
package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.FamilyDoctorAdapter;
import com.valdavel.doctorQH.model.FamilyDoctor;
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

public class FamilyDoctorActivity extends BaseAppCompatActivity {
    private SwipeRefreshLayout swipe_family;
    private ExpandableListView list_family;
    /**
     * Outer list is the groups, and each inner list holds exactly one doctor; the adapter keeps
     * this same object, so it is changed in place and never reassigned.
     */
    private ArrayList<ArrayList<FamilyDoctor>> dataList = new ArrayList<>();
    private FamilyDoctorAdapter doctorAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_doctor);
        initActionBar();
        // initPageView must run first because the request callback uses swipe_family,
        // doctorAdapter and list_family.
        initPageView();
        initPageData();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = this
                .getLayoutInflater();
        View customNav = inflater.inflate(R.layout.layout_title_back_text, null);
        actionBar.setCustomView(customNav, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) customNav.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        //设置标题
        TextView title = (TextView) customNav.findViewById(R.id.title_text);
        title.setText("医生签约");
    }

    private void initPageView() {
        swipe_family = (SwipeRefreshLayout) findViewById(R.id.swipe_family);
        swipe_family.setEnabled(true);
        swipe_family.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initPageData();
            }
        });
        swipe_family.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        list_family = (ExpandableListView) findViewById(R.id.list_family);
        doctorAdapter = new FamilyDoctorAdapter(FamilyDoctorActivity.this, dataList);
        list_family.setAdapter(doctorAdapter);
    }

    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    private void initPageData() {
        // The spinner shows for the first load as well as for swipes; the callback turns it off
        // before checking the outcome.
        swipe_family.setRefreshing(true);
        // A missing identyId sends an empty cardNo rather than skipping the request.
        String idy_id = prefs.getString("identyId", "");
        JsonObject paramsObject = DoctorUtil.getHttpFamilyJsonParam();
        paramsObject.addProperty("no", "0001");
        JsonObject data = new JsonObject();
        data.addProperty("cardNo", idy_id);
        paramsObject.add("data", data);
        Ion.with(this)
                .load("http://www.health-portal.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30 * 1000)
                .setStringBody(paramsObject.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception exception, InputStream stream) {
                        swipe_family.setRefreshing(false);
                        if (exception != null) {
                            ToastUtils.showShort(mContext, "网络异常,请检查网络设置!");
                            return;
                        }
                        try {
                            String json = DoctorUtil.streamToString(stream);
                            Gson gson = new Gson();
                            // Gson returns null for an empty body, which lands in the
                            // request-error toast below.
                            Result result = gson.fromJson(json, new TypeToken<Result>() {
                            }.getType());
                            if (result == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                                return;
                            }
                            // Old rows are cleared for any reply that parses, so a code other than
                            // 000 leaves the list empty.
                            dataList.clear();
                            doctorAdapter.notifyDataSetChanged();
                            if ("000".equals(result.code)) {
                                // The same body is parsed again as SuccessResult; a missing
                                // payLoad or data counts as no data.
                                SuccessResult success = gson.fromJson(json, new TypeToken<SuccessResult>() {
                                }.getType());
                                ArrayList<FamilyDoctor> familyDoctorsList = success.payLoad == null ? null : success.payLoad.data;
                                if (familyDoctorsList != null) {
                                    for (FamilyDoctor familyDoctor : familyDoctorsList) {
                                        ArrayList<FamilyDoctor> itemList = new ArrayList<>();
                                        itemList.add(familyDoctor);
                                        dataList.add(itemList);
                                    }
                                    doctorAdapter.notifyDataSetChanged();
                                    // Groups are expanded only after notifyDataSetChanged so they
                                    // exist in the view; for example, three doctors give groups 0
                                    // to 2, each expanded to show its one child.
                                    for (int i = 0; i < dataList.size(); i++) {
                                        list_family.expandGroup(i);
                                    }
                                } else {
                                    ToastUtils.showShort(mContext, "没有数据");
                                }
                            } else if ("004".equals(result.code)) {
                                ToastUtils.showShort(mContext, "接口调用错误");
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtils.showShort(mContext, "后台数据解析异常");
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(mContext, "后台数据IO异常");
                        }
                    }
                });
    }

    /**
     * Gson fills these fields by matching JSON keys to field names through reflection, so renaming
     * a field stops it being filled; only code is read.
     */
    class Result {
        String code;
        String mesg;
    }

    class SuccessResult {
        String code;
        String mesg;
        PayLoad payLoad;
    }

    class PayLoad {
        String code;
        ArrayList<FamilyDoctor> data;
    }

}
