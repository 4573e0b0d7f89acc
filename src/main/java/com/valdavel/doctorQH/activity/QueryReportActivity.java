/*
 * Shows either exam reports (type extra 0) or unpaid items (any other type) for a chosen hospital
 * and person, and lets the user open a report or pay an item. The hospital and person start from
 * preferences. A hospital is picked through ChooseHospitalActivity, and a person through a popup
 * of the user and family members, where a family member's permission is checked first. Every
 * change ends in getList, which reloads the list with S_05010 or S_05020. Payments run through
 * PayHelper and PayOrderHelper, and onActivityResult feeds payment results back to the pending
 * payment.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.FamilyInfo;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimpleNoDialog;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.PayHelper;
import com.valdavel.doctorQH.util.PayOrderHelper;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 检查报告(type 0)与缴费(type 1)：选择医院和就诊人后列出检查报告或待缴费项目
 */
public class QueryReportActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String URL = "http://health-portal.example:8088/rmc/mobile/web";
    /**
     * 0 means reports; every other value means payment mode, since only type == 0 is tested.
     */
    private int type;
    /**
     * identy_id and user_name are the logged-in user. choose_identy_id and choose_user_name are
     * the person currently queried, who starts as that user.
     */
    private String token, identy_id, user_name, hos_code, hos_name, choose_identy_id, choose_user_name;
    private TextView query_report_hospital, query_report_user;
    private ListView listView;
    /**
     * Built on the first tap and then kept. Its item ids are 0 for the user and i+1 for
     * familyInfos entry i.
     */
    private PopupMenu popup;
    private ArrayList<FamilyInfo> familyInfos = new ArrayList<>();
    /**
     * Set while a payment is in progress so onActivityResult can hand it the payment result.
     */
    private PayOrderHelper payOrderHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_report);
        type = getIntent().getIntExtra("type", 0);
        initTitleBar(this, R.layout.layout_title_back_bar, type == 0 ? "检查报告" : "缴费");

        query_report_hospital = (TextView) findViewById(R.id.query_report_hospital);
        query_report_user = (TextView) findViewById(R.id.query_report_user);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setOnItemClickListener(this);

        token = prefs.getString("token", null);
        user_name = prefs.getString("user_name", null);
        identy_id = prefs.getString("identyId", null);
        hos_code = prefs.getString("hospital_code", null);
        hos_name = prefs.getString("hospital_name", null);
        choose_user_name = user_name;
        choose_identy_id = identy_id;
        query_report_user.setText(choose_user_name);
        if (hos_name != null) {
            query_report_hospital.setText(hos_name);
        }
        // With no saved hospital, getList returns at once and the list stays empty until one is
        // chosen.
        getList();
    }


    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.query_report_hospital:
                Intent intent = new Intent(this, ChooseHospitalActivity.class);
                intent.putExtra("startActivityForResult", true);
                startActivityForResult(intent, 1);
                overridePendingTransition(0, 0);
                break;
            case R.id.query_report_user:
                // The first tap creates the popup, adds the user as item 0 and fetches the family.
                // The fetch callback shows the popup on success or error, so family entries are in
                // place before it appears.
                if (popup == null) {
                    popup = new PopupMenu(this, query_report_user, Gravity.RIGHT);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == 0) {
                                chooseUser(user_name, identy_id);
                            } else {
                                // Item id i+1 maps back to index i; for example, id 3 is the third
                                // family member.
                                FamilyInfo f = familyInfos.get(item.getItemId() - 1);
                                chooseUser(f.name, f.identyId);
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
        // This check runs independently of the request-code branch, so a payment result is
        // forwarded whatever request code it arrived with.
        if (payOrderHelper != null && data != null && data.hasExtra("pay_result")) {
            payOrderHelper.continueUppay(data); //银联支付结果
        }
        // Request code 1 is the hospital chooser; a new hospital reloads the list for the current
        // person.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            hos_code = data.getStringExtra("hospital_code");
            hos_name = data.getStringExtra("hospital_name");
            query_report_hospital.setText(hos_name);
            getList();
        }
    }

    /**
     * 本人直接查询；家庭成员需其授权(检查报告看exam_open，缴费看treat_open)
     */
    private void chooseUser(final String name, final String identyId) {
        // Choosing the logged-in user, by ID, skips the permission request.
        if (TextUtils.equals(identy_id, identyId)) {
            showUser(name, identyId);
            return;
        }
        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(this);
        data.addProperty("identy_id", identyId);
        data.addProperty("token", token);
        // The no-dialog callback with error overridden makes any failure show a fixed cannot-view
        // message instead of the server text.
        httpRequest(URL, data, "S_00044", new HttpRequestCallBackSimpleNoDialog(this) {
            @Override
            public void error(Object reason) {
                Toast.makeText(QueryReportActivity.this, "抱歉,暂时无法查看!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReturnString(String returnString) {
                HttpRequestResult<PermissionData> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<PermissionData>>() {
                }.getType());
                if (result == null || result.result != 1 || result.data == null) {
                    error(null);
                } else if (TextUtils.equals(type == 0 ? result.data.exam_open : result.data.treat_open, "1")) {
                    showUser(name, identyId);
                } else {
                    Toast.makeText(QueryReportActivity.this, "抱歉,你没有权限查看!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showUser(String name, String identyId) {
        choose_user_name = name;
        choose_identy_id = identyId;
        query_report_user.setText(name);
        getList();
    }

    private void getList() {
        if (hos_code == null) {
            return;
        }
        // Clearing the adapter first keeps the previous rows off screen while the new request
        // runs; the empty view shows meanwhile.
        listView.setAdapter(null);
        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(this);
        data.addProperty("hos_code", hos_code);
        data.addProperty("identy_id", choose_identy_id);
        data.addProperty("token", token);
        httpRequest(URL, data, type == 0 ? "S_05010" : "S_05020", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                HttpRequestResult<ReportItem> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<ReportItem>>() {
                }.getType());
                if (result != null && result.result == 1) {
                    listView.setAdapter(new QueryListActivity.RowAdapter<ReportItem>(mContext, result.data_list) {
                        @Override
                        void bindRow(ReportItem item, TextView text1, TextView text2, TextView text3) {
                            // Reports show type and item, then the date, then the exam number.
                            // Payments show the item name, then department and fee date, then the
                            // fee with a yuan sign.
                            text1.setText(type == 0 ? item.exam_type + " " + item.exam_item : item.item_name);
                            text2.setText(type == 0 ? item.exam_date : item.dept_name + "  " + item.fee_date);
                            text3.setText(type == 0 ? item.exam_no : "¥" + item.fee);
                        }
                    });
                } else {
                    error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                }
            }
        });
    }

    private void getFamilyInfo() {
        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(this);
        data.addProperty("identy_id", identy_id);
        data.addProperty("token", token);
        httpRequest(URL, data, "S_03010", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                HttpRequestResult<FamilyInfo> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<FamilyInfo>>() {
                }.getType());
                // Family members are added only here, which runs once when the popup is created. A
                // failed or empty reply leaves just the user in the menu.
                if (result != null && result.result == 1 && result.data_list != null) {
                    familyInfos.addAll(result.data_list);
                    for (int i = 0; i < familyInfos.size(); i++) {
                        popup.getMenu().add(1, i + 1, 0, familyInfos.get(i).name);
                    }
                }
                popup.show();
            }

            @Override
            public void error(Object reason) {
                popup.show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ReportItem item = (ReportItem) parent.getItemAtPosition(position);
        // In payment mode a tap starts paying for that item instead of opening a report.
        if (type != 0) {
            pay(item);
            return;
        }
        Intent intent = new Intent(this, CheckReportDetailActivity.class);
        intent.putExtra("exam_number", item.exam_no);
        intent.putExtra("identyId", choose_identy_id);
        intent.putExtra("hospital_code", hos_code);
        intent.putExtra("picture_id", item.picture_id);
        intent.putExtra("pictures", item.pictures);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * 缴费：选择支付方式，按门诊收费订单支付该项目，支付结束后重新查询
     */
    private void pay(final ReportItem item) {
        JsonObject data = DoctorUtil.getHttpJsonParam(this, new Pair<>("hos_code", hos_code),
                new Pair<>("identy_id", choose_identy_id), new Pair<>("pay_channel", "000000"), new Pair<>("bs_type", "55"));
        new PayHelper(this, loadDialog, errorHandler).selectPay(data, new PayHelper.CallBack() {
            @Override
            public void onPayNext(Object obj) {
                // The chosen payment's pay_code and the item's fee, parsed from text to a double,
                // build the payment for the item's order number.
                payOrderHelper = PayOrderHelper.buildOpcOrderPay(QueryReportActivity.this, hos_code, choose_identy_id,
                        item.order_number, ((PayHelper.PayBean) obj).pay_code, Double.parseDouble(item.fee));
                payOrderHelper.startPay(new PayOrderHelper.OnPayFinishListener() {
                    @Override
                    public void onPayFinish(int resultCode, Object result) {
                        if (resultCode == PayOrderHelper.SUCCESS) {
                            new SweetAlertDialog(QueryReportActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(String.valueOf(result))
                                    .setConfirmText("确认")
                                    .show();
                        } else {
                            // Failures go to errorHandler with the result code as the message's
                            // what and the text as its obj.
                            errorHandler.obtainMessage(resultCode, String.valueOf(result)).sendToTarget();
                        }
                        // The list reloads after either outcome, so a paid item drops out once the
                        // server stops returning it.
                        getList();
                    }
                });
            }
        });
    }

    /**
     * 检查报告(exam_*, picture_id, pictures)或待缴费项目(item_name, dept_name, fee_date, fee, order_number)
     */
    class ReportItem implements HttpRequestResult.DataCheck {
        /**
         * One shape serves both lists; the fields that belong to the other mode stay null.
         */
        public String exam_no, exam_type, exam_item, exam_date, picture_id, pictures;
        public String item_name, dept_name, fee_date, fee, order_number;

        @Override
        public boolean checkValidity() {
            return true;
        }
    }

    /**
     * 家庭成员授权：treat_open 就诊信息，exam_open 检查体检信息，"1"为开放
     */
    public static class PermissionData implements HttpRequestResult.DataCheck {
        public String treat_open;
        public String exam_open;

        @Override
        public boolean checkValidity() {
            return true;
        }
    }
}
