package com.valdavel.doctorQH.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ChooseCityActivity02;
import com.valdavel.doctorQH.activity.ChooseHospitalActivity;
import com.valdavel.doctorQH.activity.LoginActivity;
import com.valdavel.doctorQH.activity.RegisterActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the account screens: users, login state, the sign-up form, dialogs. */
final class Accounts {

    private Accounts() {
    }

    /** A registered user in the stand-in server. */
    static JsonObject addUser(StandInServer server, String phone, String identyId, String name, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("user_phone", phone);
        user.addProperty("identyId", identyId);
        user.addProperty("user_name", name);
        user.addProperty("password", password);
        server.users.put(phone, user);
        return user;
    }

    /** The login state LoginActivity leaves, with a token the server knows. */
    static void loggedIn(StandInServer server, Context context, JsonObject user) {
        String token = "token-" + user.get("user_phone").getAsString();
        server.tokens.put(token, user);
        context.getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE).edit()
                .putString("token", token)
                .putString("identyId", user.get("identyId").getAsString())
                .putString("user_name", user.get("user_name").getAsString())
                .putString("user_phone", user.get("user_phone").getAsString())
                .putLong("login_date", System.currentTimeMillis()).commit();
    }

    /** Logs in through LoginActivity (for a result); returns its result code. */
    static int logIn(String account, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("is_for_result", true)).setup().get();
        text(login, R.id.login_account, account);
        text(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
        StandIn.idleUntil(() -> login.isFinishing() || dialogText().length() > 0);
        return login.isFinishing() ? shadowOf(login).getResultCode() : Activity.RESULT_CANCELED;
    }

    static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /** The newest SMS code the stand-in sent to a phone, or null. */
    static String smsCode(StandInServer server, String phone) {
        String code = null;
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
        confirm("注册须知");
        text(register, R.id.register_person_name, name);
        text(register, R.id.register_person_id, identyId);
        text(register, R.id.register_input_phone, phone);
        register.findViewById(R.id.register_person_city).performClick();
        ShadowActivity.IntentForResult city = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(ChooseCityActivity02.class.getName(), city.intent.getComponent().getClassName());
        shadowOf(register).receiveResult(city.intent, Activity.RESULT_OK,
                new Intent().putExtra("city_name", "西宁市").putExtra("city_code", "630100"));
        register.findViewById(R.id.register_hospital).performClick();
        ShadowActivity.IntentForResult hospital = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(ChooseHospitalActivity.class.getName(), hospital.intent.getComponent().getClassName());
        assertTrue(hospital.intent.getBooleanExtra("startActivityForResult", false));
        shadowOf(register).receiveResult(hospital.intent, Activity.RESULT_OK,
                new Intent().putExtra("hospital_code", "H001").putExtra("hospital_name", "青海省人民医院"));
        text(register, R.id.register_birthday, identyId.substring(6, 10) + "-" + identyId.substring(10, 12) + "-" + identyId.substring(12, 14));
        register.findViewById(R.id.register_sex).setTag(R.id.string_picker_tag, "1");
        text(register, R.id.register_input_pwd, "abc123");
        text(register, R.id.register_confirm_pwd, "abc123");
        ((android.widget.CheckBox) register.findViewById(R.id.register_radiobutton)).setChecked(true);
    }

    /** Asks for the SMS code and waits for the countdown or an error. */
    static void getCode(RegisterActivity register) throws Exception {
        final TextView getCode = (TextView) register.findViewById(R.id.register_click_get_cdoe);
        getCode.performClick();
        StandIn.idleUntil(() -> !getCode.isEnabled() || dialogText().length() > 0);
    }

    /** The title and content of the newest SweetAlertDialog if it shows and is no load dialog, or "". */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof SweetAlertDialog) || !dialog.isShowing()
                || ((SweetAlertDialog) dialog).getAlerType() == SweetAlertDialog.PROGRESS_TYPE) {
            return "";
        }
        TextView title = (TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text);
        TextView content = (TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        return (title == null ? "" : title.getText().toString()) + (content == null ? "" : content.getText().toString());
    }

    /** Waits for a SweetAlertDialog showing the text and presses its confirm button. */
    static void confirm(final String text) throws Exception {
        StandIn.idleUntil(() -> dialogText().contains(text));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the dialog's closing animation
    }
}
