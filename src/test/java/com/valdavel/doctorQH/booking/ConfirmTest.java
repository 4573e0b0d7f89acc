package com.valdavel.doctorQH.booking;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.HomePageNewActivity;
import com.valdavel.doctorQH.activity.MedicalCardActivity;
import com.valdavel.doctorQH.activity.PatientOrderActivity;
import com.valdavel.doctorQH.activity.SubscribeDoctorConfirmActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Confirming an appointment: deductions, pay method, visit card, the order in the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs in and writes the slot ChooseActivity writes: 王芳 (儿科, 10 元), tomorrow afternoon. */
    private static SubscribeDoctorConfirmActivity open(String phone, String time, int num) throws Exception {
        SharedPreferences prefs = Booking.logIn(server, phone);
        prefs.edit().putString("department_code", "0201").putString("department_name", "儿科")
                .putString("doctor_code", "D0003").putString("doctor_name", "王芳")
                .putString("treat_date", Booking.TOMORROW).putString("treat_time", time)
                .putString("treat_time_show", time).putInt("treat_num", num).putFloat("treat_free", 10f)
                .putString("treat_bc", "2").putString("treat_bc_name", "下午").commit();
        SubscribeDoctorConfirmActivity confirm = Robolectric.buildActivity(SubscribeDoctorConfirmActivity.class).setup().get();
        View deductions = confirm.findViewById(R.id.free_item_layout);
        StandIn.idleUntil(() -> deductions.getVisibility() == View.VISIBLE);
        confirm.onSelectPay(null);
        StandIn.idleUntil(() -> Booking.dialog() instanceof AlertDialog);
        ((AlertDialog) Booking.dialog()).getListView().performItemClick(null, 0, 0);
        return confirm;
    }

    private static List<JsonObject> orders(String phone) {
        List<JsonObject> list = new ArrayList<>();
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
        SubscribeDoctorConfirmActivity confirm = open("13800000001", "14:00", 1);
        assertEquals("-5.00元（实付 4.00元）", ((TextView) confirm.findViewById(R.id.doctor_shebao_fee)).getText().toString());
        assertEquals("现场支付", ((TextView) confirm.findViewById(R.id.doctor_confirm_paytype)).getText().toString());

        confirm.onConfirmEvent(null);
        StandIn.idleUntil(() -> Booking.dialog() instanceof SweetAlertDialog && Booking.dialog().isShowing()
                && ((SweetAlertDialog) Booking.dialog()).getAlerType() == SweetAlertDialog.WARNING_TYPE);
        assertEquals("请于" + Booking.TOMORROW + " 14:00前到医院窗口取号，否则本次预约将失效.",
                ((SweetAlertDialog) Booking.dialog()).getContentText());
        JsonObject order = orders("13800000001").get(0);
        assertEquals("D0003", order.get("doctor_code").getAsString());
        assertEquals("01", order.get("pay_mode").getAsString());
        assertEquals("630102199001011235", order.get("identyId").getAsString());
        assertEquals(10.0, order.get("fee").getAsDouble(), 0);
        assertEquals(4.0, order.get("pay_fee").getAsDouble(), 0);
        assertEquals("0", order.get("state").getAsString());

        Booking.dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        StandIn.idleUntil(() -> Booking.dialog().isShowing()
                && ((SweetAlertDialog) Booking.dialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        Booking.dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PatientOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tabposition", -1));
        assertEquals(HomePageNewActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", order.get("state").getAsString());
    }

    @Test
    public void withBoundCardsTheCardIsChosenBeforeTheOrderIsSent() throws Exception {
        JsonObject card = new JsonObject();
        card.addProperty("hos_code", Booking.HOSPITAL);
        card.addProperty("identy_id", "630102198512152342");
        card.addProperty("card_no", "JZK0002");
        card.addProperty("card_type_code", "02");
        synchronized (server) {
            server.list("cards").add(card);
        }
        SubscribeDoctorConfirmActivity confirm = open("13800000002", "14:30", 2);

        confirm.onConfirmEvent(null);
        StandIn.idleUntil(() -> shadowOf(confirm).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(MedicalCardActivity.class.getName(), picker.intent.getComponent().getClassName());
        // back from the picker without a card: confirming again asks for a card again and sends nothing
        confirm.onConfirmEvent(null);
        assertEquals(MedicalCardActivity.class.getName(), shadowOf(confirm).getNextStartedActivityForResult().intent.getComponent().getClassName());

        shadowOf(confirm).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("treat_card_type_code", "02").putExtra("treat_card", "JZK0002"));
        confirm.onConfirmEvent(null);
        StandIn.idleUntil(() -> !orders("13800000002").isEmpty());
        Thread.sleep(300);
        StandIn.idleUntil(() -> true);
        assertEquals(1, orders("13800000002").size());
        assertEquals("JZK0002", orders("13800000002").get(0).get("treat_card_no").getAsString());
        assertTrue(((TextView) confirm.findViewById(R.id.doctor_confirm_card)).getText().toString().contains("JZK0002"));
    }
}
