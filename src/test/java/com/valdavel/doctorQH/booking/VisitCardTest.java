/*
 * Walks a user through the visit-card flow across four screens: the card list opens the hospital
 * picker and then the binding screen, which opens the phone-verification screen. Each step is
 * driven by clicks or by calling the screen's event method directly. The test then waits for the
 * server's reply and passes each screen's result back to the screen that started it, in reverse
 * order. Login, hospital choice, the shared server and the current dialog all come from the
 * inherited Booking helpers. The last test replaces two server handlers and must restore them
 * whatever the outcome.
 */
package com.valdavel.doctorQH.booking;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.BindingCardActivity;
import com.valdavel.doctorQH.activity.BindingCardVerifyPhoneActivity;
import com.valdavel.doctorQH.activity.ChooseHospitalActivity;
import com.valdavel.doctorQH.activity.MedicalCardActivity;
import com.valdavel.doctorQH.standin.AccountModule;
import com.valdavel.doctorQH.standin.BookingModule;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Visit cards: choose the hospital, bind a card through its phone, then the list shows it with its barcode. */
@RunWith(RobolectricTestRunner.class)
public class VisitCardTest extends Booking {

    @Test
    public void selectingAHospitalThenBindingACardThroughItsPhoneListsIt() throws Exception {
        // Logged in first, so the card screen starts with a user whose cards the server can look
        // up.
        logIn("13800000001");
        MedicalCardActivity cards = Robolectric.buildActivity(MedicalCardActivity.class).setup().get();
        // The null argument stands in for the clicked view; the handler starts the hospital picker
        // for a result.
        cards.onSelectEvent(null);
        ShadowActivity.IntentForResult select = shadowOf(cards).getNextStartedActivityForResult();
        ChooseHospitalActivity choose = choose(select.intent, 1, 4); // 西宁市第一人民医院
        // Handing the picker's result intent back is what makes the card screen take the chosen
        // hospital before the submit click.
        shadowOf(cards).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        cards.findViewById(R.id.doctor_confirm_submit).performClick();
        ShadowActivity.IntentForResult add = shadowOf(cards).getNextStartedActivityForResult();
        BindingCardActivity binding = Robolectric.buildActivity(BindingCardActivity.class, add.intent).setup().get();
        ((EditText) binding.findViewById(R.id.binding_card_no)).setText("SY0001");
        binding.onNextEvent(null);
        // The binding screen opens the phone screen only after its request returns, so the test
        // idles until a start is queued rather than reading it at once.
        StandIn.idleUntil(() -> shadowOf(binding).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult verify = shadowOf(binding).getNextStartedActivityForResult();

        BindingCardVerifyPhoneActivity phone = Robolectric.buildActivity(BindingCardVerifyPhoneActivity.class, verify.intent).setup().get();
        phone.findViewById(R.id.bindingcard_verify_phone).performClick();
        // The menu is read from a private field because it is only reachable through the screen;
        // exactly one entry is expected, and the entry with item id 1 is chosen.
        PopupMenu popup = ReflectionHelpers.getField(phone, "popup");
        assertEquals(1, popup.getMenu().size());
        popup.getMenu().performIdentifierAction(1, 0);
        phone.getCodeEvent(null);
        // Requesting the code makes the server record one "sms" entry, whose phone and code the
        // test then reads back and types in.
        StandIn.idleUntil(() -> server.list("sms").size() == 1);
        JsonElement sms = server.list("sms").get(0);
        assertEquals("13800000001", sms.getAsJsonObject().get("phone").getAsString());
        ((EditText) phone.findViewById(R.id.bindingcard_verify_code)).setText(sms.getAsJsonObject().get("vcode").getAsString());
        phone.onClickEvent(null);
        // The success dialog appears only after the binding reply, and the dialog may exist before
        // its type is set, so both the class and the alert type are polled.
        StandIn.idleUntil(() -> dialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) dialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        // Confirming the dialog is what sets the phone screen's result to OK.
        dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());

        // Results travel back up the chain by hand: phone to binding, then binding to the card
        // list, and each screen is checked to pass OK on.
        shadowOf(binding).receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
        shadowOf(cards).receiveResult(add.intent, Activity.RESULT_OK, null);
        ListView list = (ListView) cards.findViewById(R.id.medical_card_list);
        // The list reloads asynchronously after the result, so the wait ends only once it holds
        // exactly the one bound card.
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("SY0001", ((TextView) row.findViewById(R.id.card_no)).getText().toString());
        assertEquals("张明", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The barcode image must have been drawn for the row, not just left empty.
        assertNotNull(((ImageView) row.findViewById(R.id.barcode)).getDrawable());
    }

    @Test
    public void anIdCardWithoutANumberStillLists() throws Exception {
        // A card record with no card-number property, added straight into the server's "cards"
        // list for a second user.
        JsonObject card = new JsonObject();
        card.addProperty("hos_code", HOSPITAL);
        card.addProperty("identy_id", "630102198512152342");
        card.addProperty("card_type_code", "01");
        card.addProperty("card_type", "居民身份证");
        card.addProperty("name", "李华");
        // The add happens under a lock on the server object, so it cannot interleave with other
        // code that holds the same lock.
        synchronized (server) {
            server.list("cards").add(card);
        }
        logIn("13800000002");
        MedicalCardActivity cards = Robolectric.buildActivity(MedicalCardActivity.class).setup().get();
        ListView list = (ListView) cards.findViewById(R.id.medical_card_list);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        // A missing card number still produces a row; the number text is empty rather than the row
        // being dropped or the adapter failing.
        assertEquals("", ((TextView) row.findViewById(R.id.card_no)).getText().toString());
        assertEquals("李华", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void anEmptyBindingReplyIsShownAsAFailure() throws Exception {
        // Both handlers replace the normal ones for this test only; the second one throws, so the
        // binding request fails.
        server.web("A_0101", req -> StandInServer.ok(null));  // the SMS code is right
        server.web("T_06042", req -> { throw new Exception() { @Override public String toString() { return ""; } }; });  // 500, no body
        try {
            logIn("13800000001");
            MedicalCardActivity cards = Robolectric.buildActivity(MedicalCardActivity.class).setup().get();
            cards.findViewById(R.id.doctor_confirm_submit).performClick();
            // No hospital is picked here; the add screen is opened straight from the submit
            // button.
            BindingCardActivity binding = Robolectric.buildActivity(BindingCardActivity.class, shadowOf(cards).getNextStartedActivityForResult().intent).setup().get();
            ((EditText) binding.findViewById(R.id.binding_card_no)).setText("JZK0001");
            binding.onNextEvent(null);
            StandIn.idleUntil(() -> shadowOf(binding).peekNextStartedActivityForResult() != null);
            BindingCardVerifyPhoneActivity phone = Robolectric.buildActivity(BindingCardVerifyPhoneActivity.class,
                    shadowOf(binding).getNextStartedActivityForResult().intent).setup().get();
            phone.findViewById(R.id.bindingcard_verify_phone).performClick();
            ((PopupMenu) ReflectionHelpers.getField(phone, "popup")).getMenu().performIdentifierAction(1, 0);
            ((EditText) phone.findViewById(R.id.bindingcard_verify_code)).setText("123456");
            phone.onClickEvent(null);
            // The dialog must be showing and of the error type, because a dialog from an earlier
            // step could still be current.
            StandIn.idleUntil(() -> dialog() instanceof SweetAlertDialog && dialog().isShowing()
                    && ((SweetAlertDialog) dialog()).getAlerType() == SweetAlertDialog.ERROR_TYPE);
            // An empty failure reply is reported with a fixed failure text, and the phone screen
            // stays open so the user can retry.
            assertEquals("失败", ((SweetAlertDialog) dialog()).getContentText());
            assertFalse(phone.isFinishing());
        } finally {
            // Re-registering both modules puts back the normal handlers that the overrides
            // replaced. This runs in finally, so it happens even when an assertion fails.
            new AccountModule().register(server);
            new BookingModule().register(server);
        }
    }
}
