/*
 * Lists the logged-in user's orders, filters them by the chosen tab, and lets each order be paid,
 * cancelled or refunded depending on its state and payment mode. loadOrders fetches every order
 * with S_02010 into allOrders. showTab copies the matching subset into the adapter whenever the
 * tab changes or the data reloads. bindOrder decides per row which action buttons show; paying
 * goes through PayOrderHelper, cancelling and refunding through PayUtil, and each finished action
 * calls loadOrders again so the list follows the server.
 */
package com.valdavel.doctorQH.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.PayOrderHelper;
import com.valdavel.doctorQH.util.PayUtil;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 订单管理: 登录用户的订单, 按状态分页签(extra tabposition: 0 全部, 1 已确认, 2 待支付, 3 已取消);
 * 待支付的订单可支付或取消, 已确认的订单可退款(现场支付或免费的取消)
 */
public class PatientOrderActivity extends BaseAppCompatActivity {
    /**
     * Indexed by the numeric order_state, 0 to 3.
     */
    private static final String[] STATE_NAMES = {"待支付", "已确认", "已取消", "已退款"};

    private RadioGroup order_tabs;
    /**
     * Holds the full last reply; the adapter only ever holds a filtered copy of it.
     */
    private ArrayList<OrderItem> allOrders = new ArrayList<>();
    private ArrayAdapter<OrderItem> orderAdapter;
    /**
     * Non-null only between starting a payment and its finish callback, which is the window in
     * which onActivityResult forwards payment results.
     */
    private PayOrderHelper payOrderHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_order);
        initTitleBar(this, R.layout.layout_title_back_text, "订单管理");

        ListView order_list = (ListView) findViewById(R.id.order_list);
        order_list.setEmptyView(findViewById(R.id.order_empty));
        // The stock ArrayAdapter view puts item.toString() (hospital, department and doctor) into
        // order_title, and bindOrder fills in the rest of the row.
        orderAdapter = new ArrayAdapter<OrderItem>(this, R.layout.adapter_patient_order, R.id.order_title) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                bindOrder(view, getItem(position));
                return view;
            }
        };
        order_list.setAdapter(orderAdapter);

        order_tabs = (RadioGroup) findViewById(R.id.order_tabs);
        // The listener is registered before a tab is checked, so checking the initial tab below
        // already runs showTab.
        order_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab();
            }
        });
        ((RadioButton) order_tabs.getChildAt(getIntent().getIntExtra("tabposition", 0))).setChecked(true);
        // The initial showTab ran on the still-empty list; this request fills allOrders and shows
        // the tab again.
        loadOrders();
    }


    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 查询登录用户的订单
     */
    private void loadOrders() {
        JsonObject object = DoctorUtil.getHttpDefaultJsonParam(this);
        // A missing token is sent as an empty string.
        object.addProperty("token", prefs.getString("token", ""));
        object.addProperty("pay_channel", "000000");
        httpRequest("http://rmc-server.example:8088/rmc/mobile/web", object, "S_02010", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                HttpRequestResult<OrderItem> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<OrderItem>>() {
                }.getType());
                // The list is cleared before the result is checked, so a failed reload leaves an
                // empty list rather than stale orders.
                allOrders.clear();
                if (result.result == 1 && result.data_list != null) {
                    allOrders.addAll(result.data_list);
                } else if (result.result != 1) {
                    error(TextUtils.isEmpty(result.message) ? "失败" : result.message);
                }
                showTab();
            }
        });
    }

    /**
     * 按页签的状态显示订单
     */
    private void showTab() {
        // The tab index is the checked button's position among the group's children.
        int tab = order_tabs.indexOfChild(findViewById(order_tabs.getCheckedRadioButtonId()));
        orderAdapter.clear();
        for (OrderItem item : allOrders) {
            // Tab 1 shows state 1, tab 2 shows state 0, and tab 3 shows states 2 and 3. Tab 0, or
            // any other index, shows every order, including ones with unknown states.
            boolean show = tab == 1 ? "1".equals(item.order_state)
                    : tab == 2 ? "0".equals(item.order_state)
                    : tab != 3 || "2".equals(item.order_state) || "3".equals(item.order_state);
            if (show) {
                orderAdapter.add(item);
            }
        }
    }

    private void bindOrder(View view, final OrderItem item) {
        ((TextView) view.findViewById(R.id.order_detail)).setText(String.format("就诊人:%s\n就诊时间:%s %s\n%s %.2f元\n订单号:%s",
                item.user_name, item.treat_date, item.treat_time, item.pay_name == null ? "" : item.pay_name,
                item.pay_fee, item.order_number));
        // Only a single character from 0 to 3 maps to a state; null, longer text or anything else
        // gives -1 and shows as unknown. For example, "2" gives 2 and "12" gives -1.
        int state = "0123".indexOf(item.order_state == null || item.order_state.length() != 1 ? "x" : item.order_state);
        ((TextView) view.findViewById(R.id.order_state)).setText(state < 0 ? "未知" : STATE_NAMES[state]);
        // Pay-on-site mode 01, or a fee of zero or less, means nothing was paid online.
        boolean nothingOnline = "01".equals(item.pay_mode) || item.pay_fee <= 0;//现场支付或免费
        View pay = view.findViewById(R.id.order_pay);
        View cancel = view.findViewById(R.id.order_cancel);
        View refund = view.findViewById(R.id.order_refund);
        // State 0 with an online fee shows pay and cancel, and state 0 otherwise shows cancel
        // only. State 1 with an online fee shows refund, and state 1 otherwise shows cancel.
        // States 2, 3 and unknown show no buttons.
        pay.setVisibility(state == 0 && !nothingOnline ? View.VISIBLE : View.GONE);
        cancel.setVisibility(state == 0 || state == 1 && nothingOnline ? View.VISIBLE : View.GONE);
        refund.setVisibility(state == 1 && !nothingOnline ? View.VISIBLE : View.GONE);
        // Listeners are reset on every bind because recycled rows still carry the previous item's
        // listeners.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder(item);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(item);
            }
        });
        refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refundOrder(item);
            }
        });
    }

    /**
     * 支付待支付的订单
     */
    private void payOrder(OrderItem item) {
        payOrderHelper = PayOrderHelper.buildOldOrderPay(this, item.hos_code, item.identy_id, item.order_number, item.pay_mode, item.pay_fee);
        payOrderHelper.startPay(new PayOrderHelper.OnPayFinishListener() {
            @Override
            public void onPayFinish(int resultCode, Object result) {
                // Cleared first so later activity results are no longer forwarded. A failure shows
                // the result object as text, and the orders reload either way.
                payOrderHelper = null;
                ToastUtils.showShort(mContext, resultCode == PayOrderHelper.SUCCESS ? "支付成功" : String.valueOf(result));
                loadOrders();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry a pay_result extra while a payment is pending are forwarded to
        // the helper.
        if (payOrderHelper != null && data != null && data.hasExtra("pay_result")) {
            payOrderHelper.continueUppay(data);
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder(final OrderItem item) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("温馨提示")
                .setContentText("确定取消该订单吗?")
                .setCancelText("否")
                .setConfirmText("是")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // The cancel request is sent only after the user confirms, and its outcome
                        // goes to OrderActionCallBack.
                        PayUtil.cancelOrder(PatientOrderActivity.this, item.hos_code, item.identy_id, item.order_number, new OrderActionCallBack());
                    }
                }).show();
    }

    /**
     * 选择退款原因后申请退款
     */
    private void refundOrder(final OrderItem item) {
        // Refund reasons for this order are fetched first. The dialog lists them through toString,
        // and the chosen reason's text is sent with the refund request.
        PayUtil.findRefundReason(this, item.hos_code, item.order_number, new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                HttpRequestResult<RefundReason> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<RefundReason>>() {
                }.getType());
                // With no reasons there is no dialog; the user sees the error instead.
                if (result.result != 1 || result.data_list == null) {
                    error(TextUtils.isEmpty(result.message) ? "失败" : result.message);
                    return;
                }
                final ArrayAdapter<RefundReason> reasons = new ArrayAdapter<>(PatientOrderActivity.this, android.R.layout.select_dialog_item);
                reasons.addAll(result.data_list);
                new AlertDialog.Builder(PatientOrderActivity.this)
                        .setTitle("选择退款原因")
                        .setNegativeButton("取消", null)
                        .setAdapter(reasons, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PayUtil.refundOrder(PatientOrderActivity.this, item.hos_code, item.identy_id, item.order_number,
                                        reasons.getItem(which).reason, new OrderActionCallBack());
                            }
                        }).show();
            }
        });
    }

    /**
     * 取消、退款的结果: 提示后刷新订单
     */
    private class OrderActionCallBack extends HttpRequestCallBackSimple {
        OrderActionCallBack() {
            super(PatientOrderActivity.this);
        }

        @Override
        public void onReturnString(String returnString) {
            // Parsed as a raw HttpRequestResult, since only result and message are read.
            HttpRequestResult<?> result = gson.fromJson(returnString, HttpRequestResult.class);
            if (result.result == 1) {
                // Success shows the server message, or a generic one, and reloads the orders; a
                // failure leaves the list as it is.
                ToastUtils.showShort(mContext, TextUtils.isEmpty(result.message) ? "成功" : result.message);
                loadOrders();
            } else {
                error(TextUtils.isEmpty(result.message) ? "失败" : result.message);
            }
        }
    }

    public static class OrderItem implements HttpRequestResult.DataCheck {
        public String order_number;
        public String order_state;//0 待支付, 1 已确认, 2 已取消, 3 已退款
        public String hos_code;
        public String hos_name;
        public String dept_name;
        public String doctor_name;
        public String identy_id;
        public String user_name;
        public String treat_date;
        public String treat_time;
        public String pay_mode;
        public String pay_name;
        public double pay_fee;

        @Override
        public boolean checkValidity() {
            // An order counts as valid only when it has an order number.
            return order_number != null;
        }

        @Override
        public String toString() {
            // This text is what the ArrayAdapter puts in each row's title.
            return hos_name + " " + dept_name + " " + doctor_name;
        }
    }

    public static class RefundReason implements HttpRequestResult.DataCheck {
        public String reason;

        @Override
        public boolean checkValidity() {
            return reason != null;
        }

        @Override
        public String toString() {
            // The text shown for each choice in the refund reason dialog.
            return reason;
        }
    }
}
