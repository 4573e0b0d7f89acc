/*
 * Shared steps for the account tests: each test class gets its own server, and helpers drive
 * login, adding family members and sign-up through real activities. Progress is read from
 * SweetAlertDialog texts: dialogText gives the latest visible non-progress dialog's title and
 * content, and confirm waits for a text and presses confirm. logIn and getCode wait until the
 * screen finishes, a button disables or a dialog appears. Server state changed by one test, such
 * as a password, lasts for the rest of that class.
 */
package com.valdavel.doctorQH.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.AddFamilyActivity;
import com.valdavel.doctorQH.activity.ChooseCityActivity02;
import com.valdavel.doctorQH.activity.ChooseHospitalActivity;
import com.valdavel.doctorQH.activity.LoginActivity;
import com.valdavel.doctorQH.activity.RegisterActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the account tests: a fresh stand-in server for each class (with its seeded users 张明 and
 * 李华), and the steps a user takes on the account screens.
 */
abstract class Accounts {

    static final String LI = "630102198512152342";  // 李华, 13800000002 / 654321

    /**
     * Shared by all tests of one class; set in startServer and stopped in stopServer.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs in through LoginActivity (for a result) and the server; returns its result code. */
    static int logIn(String account, String password) throws Exception {
        final LoginActivity login = StandIn.submitLogin(new Intent().putExtra("is_for_result", true), account, password);
        // Waiting stops at the first dialog, so an error dialog ends the wait with the activity
        // still open.
        StandIn.idleUntil(() -> login.isFinishing() || dialogText().length() > 0);
        // An activity still open counts as a refused login and is reported as RESULT_CANCELED.
        return login.isFinishing() ? shadowOf(login).getResultCode() : Activity.RESULT_CANCELED;
    }

    /** Fills in AddFamilyActivity and submits it (S_03021). */
    static AddFamilyActivity addFamily(Intent intent, String name, String identyId) {
        AddFamilyActivity add = Robolectric.buildActivity(AddFamilyActivity.class, intent).setup().get();
        text(add, R.id.add_family_name, name);
        text(add, R.id.add_family_identy_id, identyId);
        // Submits by calling the handler directly rather than clicking a button; the reply comes
        // later, so callers wait on the looper themselves.
        add.onClickEvent(null);
        return add;
    }

    static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity activity, int id) {
        // Returns null when the field shows no validation error.
        return ((EditText) activity.findViewById(id)).getError();
    }

    /** The newest SMS code the stand-in sent to a phone (what the user reads on it), or null. */
    static String smsCode(String phone) {
        String code = null;
        // Walks the sms list while holding server.users' lock; every entry is scanned and the last
        // one for the phone is kept.
        synchronized (server.users) {
            for (JsonElement e : server.list("sms")) {
                if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                    code = e.getAsJsonObject().get("vcode").getAsString();
                }
            }
        }
        return code;
    }

    /**
     * Fills the sign-up form as a user does: city and hospital through their pickers' results,
     * birthday and sex as the ID card photo would.
     */
    static void fill(RegisterActivity register, String name, String identyId, String phone) throws Exception {
        // The sign-up notice dialog must be confirmed before the form is filled in.
        confirm("注册须知");
        text(register, R.id.register_person_name, name);
        text(register, R.id.register_person_id, identyId);
        text(register, R.id.register_input_phone, phone);
        register.findViewById(R.id.register_person_city).performClick();
        // Tapping the city field must start ChooseCityActivity02 for a result; its answer is then
        // fed back as if the user had chosen it.
        ShadowActivity.IntentForResult city = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(ChooseCityActivity02.class.getName(), city.intent.getComponent().getClassName());
        shadowOf(register).receiveResult(city.intent, Activity.RESULT_OK,
                new Intent().putExtra("city_name", "西宁市").putExtra("city_code", "630100"));
        register.findViewById(R.id.register_hospital).performClick();
        ShadowActivity.IntentForResult hospital = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(ChooseHospitalActivity.class.getName(), hospital.intent.getComponent().getClassName());
        // The hospital picker is expected to be started with the startActivityForResult extra set
        // to true.
        assertTrue(hospital.intent.getBooleanExtra("startActivityForResult", false));
        shadowOf(register).receiveResult(hospital.intent, Activity.RESULT_OK,
                new Intent().putExtra("hospital_code", "H001").putExtra("hospital_name", "青海省人民医院"));
        // The birthday is built from characters 6 to 13 of the ID number in yyyy-MM-dd form; for
        // example, 19900101 in those places gives 1990-01-01.
        text(register, R.id.register_birthday, identyId.substring(6, 10) + "-" + identyId.substring(10, 12) + "-" + identyId.substring(12, 14));
        // Sex is set through the tag the string picker would store, here with the value "1",
        // instead of opening its dialog.
        register.findViewById(R.id.register_sex).setTag(R.id.string_picker_tag, "1");
        text(register, R.id.register_input_pwd, "abc123");
        text(register, R.id.register_confirm_pwd, "abc123");
        ((CheckBox) register.findViewById(R.id.register_radiobutton)).setChecked(true);
    }

    /** Asks for the SMS code and waits for the countdown or an error. */
    static void getCode(RegisterActivity register) throws Exception {
        final TextView getCode = (TextView) register.findViewById(R.id.register_click_get_cdoe);
        getCode.performClick();
        // Either a disabled get-code button or any dialog ends the wait; the caller checks which
        // one happened.
        StandIn.idleUntil(() -> !getCode.isEnabled() || dialogText().length() > 0);
    }

    /** Signs up with the SMS code the stand-in sent, up to the success dialog's confirm. */
    static void signUp(RegisterActivity register, String name, String identyId, String phone) throws Exception {
        fill(register, name, identyId, phone);
        getCode(register);
        // Uses the newest code the server recorded for this phone, so getCode must have succeeded
        // first.
        text(register, R.id.register_verification_code, smsCode(phone));
        register.onClickEvent(null);
        confirm("注册成功");
    }

    /** The title and content of the newest SweetAlertDialog if it shows and is no load dialog, or "". */
    static String dialogText() {
        // Progress dialogs are skipped so that a loading spinner does not count as a reply.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof SweetAlertDialog) || !dialog.isShowing()
                || ((SweetAlertDialog) dialog).getAlerType() == SweetAlertDialog.PROGRESS_TYPE) {
            return "";
        }
        TextView title = (TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text);
        TextView content = (TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        // Title and content are joined with no separator, so contains() can match text in either
        // part.
        return (title == null ? "" : title.getText().toString()) + (content == null ? "" : content.getText().toString());
    }

    /** Waits for a SweetAlertDialog showing the text and presses its confirm button. */
    static void confirm(final String text) throws Exception {
        StandIn.idleUntil(() -> dialogText().contains(text));
        // Presses the confirm button of the latest dialog, which is the one whose text just
        // matched.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the dialog's closing animation
    }
}
