/*
 * Runs RegisterActivity as opened from LoginActivity against the test server. The tests cover a
 * full sign-up followed by a login, a wrong SMS code, a failing server reply, rejected ID or phone
 * input, the ID-card photo button before OCR is ready, and the agreement link. Form filling, code
 * fetching and dialog reading come from the inherited Accounts helpers, and each test waits with
 * StandIn.idleUntil where a reply is asynchronous. The server is shared across tests, so the test
 * that overrides T_00010 re-registers AccountModule in finally.
 */
package com.valdavel.doctorQH.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.LoginActivity;
import com.valdavel.doctorQH.activity.RegisterActivity;
import com.valdavel.doctorQH.activity.RegisterAgreeMentActivity;
import com.valdavel.doctorQH.standin.AccountModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up from LoginActivity: SMS code (A_0100), its check (A_0101), registering (T_00010), then logging in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends Accounts {

    /**
     * Goes through LoginActivity's register handler rather than starting RegisterActivity
     * directly. The form is therefore created from the intent the login screen builds, and the
     * class assertion fails at once if the handler starts anything else.
     */
    private static RegisterActivity openFromLogin() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.onRegisterEvent(null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    @Test
    public void signUpStoresTheUserWhoThenLogsIn() throws Exception {
        RegisterActivity register = openFromLogin();
        signUp(register, "王芳", "630102198505120027", "13900000011");
        // The code button's label changes to a 重新获取 text once a code has been requested, which
        // shows the SMS step ran.
        assertTrue(((TextView) register.findViewById(R.id.register_click_get_cdoe)).getText().toString().startsWith("重新获取"));
        assertTrue(register.isFinishing());
        // The stored user is read back from server.users by phone number to check the hospital
        // code the form sent.
        assertEquals("H001", server.users.get("13900000011").get("hoscode").getAsString());  // the hospital picker's result
        // Logging in with the new phone and password returns RESULT_OK only if registration stored
        // the account.
        assertEquals(Activity.RESULT_OK, logIn("13900000011", "abc123"));
    }

    @Test
    public void wrongSmsCodeStopsTheSignUp() throws Exception {
        RegisterActivity register = openFromLogin();
        fill(register, "赵磊", "630102197008150044", "13900000012");
        getCode(register);
        // Picks a code that must differ from the one the server issued: 111111 if that code is
        // 000000, otherwise 000000.
        text(register, R.id.register_verification_code, smsCode("13900000012").equals("000000") ? "111111" : "000000");
        register.onClickEvent(null);
        StandIn.idleUntil(() -> dialogText().contains("短信验证码错误"));
        assertFalse(register.isFinishing());
        // RESULT_CANCELED from logIn shows no account was created for that phone.
        assertEquals(Activity.RESULT_CANCELED, logIn("13900000012", "abc123"));
    }

    @Test
    public void anEmptyReplyToTheSignUpShowsAFailure() throws Exception {
        server.web("T_00010", req -> { throw new Exception() { @Override public String toString() { return ""; } }; });  // 500, no body
        try {
            RegisterActivity register = openFromLogin();
            fill(register, "周平", "630102198001010035", "13900000015");
            getCode(register);
            text(register, R.id.register_verification_code, smsCode("13900000015"));
            register.onClickEvent(null);
            // With no reply body, the form must show exactly this failure text in a dialog and
            // stay open.
            StandIn.idleUntil(() -> dialogText().equals("错误提示失败"));
            assertFalse(register.isFinishing());
        } finally {
            new AccountModule().register(server);
        }
    }

    @Test
    public void wrongIdNumberOrPhoneIsRefused() throws Exception {
        RegisterActivity register = openFromLogin();
        // The ID number differs from a valid one only in its final check character, so it is
        // refused before any request. The field gets an error, and no SMS code exists for the
        // phone.
        fill(register, "孙丽", "630102198505120028", "13900000013");
        register.findViewById(R.id.register_click_get_cdoe).performClick();
        assertEquals("请输入正确的身份证号码", error(register, R.id.register_person_id).toString());
        assertNull(smsCode("13900000013"));

        text(register, R.id.register_person_id, "630102199201010050");
        // A seven-digit phone number is refused in a dialog, and the code button must stay enabled
        // for another try.
        text(register, R.id.register_input_phone, "1390000");
        register.findViewById(R.id.register_click_get_cdoe).performClick();
        StandIn.idleUntil(() -> dialogText().contains("请输入正确的手机号码"));
        assertTrue(register.findViewById(R.id.register_click_get_cdoe).isEnabled());
    }

    @Test
    public void idCardPhotoStaysBehindTheOcrLicence() throws Exception {
        RegisterActivity register = openFromLogin();
        boolean licenceAlert = false;
        // Scans every dialog shown so far for the AppCompat alert title. getShownDialogs keeps
        // earlier dialogs, so the alert raised while the form was created is still found.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            licenceAlert |= title != null && title.getText().toString().equals("licence方式获取token失败");
        }
        assertTrue(licenceAlert);
        View camera = register.findViewById(R.id.title_confirm);
        assertEquals(View.VISIBLE, camera.getVisibility());
        // Without a token, the camera button only toasts and starts nothing, so no activity intent
        // is queued.
        camera.performClick();
        assertEquals("正在初始化,请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void agreementOpensFromTheForm() {
        RegisterActivity register = openFromLogin();
        register.onAgreeMentEvent(null);
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(RegisterAgreeMentActivity.class.getName(), intent.getComponent().getClassName());
        // Building the agreement activity from the recorded intent checks it can be created from
        // what the form passes, and that its text mentions 实名注册.
        RegisterAgreeMentActivity agreement = Robolectric.buildActivity(RegisterAgreeMentActivity.class, intent).setup().get();
        assertTrue(((TextView) agreement.findViewById(R.id.register_agreement_text)).getText().toString().contains("实名注册"));
    }
}
