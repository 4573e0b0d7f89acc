package com.valdavel.doctorQH.booking;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.BindingCardActivity;
import com.valdavel.doctorQH.activity.BindingCardVerifyPhoneActivity;
import com.valdavel.doctorQH.activity.MedicalCardActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Visit cards: bind one through the card's phone, then the list shows it with its barcode. */
@RunWith(RobolectricTestRunner.class)
public class VisitCardTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void bindingACardThroughItsPhoneListsIt() throws Exception {
        Booking.logIn(server, "13800000001");
        MedicalCardActivity cards = Robolectric.buildActivity(MedicalCardActivity.class).setup().get();
        cards.onAddEvent(null);
        ShadowActivity.IntentForResult add = shadowOf(cards).getNextStartedActivityForResult();
        BindingCardActivity binding = Robolectric.buildActivity(BindingCardActivity.class, add.intent).setup().get();
        ((EditText) binding.findViewById(R.id.binding_card_no)).setText("JZK0001");
        binding.onNextEvent(null);
        StandIn.idleUntil(() -> shadowOf(binding).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult verify = shadowOf(binding).getNextStartedActivityForResult();

        BindingCardVerifyPhoneActivity phone = Robolectric.buildActivity(BindingCardVerifyPhoneActivity.class, verify.intent).setup().get();
        phone.findViewById(R.id.bindingcard_verify_phone).performClick();
        PopupMenu popup = ReflectionHelpers.getField(phone, "popup");
        assertEquals(2, popup.getMenu().size());
        popup.getMenu().performIdentifierAction(2, 0);
        phone.getCodeEvent(null);
        StandIn.idleUntil(() -> server.list("sms").size() == 1);
        JsonElement sms = server.list("sms").get(0);
        assertEquals("13900000001", sms.getAsJsonObject().get("phone").getAsString());
        ((EditText) phone.findViewById(R.id.bindingcard_verify_code)).setText(sms.getAsJsonObject().get("vcode").getAsString());
        phone.onClickEvent(null);
        StandIn.idleUntil(() -> Booking.dialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) Booking.dialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        Booking.dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());

        shadowOf(binding).receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
        shadowOf(cards).receiveResult(add.intent, Activity.RESULT_OK, null);
        ListView list = (ListView) cards.findViewById(R.id.medical_card_list);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("JZK0001", ((TextView) row.findViewById(R.id.card_no)).getText().toString());
        assertEquals("张明", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.barcode)).getDrawable());
    }
}
