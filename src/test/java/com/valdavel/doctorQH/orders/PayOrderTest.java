/*
 * Robolectric tests book an appointment on the confirm screen, pick a payment channel, and follow
 * the result through dialogs, the StandIn server's orders list and the orders screen. submit logs
 * in, writes the booking fields to SharedPreferences, builds the confirm screen, picks the pay
 * method from its list dialog and confirms. confirmDialog then steps through the SweetAlert
 * dialogs, and assertGoesToOrders checks the two screens started afterwards. The setTestPaid flags
 * of the WeChat, UnionPay and Alipay classes are static, so stopServer clears them after every
 * test; otherwise one test's "paid" answer would carry over into the next.
 */
package com.valdavel.doctorQH.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.HomePageNewActivity;
import com.valdavel.doctorQH.activity.PatientOrderActivity;
import com.valdavel.doctorQH.activity.SubscribeDoctorConfirmActivity;
import com.valdavel.doctorQH.standin.StandInServer;
import com.valdavel.doctorQH.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying an appointment from the confirm screen through each channel, and the orders screen. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {
    /**
     * The login phone, also used as user_phone in fixture orders so that the orders screen opened
     * after logIn lists them.
     */
    private static final String PHONE = "13800000001";
    /**
     * Set once when the class loads: one day after the system date, in yyyy-MM-dd form, so the
     * booking is always for a future day.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();
    /**
     * Static so that the static helpers can reach it; it is still replaced before each test.
     */
    private static StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
        WXAPIFactory.setTestPaid(false);
        UPPayAssistEx.setTestPaid(false);
        PayTask.setTestPaid(false);
    }

    private static SharedPreferences logIn() {
        // Returns the logged-in preferences, so submit can chain its booking fields onto them.
        return StandIn.logIn(server, PHONE);
    }

    /** The confirm screen for 王芳 (儿科) tomorrow 14:00, with the pay method at payIndex (01, 21, ST, 08), submitted. */
    private static SubscribeDoctorConfirmActivity submit(int payIndex) throws Exception {
        String time = "14:00";
        // commit() writes at once, so the confirm screen built next reads the full booking.
        logIn().edit().putString("hospital_code", "630100000001").putString("hospital_name", "青海省人民医院")
                .putString("department_code", "0201").putString("department_name", "儿科")
                .putString("doctor_code", "D0003").putString("doctor_name", "王芳")
                .putString("treat_date", TOMORROW).putString("treat_time", time).putString("treat_time_show", time)
                .putInt("treat_num", 1).putFloat("treat_free", 10f).putString("treat_bc", "2").putString("treat_bc_name", "下午")
                .commit();
        SubscribeDoctorConfirmActivity confirm = Robolectric.buildActivity(SubscribeDoctorConfirmActivity.class).setup().get();
        View deductions = confirm.findViewById(R.id.free_item_layout);
        // The deductions layout is shown once the screen's load has answered; payment is picked
        // only after that.
        StandIn.idleUntil(() -> deductions.getVisibility() == View.VISIBLE);
        // onSelectPay opens the list dialog; clicking position payIndex (0 to 3) picks 01, 21, ST
        // or 08, in the docstring's order.
        confirm.onSelectPay(null);
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, payIndex, payIndex);
        // Submits the booking; the dialogs and screens that follow depend on the chosen channel.
        confirm.onConfirmEvent(null);
        return confirm;
    }

    /** Waits for a shown SweetAlertDialog of the type and presses its confirm button. */
    private static SweetAlertDialog confirmDialog(int type) throws Exception {
        // Requires the dialog to be showing and of the given type, so a dismissed dialog or one of
        // another type does not end the wait.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == type);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Returns the dialog after the click, so callers can still read its title or content.
        dialog.findViewById(R.id.confirm_button).performClick();
        return dialog;
    }

    /** The state of the one order the stand-in holds. */
    private static String orderState() {
        // Both reads happen while holding the server's lock. Asserting a single order also catches
        // a booking that was made twice.
        synchronized (server) {
            assertEquals(1, server.list("orders").size());
            return server.list("orders").get(0).getAsJsonObject().get("state").getAsString();
        }
    }

    /** The next two screens the confirm screen opens: the home page, then the orders screen on tab. */
    private static Intent assertGoesToOrders(Activity confirm, int tab) throws Exception {
        StandIn.idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        // Started screens come out newest first, so the orders screen comes before the home page.
        Intent orders = shadowOf(confirm).getNextStartedActivity(); // the latest first
        assertEquals(PatientOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(tab, orders.getIntExtra("tabposition", -1));
        assertEquals(HomePageNewActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // The confirm screen closes itself after opening both.
        assertTrue(confirm.isFinishing());
        return orders;
    }

    private static ListView rows(PatientOrderActivity activity, int count) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.order_list);
        // Waits for an exact count; a count of 0 waits for the list to empty, e.g. after an order
        // moves to another tab.
        StandIn.idleUntil(() -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void onSitePaymentConfirmsTheOrderAndTheOrdersScreenShowsIt() throws Exception {
        // Index 0 is on-site payment: a warning question, then a success dialog. No payment screen
        // opens.
        SubscribeDoctorConfirmActivity confirm = submit(0);
        confirmDialog(SweetAlertDialog.WARNING_TYPE);
        assertEquals("预约成功，请按时到医院窗口取号", confirmDialog(SweetAlertDialog.SUCCESS_TYPE).getTitleText());
        // State "1" is the confirmed state, shown as 已确认 below; the screen opens on tab 1.
        assertEquals("1", orderState());
        Intent ordersIntent = assertGoesToOrders(confirm, 1);

        PatientOrderActivity orders = Robolectric.buildActivity(PatientOrderActivity.class, ordersIntent).setup().get();
        ListView list = rows(orders, 1);
        // A null convertView makes the adapter build a fresh row view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("青海省人民医院 儿科 王芳", ((TextView) row.findViewById(R.id.order_title)).getText().toString());
        assertEquals("已确认", ((TextView) row.findViewById(R.id.order_state)).getText().toString());
        // The row shows 4.00元, not the 10 set as treat_free, so the displayed fee comes from the
        // server's order data.
        assertTrue(((TextView) row.findViewById(R.id.order_detail)).getText().toString().contains("现场支付 4.00元"));
        // paid on site: it can be cancelled, not refunded
        assertEquals(View.VISIBLE, row.findViewById(R.id.order_cancel).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.order_refund).getVisibility());
    }

    @Test
    public void weChatAnswersComeBackThroughWXPayEntryActivity() throws Exception {
        // Index 1 is WeChat; its warning dialog carries the payment hint.
        SubscribeDoctorConfirmActivity confirm = submit(1);
        // the payment hint (S_06039) shows as HTML text
        TextView hint = (TextView) confirmDialog(SweetAlertDialog.WARNING_TYPE).findViewById(R.id.content_text);
        assertTrue(hint.getText().toString().startsWith("支付成功后请于就诊当日到医院窗口"));
        StandIn.idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent weChat = shadowOf(confirm).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), weChat.getComponent().getClassName());
        // the user cancels in WeChat: the order stays unpaid and the orders screen opens on 待支付
        Robolectric.buildActivity(WXPayEntryActivity.class, weChat).setup();
        Intent ordersIntent = assertGoesToOrders(confirm, 2);
        assertEquals("0", orderState());

        // paid again from the orders screen, this time WeChat answers paid
        WXAPIFactory.setTestPaid(true);
        PatientOrderActivity orders = Robolectric.buildActivity(PatientOrderActivity.class, ordersIntent).setup().get();
        ListView list = rows(orders, 1);
        // Pays the unpaid row from the orders screen, which starts WXPayEntryActivity again.
        list.getAdapter().getView(0, null, list).findViewById(R.id.order_pay).performClick();
        StandIn.idleUntil(() -> shadowOf(orders).peekNextStartedActivity() != null);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(orders).getNextStartedActivity()).setup();
        StandIn.idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", orderState());
        // Once paid, the order leaves this tab, so its list empties.
        rows(orders, 0);
    }

    @Test
    public void unionPayAnswerComesBackThroughOnActivityResult() throws Exception {
        // Set before submit, so the PayActivity built below reports a successful payment.
        UPPayAssistEx.setTestPaid(true);
        SubscribeDoctorConfirmActivity confirm = submit(3);
        confirmDialog(SweetAlertDialog.WARNING_TYPE);
        StandIn.idleUntil(() -> shadowOf(confirm).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(confirm).getNextStartedActivityForResult();
        Activity unionPay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        // The pay screen's result is delivered back to the confirm screen's onActivityResult,
        // which shows the success dialog.
        shadowOf(confirm).receiveResult(started.intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());

        assertEquals("支付成功", confirmDialog(SweetAlertDialog.SUCCESS_TYPE).getTitleText());
        assertEquals("1", orderState());
        assertGoesToOrders(confirm, 1);
    }

    @Test
    public void cancelledAlipayLeavesTheOrderUnpaidUntilPaidFromTheOrdersScreen() throws Exception {
        // Index 2 is Alipay. PayTask answers within the flow, without a started screen, and with
        // setTestPaid false it reports a cancel.
        SubscribeDoctorConfirmActivity confirm = submit(2);
        confirmDialog(SweetAlertDialog.WARNING_TYPE);
        Intent ordersIntent = assertGoesToOrders(confirm, 2);
        assertEquals("0", orderState());

        // The second attempt, from the orders screen, is answered as paid; the test ends once the
        // server records state "1".
        PayTask.setTestPaid(true);
        PatientOrderActivity orders = Robolectric.buildActivity(PatientOrderActivity.class, ordersIntent).setup().get();
        ListView list = rows(orders, 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.order_pay).performClick();
        StandIn.idleUntil(() -> "1".equals(orderState()));
    }

    @Test
    public void anEmptyReplyToTheBookingShowsAFailureOnTheScreen() throws Exception {
        // The T_01011 handler fails with an exception whose text is empty, so the booking reply
        // has no body.
        server.web("T_01011", req -> { throw new Exception() { @Override public String toString() { return ""; } }; });  // 500, no body
        SubscribeDoctorConfirmActivity confirm = submit(0);
        // The booking itself fails: an error dialog shows 失败, the confirm screen stays open and
        // starts nothing.
        assertEquals("失败", confirmDialog(SweetAlertDialog.ERROR_TYPE).getContentText());
        assertTrue(!confirm.isFinishing() && shadowOf(confirm).getNextStartedActivity() == null);
    }

    @Test
    public void anEmptyReplyToThePaySubmitShowsAFailure() throws Exception {
        // Here the booking succeeds and only the pay submit fails, so the order exists but stays
        // unpaid.
        server.web("T_02031", req -> { throw new Exception() { @Override public String toString() { return ""; } }; });  // 500, no body
        SubscribeDoctorConfirmActivity confirm = submit(0);
        confirmDialog(SweetAlertDialog.WARNING_TYPE);
        assertEquals("失败", confirmDialog(SweetAlertDialog.ERROR_TYPE).getContentText());
        assertEquals("0", orderState());
        // Even after the failure, the screen moves on to the orders screen on the unpaid tab.
        assertGoesToOrders(confirm, 2);
    }

    @Test
    public void ordersScreenCancelsAndRefundsByState() throws Exception {
        // Logs in without submit, then adds fixture orders directly to the server's list.
        logIn();
        server.list("orders").add(fixture("GH1", "0", "21", "微信支付"));
        server.list("orders").add(fixture("GH2", "1", "ST", "支付宝"));
        server.list("orders").add(fixture("GH3", "3", "ST", "支付宝"));
        PatientOrderActivity orders = Robolectric.buildActivity(PatientOrderActivity.class,
                new Intent().putExtra("tabposition", 3)).setup().get();
        ListView list = rows(orders, 1);
        assertEquals("已退款", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.order_state)).getText().toString());
        ((RadioButton) ((RadioGroup) orders.findViewById(R.id.order_tabs)).getChildAt(0)).setChecked(true);
        assertEquals(3, list.getAdapter().getCount());

        // the unpaid order (newest first: GH3, GH2, GH1) is cancelled after the question
        View unpaid = list.getAdapter().getView(2, null, list);
        assertEquals(View.GONE, unpaid.findViewById(R.id.order_refund).getVisibility());
        unpaid.findViewById(R.id.order_cancel).performClick();
        confirmDialog(SweetAlertDialog.WARNING_TYPE);
        StandIn.idleUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // After the confirmed question, the server records GH1 as "2".
        assertEquals("2", fixtureState("GH1"));

        // the order paid online is refunded with a reason picked from S_02016
        View paid = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, paid.findViewById(R.id.order_cancel).getVisibility());
        paid.findViewById(R.id.order_refund).performClick();
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog reasons = ShadowDialog.getLatestDialog();
        // The reason dialog lists 4 reasons; picking position 1 sends that reason with the refund.
        assertEquals(4, ((AlertDialog) reasons).getListView().getAdapter().getCount());
        ((AlertDialog) reasons).getListView().performItemClick(null, 1, 1);
        StandIn.idleUntil(() -> "退款申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", fixtureState("GH2"));
        // The server records state "3" and the reason text of the chosen entry.
        assertEquals("挂错科室或医生", fixture("GH2").get("refund_reason").getAsString());
    }

    /**
     * Builds an order for the logged-in user; only the number, state and payment channel vary, and
     * the fee is always 4.0.
     */
    private static JsonObject fixture(String number, String state, String payMode, String payName) {
        JsonObject order = new JsonObject();
        order.addProperty("order_no", number);
        order.addProperty("state", state);
        order.addProperty("user_phone", PHONE);
        order.addProperty("hos_code", "630100000001");
        order.addProperty("hos_name", "青海省人民医院");
        order.addProperty("identy_id", "630102199001011235");
        order.addProperty("pay_mode", payMode);
        order.addProperty("pay_name", payName);
        order.addProperty("pay_fee", 4.0);
        return order;
    }

    /**
     * Returns the live object from the server's list, so later reads see the server's updates. A
     * missing number fails the test with that number.
     */
    private static JsonObject fixture(String number) {
        synchronized (server) {
            for (JsonElement e : server.list("orders")) {
                if (number.equals(e.getAsJsonObject().get("order_no").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new AssertionError(number);
    }

    private static String fixtureState(String number) {
        return fixture(number).get("state").getAsString();
    }
}
