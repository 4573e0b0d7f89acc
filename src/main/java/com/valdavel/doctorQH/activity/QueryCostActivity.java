/*
 * Lets the user pick a hospital and a person (themselves or a family member), then opens one of
 * several record screens chosen by the int id in the launching intent. onCreate maps that id to a
 * target activity, loads the token, own name, identity and saved hospital from shared preferences,
 * and preselects the user. Opening a screen for the user is immediate; for another person
 * onClickEvent first asks the server for permission flags. The person popup is built once on the
 * first tap, filled by a family lookup and shown from that request's callback, and later taps
 * reuse it.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.FamilyInfo;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimpleNoDialog;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class QueryCostActivity extends BaseAppCompatActivity {
    /**
     * The choose_ fields hold the person currently picked. identy_id and user_name always keep the
     * logged-in user's own values.
     */
    public String identy_id, choose_identy_id, choose_user_name;
    private String token, hos_code, hos_name, user_name;
    private PopupMenu popup;
    private TextView query_report_hospital;
    /**
     * Screen opened by the query button, set once in onCreate from the intent id.
     */
    private Class targetClass;
    private SharedPreferences prefs;
    private TextView query_report_user;
    private int id;
    /**
     * Family members in server order; the entry at index i is the popup item with id i + 1.
     */
    private ArrayList<FamilyInfo> familyInfos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_cost);

        id = getIntent().getIntExtra("id", 0);
        // Example: homepage_checkup gives ExamActivity. Any unmatched id, including 0 from a
        // missing extra, gives MediaRecordActivity.
        if(id==R.id.homepage_cost){
            targetClass = UserAllCostActivity.class;
        }else if(id==R.id.homepage_checkup){
            targetClass = ExamActivity.class;
        }else if(id==R.id.homepage_record){
            targetClass = RecordActivity.class;
        }else if(id==R.id.homepage_daily_list){
            targetClass = DailyListActivity.class;
        }else {
            targetClass = MediaRecordActivity.class;
        }

        initActionBar();

        query_report_hospital = (TextView) findViewById(R.id.query_report_hospital);
        query_report_hospital.setEnabled(false);
        query_report_user = (TextView) findViewById(R.id.query_report_user);
        familyInfos = new ArrayList<>();
        prefs = getSharedPreferences("com.valdavel.doctorQH", MODE_PRIVATE);
        token = prefs.getString("token", null);
        user_name = prefs.getString("user_name", null);
        identy_id = prefs.getString("identyId", null);

        hos_code = prefs.getString("hospital_code", null);
        hos_name = prefs.getString("hospital_name", null);
        // The picker starts on the user themselves, so a first query goes straight to targetClass
        // with no permission check.
        choose_user_name = user_name;
        query_report_user.setText(choose_user_name);
        choose_identy_id = identy_id;
        // With no saved hospital, hos_code stays null, and the query is refused until a hospital
        // is chosen.
        if (hos_name != null) {
            query_report_hospital.setText(hos_name);
        }
    }

    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_bill_query:
                if (hos_code == null) {
                    Toast.makeText(this, "请选择医院", Toast.LENGTH_SHORT).show();
                    return;
                }
                // TextUtils.equals treats two nulls as equal, so a user with no stored identity
                // also takes the direct path.
                if (TextUtils.equals(identy_id, choose_identy_id)) {
                    Intent intent1 = new Intent(this, targetClass);
                    intent1.putExtra("hospital_code", hos_code);
                    intent1.putExtra("hospital_name", hos_name);
                    intent1.putExtra("identyId", choose_identy_id);
                    intent1.putExtra("user_name", choose_user_name);
                    startActivity(intent1);
                    overridePendingTransition(0, 0);
                } else {
                    JsonObject data = DoctorUtil.getHttpDefaultJsonParam(this);
                    data.addProperty("identy_id", choose_identy_id);
                    data.addProperty("token", token);
                    // Asks the server for the chosen person's permission flags. The reply is read
                    // through QueryReportActivity.PermissionData.
                    httpRequest("http://health-portal.example:8088/rmc/mobile/web", data, "S_00044", new HttpRequestCallBackSimpleNoDialog(this) {
                        @Override
                        public void error(Object reason) {
                            Toast.makeText(QueryCostActivity.this, "抱歉,暂时无法查看!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onReturnString(String returnString) {
                            HttpRequestResult<QueryReportActivity.PermissionData> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<QueryReportActivity.PermissionData>>() {
                            }.getType());
                            if (result != null) {
                                if (result.result == 1) {
                                    // treat_open "1" opens only UserAllCostActivity or
                                    // RecordActivity, and exam_open "1" opens only ExamActivity or
                                    // MediaRecordActivity. DailyListActivity matches neither, so
                                    // for another person it always ends in the no-permission
                                    // toast. Example: exam_open "1" with targetClass
                                    // RecordActivity is still refused unless treat_open is "1".
                                    if (TextUtils.equals(result.data.treat_open, "1") && (targetClass == UserAllCostActivity.class || targetClass == RecordActivity.class)) {
                                        Intent intent1 = new Intent(QueryCostActivity.this, targetClass);
                                        intent1.putExtra("hospital_code", hos_code);
                                        intent1.putExtra("hospital_name", hos_name);
                                        intent1.putExtra("identyId", choose_identy_id);
                                        intent1.putExtra("user_name", choose_user_name);
                                        startActivity(intent1);
                                        overridePendingTransition(0, 0);
                                    } else if (TextUtils.equals(result.data.exam_open, "1") && (targetClass == ExamActivity.class || targetClass == MediaRecordActivity.class)) {
                                        Intent intent1 = new Intent(QueryCostActivity.this, targetClass);
                                        intent1.putExtra("hospital_code", hos_code);
                                        intent1.putExtra("hospital_name", hos_name);
                                        intent1.putExtra("identyId", choose_identy_id);
                                        intent1.putExtra("user_name", choose_user_name);
                                        startActivity(intent1);
                                        overridePendingTransition(0, 0);

                                    } else {
                                        Toast.makeText(QueryCostActivity.this, "抱歉,你没有权限查看!", Toast.LENGTH_SHORT).show();

                                    }
                                } else {
                                    // A result other than 1 shows the server's message.
                                    Toast.makeText(QueryCostActivity.this, result.message, Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                Toast.makeText(QueryCostActivity.this, "抱歉,暂时无法查看!", Toast.LENGTH_SHORT).show();

                            }
                        }

                    });
                }
                break;
            case R.id.query_report_hospital:
                Intent intent = new Intent(this, ChooseHospitalActivity.class);
                // The extra asks the hospital chooser to return a result; request code 1 is
                // matched in onActivityResult.
                intent.putExtra("startActivityForResult", true);
                startActivityForResult(intent, 1);
                overridePendingTransition(0, 0);
                break;
            case R.id.query_report_user:
                // The first tap only builds the popup: it adds the user as item id 0 and starts
                // the family lookup. That lookup's callback shows the popup, so it appears once
                // the request ends, whether the request succeeds or fails.
                if (popup == null) {
                    popup = new PopupMenu(this, query_report_user, Gravity.RIGHT);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int itemId = item.getItemId();
                            // Item id 0 restores the user, and id n selects familyInfos index n -
                            // 1. Example: with family [A, B], id 2 picks B.
                            if (itemId == 0) {
                                choose_user_name = user_name;
                                query_report_user.setText(user_name);
                                choose_identy_id = identy_id;
                            } else {
                                FamilyInfo f = familyInfos.get(itemId - 1);
                                choose_user_name = f.name;
                                query_report_user.setText(choose_user_name);
                                choose_identy_id = f.identyId;
                            }
                            return true;
                        }
                    });
                    popup.getMenu().add(1, 0, 0, user_name);
                    getFamilyInfo();
                } else {
                    popup.show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than OK, leaves the current hospital
        // unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            hos_code = data.getStringExtra("hospital_code");
            hos_name = data.getStringExtra("hospital_name");
            query_report_hospital.setText(hos_name);
        }
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(mActionBarView, layoutParams);
        Toolbar parent = (Toolbar) mActionBarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView titleText = (TextView) mActionBarView.findViewById(R.id.title_text);
        // The title follows the same id as targetClass, but homepage_record and every unmatched id
        // share the record title.
        if(id==R.id.homepage_cost){
            titleText.setText(R.string.homepage_cost);
        }else if(id==R.id.homepage_checkup){
            titleText.setText(R.string.homepage_checkup);
        }else if(id==R.id.homepage_daily_list){
            titleText.setText(R.string.homepage_daily_list);
        }else {
            titleText.setText(R.string.homepage_record);
        }
    }

    /**
     * 顶部返回按钮响应
     */
    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Called only from the first popup tap, so familyInfos and the menu items are filled once and
     * stay aligned by index.
     */
    private void getFamilyInfo() {
        loadDialog.setTitleText("正在加载就诊人...");

        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(this);
        // The lookup uses the logged-in user's identity, not the chosen person's.
        data.addProperty("identy_id", identy_id);
        data.addProperty("token", token);
        httpRequest("http://health-portal.example:8088/rmc/mobile/web", data, "S_03010", new HttpRequestCallBackSimple(this) {

            @Override
            public void onReturnString(String returnString) {
                HttpRequestResult<FamilyInfo> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<FamilyInfo>>() {
                }.getType());

                // Menu ids start at 1 because id 0 belongs to the user. An empty or unsuccessful
                // reply leaves only that entry.
                if (result != null && result.result == 1 && result.data_list != null && result.data_list.size() > 0) {
                    familyInfos.addAll(result.data_list);
                    for (int i = 0; i < familyInfos.size(); i++) {
                        FamilyInfo familyInfo = familyInfos.get(i);
                        popup.getMenu().add(1, i + 1, 0, familyInfo.name);
                    }
                }
                popup.show();
            }

            @Override
            public void error(Object reason) {
                // On error the popup still opens, listing only the user's own entry.
                popup.show();
            }

        });

    }

}
