/*
 * Tests the confirm screen against the StandIn server. open() reaches the screen through the
 * doctor search and the first free slot, then picks a pay method. Each test presses confirm and
 * checks the dialogs shown and the orders the server stored. orders() reads the server's shared
 * order list under its lock, filtered by phone. One test adds a card to the shared server. Another
 * replaces a web handler and, in its finally block, registers the booking handlers again so later
 * tests get a working server.
 */
package com.valdavel.doctorQH.booking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.HomePageNewActivity;
import com.valdavel.doctorQH.activity.MedicalCardActivity;
import com.valdavel.doctorQH.activity.PatientOrderActivity;
import com.valdavel.doctorQH.activity.SearchDoctorActivity;
import com.valdavel.doctorQH.activity.SubscribeDoctorConfirmActivity;
import com.valdavel.doctorQH.adapter.ChoosePagerAdapter;
import com.valdavel.doctorQH.standin.BookingModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Confirming an appointment: deductions, pay method, visit card, the order in the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmTest extends Booking {

    /** Logs in, finds the doctor in the hospital's doctor search and takes the first free slot; picks the pay method at payRow. */
    private static SubscribeDoctorConfirmActivity open(String phone, String hospital, String doctor, int payRow) throws Exception {
        // Replaces the hospital that logIn stored, so the doctor search runs against the hospital
        // passed in.
        logIn(phone).edit().putString("hospital_code", hospital).commit();
        SearchDoctorActivity search = Robolectric.buildActivity(SearchDoctorActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText(doctor);
        // The search is triggered directly, with null as the view.
        search.onSearchEvent(null);
        ListView doctors = fragment(search, ChoosePagerAdapter.DoctorFragment.class).getListView();
        StandIn.idleUntil(() -> doctors.getAdapter().getCount() == 1);
        doctors.performItemClick(null, 0, 0);
        StandIn.idleUntil(() -> dialog() instanceof AlertDialog && dialog().isShowing());
        // Kept so the wait below can tell the pay-method dialog apart from it, since both are
        // AlertDialogs and the latest dialog may still be this one.
        Dialog slots = dialog();
        ((AlertDialog) slots).getListView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        SubscribeDoctorConfirmActivity confirm = Robolectric.buildActivity(SubscribeDoctorConfirmActivity.class, intent).setup().get();
        View deductions = confirm.findViewById(R.id.free_item_layout);
        // The deductions row shows once the fee lookup is done, so the pay method is chosen only
        // after it.
        StandIn.idleUntil(() -> deductions.getVisibility() == View.VISIBLE);
        confirm.onSelectPay(null);
        StandIn.idleUntil(() -> dialog() != slots && dialog() instanceof AlertDialog && dialog().isShowing());
        ((AlertDialog) dialog()).getListView().performItemClick(null, payRow, payRow);
        return confirm;
    }

    private static List<JsonObject> orders(String phone) {
        List<JsonObject> list = new ArrayList<>();
        // Takes the same lock as the card test takes when it adds to the server; filtering by
        // phone leaves out other users' orders.
        synchronized (server) {
            for (JsonElement e : server.list("orders")) {
                if (phone.equals(e.getAsJsonObject().get("user_phone").getAsString())) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    @Test
    public void onSiteOrderIsStoredAndTellsWhenToTakeTheNumber() throws Exception {
        SubscribeDoctorConfirmActivity confirm = open("13800000001", HOSPITAL, "王芳", 0);  // 儿科, 10 元; 现场支付
        // The deduction and the amount actually paid are shown together; the stored pay_fee below
        // is the same 4.00.
        assertEquals("-5.00元（实付 4.00元）", ((TextView) confirm.findViewById(R.id.doctor_shebao_fee)).getText().toString());
        assertEquals("现场支付", ((TextView) confirm.findViewById(R.id.doctor_confirm_paytype)).getText().toString());

        confirm.onConfirmEvent(null);
        // An on-site order ends in a warning dialog saying when to fetch the number, not in a
        // success dialog.
        StandIn.idleUntil(() -> dialog() instanceof SweetAlertDialog && dialog().isShowing()
                && ((SweetAlertDialog) dialog()).getAlerType() == SweetAlertDialog.WARNING_TYPE);
        // Read while the warning is showing, when the order's state is still 0.
        JsonObject order = orders("13800000001").get(0);
        assertEquals("请于" + order.get("treat_date").getAsString() + " " + order.get("treat_time").getAsString()
                + "前到医院窗口取号，否则本次预约将失效.", ((SweetAlertDialog) dialog()).getContentText());
        assertEquals("D0003", order.get("doctor_code").getAsString());
        assertEquals("01", order.get("pay_mode").getAsString());
        assertEquals("630102199001011235", order.get("identyId").getAsString());
        assertEquals(10.0, order.get("fee").getAsDouble(), 0);
        assertEquals(4.0, order.get("pay_fee").getAsDouble(), 0);
        assertEquals("0", order.get("state").getAsString());

        // The first press turns the warning into a success dialog. The second starts
        // PatientOrderActivity on tab 1, then the home page.
        dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        StandIn.idleUntil(() -> dialog().isShowing()
                && ((SweetAlertDialog) dialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PatientOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tabposition", -1));
        assertEquals(HomePageNewActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // order is the very object held in the server's list, since orders() adds it rather than a
        // copy, so this sees the state the server moved to 1.
        assertEquals("1", order.get("state").getAsString());
    }

    @Test
    public void aSlotThatComesToNothingIsConfirmedWithoutPaying() throws Exception {
        SubscribeDoctorConfirmActivity confirm = open("13800000001", "630100000003", "陈静", 1);  // 儿童保健科, 6 元; 微信支付
        // Nothing is left to pay, so even with WeChat chosen the confirm goes straight to a
        // success dialog.
        assertEquals("-3.00元（实付 0.00元）", ((TextView) confirm.findViewById(R.id.doctor_shebao_fee)).getText().toString());
        confirm.onConfirmEvent(null);
        StandIn.idleUntil(() -> dialog() instanceof SweetAlertDialog && dialog().isShowing()
                && ((SweetAlertDialog) dialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        List<JsonObject> orders = orders("13800000001");
        // The last order is taken because an earlier test in this class may already have stored
        // one for the same phone.
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals("D3002", order.get("doctor_code").getAsString());
        assertEquals("21", order.get("pay_mode").getAsString());
        assertEquals("1", order.get("state").getAsString());  // confirmed, the WeChat stand-in never asked
    }

    @Test
    public void withBoundCardsTheCardIsChosenBeforeTheOrderIsSent() throws Exception {
        // Builds a bound card at HOSPITAL for this user; it is added under the server lock that
        // orders() also takes.
        JsonObject card = new JsonObject();
        card.addProperty("hos_code", HOSPITAL);
        card.addProperty("identy_id", "630102198512152342");
        card.addProperty("card_no", "JZK0002");
        card.addProperty("card_type_code", "02");
        synchronized (server) {
            server.list("cards").add(card);
        }
        SubscribeDoctorConfirmActivity confirm = open("13800000002", HOSPITAL, "王芳", 0);

        confirm.onConfirmEvent(null);
        // With a card bound, confirm first starts MedicalCardActivity for a result instead of
        // sending the order.
        StandIn.idleUntil(() -> shadowOf(confirm).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(MedicalCardActivity.class.getName(), picker.intent.getComponent().getClassName());
        // back from the picker without a card: confirming again asks for a card again and sends nothing
        confirm.onConfirmEvent(null);
        assertEquals(MedicalCardActivity.class.getName(), shadowOf(confirm).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Hands back the card type and number that the confirm screen reads from the picker's
        // result.
        shadowOf(confirm).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("treat_card_type_code", "02").putExtra("treat_card", "JZK0002"));
        confirm.onConfirmEvent(null);
        // After the first order appears, the sleep and a further idle let any second order reach
        // the server before the count of exactly one is checked.
        StandIn.idleUntil(() -> !orders("13800000002").isEmpty());
        Thread.sleep(300);
        StandIn.idleUntil(() -> true);
        assertEquals(1, orders("13800000002").size());
        assertEquals("JZK0002", orders("13800000002").get(0).get("treat_card_no").getAsString());
        assertTrue(((TextView) confirm.findViewById(R.id.doctor_confirm_card)).getText().toString().contains("JZK0002"));
    }

    @Test
    public void aFailedCardLookupAtStartStaysOnTheScreen() throws Exception {
        logIn("13800000001").edit().putString("hospital_code", "510000000001")  // looks up its default card at start
                .putString("treat_date", TOMORROW).commit();
        // Makes the S_07020 handler throw; the finally block registers BookingModule again so the
        // server works for the tests that follow.
        server.web("S_07020", req -> { throw new Exception("down"); });
        try {
            SubscribeDoctorConfirmActivity confirm = Robolectric.buildActivity(SubscribeDoctorConfirmActivity.class).setup().get();
            // Waits for the error dialog whose text reads 后台数据解析异常.
            StandIn.idleUntil(() -> cardError() != null);
            cardError().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            // Dismissing the error neither starts another activity nor finishes the screen.
            assertNull(shadowOf(confirm).getNextStartedActivity());
            assertFalse(confirm.isFinishing());
        } finally {
            new BookingModule().register(server);
        }
    }

    private static Dialog cardError() {
        // Searches every shown dialog rather than only the latest, since another dialog may be
        // created after the error.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof SweetAlertDialog && "后台数据解析异常".equals(((SweetAlertDialog) d).getContentText())) {
                return d;
            }
        }
        return null;
    }
}
