/*
 * Logs in through the login screen against a server shared by the class, then checks what a login
 * stores and what the screen shows on refusal. Blank fields are refused before any request is
 * made. It also checks the callback a screen runs once a login it asked for has returned, and the
 * 18-digit ID-number check. The package-level logIn helper is also used by the home page tests to
 * complete a gated login.
 */
package com.valdavel.doctorQH.foundation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.HomePageNewActivity;
import com.valdavel.doctorQH.activity.LoginActivity;
import com.valdavel.doctorQH.activity.MyHospitalActivity;
import com.valdavel.doctorQH.activity.RegisterActivity;
import com.valdavel.doctorQH.service.VideoMessageService;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in against the stand-in server, and the screens' login callback. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * One server for all tests in the class; each test reads its replies but does not change them.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs in through the login screen; returns its result code. */
    static int logIn(Intent intent, String account, String password) throws Exception {
        final LoginActivity login = StandIn.submitLogin(intent, account, password);
        // The screen finishes only after the server accepts the login, so the wait ends on
        // finishing and the result code is read afterwards.
        StandIn.idleUntil(login::isFinishing);
        return shadowOf(login).getResultCode();
    }

    @Test
    public void loginStoresTheUserAndOpensHome() throws Exception {
        // Logging in by ID number instead of phone still stores the phone from the user's record.
        final LoginActivity login = StandIn.submitLogin(new Intent(), "630102198512152342", "654321");
        StandIn.idleUntil(login::isFinishing);
        assertEquals(HomePageNewActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = HomePageTest.prefs(login);
        assertEquals("李华", prefs.getString("user_name", null));
        assertEquals("13800000002", prefs.getString("user_phone", null));
        assertEquals("630102198512152342", prefs.getString("identyId", null));
        // The stored token must be one the server issued.
        assertTrue(server.tokens.containsKey(prefs.getString("token", null)));
        // The login time is stored as the current time, which the home page's 72-hour expiry check
        // reads.
        assertTrue(System.currentTimeMillis() - prefs.getLong("login_date", 0) < 60_000);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final LoginActivity login = StandIn.submitLogin(new Intent(), "13800000001", "wrong");
        // The dialog appears before its text is set, so the wait covers its presence, the text
        // view and non-empty text.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().length() > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("账号或密码错误", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        assertFalse(login.isFinishing());
        // A refused login stores no token.
        assertNull(HomePageTest.prefs(login).getString("token", null));
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = StandIn.submitLogin(new Intent(), "13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // An account of only a space counts as empty.
        login = StandIn.submitLogin(new Intent(), " ", "123456");
        assertEquals("请输入手机号或身份证号", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // The blank-field refusals leave the login screen open, and no dialog has appeared.
        assertFalse(login.isFinishing());
        login.findViewById(R.id.login_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenRunsItsLoginCallbackAfterLogin() throws Exception {
        MyHospitalActivity screen = Robolectric.setupActivity(MyHospitalActivity.class);
        final AtomicBoolean ran = new AtomicBoolean();
        // With no one logged in, the screen starts login for a result and holds the callback until
        // that result arrives.
        screen.checkUserInfoAndCallback(() -> ran.set(true));
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(0x100, login.requestCode);
        // The flag tells the login screen that it was started for a result.
        assertTrue(login.intent.getBooleanExtra("is_for_result", false));
        assertEquals(Activity.RESULT_OK, logIn(login.intent, "13800000001", "123456"));
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, null);
        // The callback runs only after the OK result is delivered.
        StandIn.idleUntil(ran::get);
        // the login starts the service that receives the doctors' video invitations
        assertEquals(VideoMessageService.class.getName(), shadowOf(screen.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void validate18IdcardChecksDateAndCheckDigit() {
        // A valid number: correct check digit and a real birth date.
        assertTrue(LoginActivity.validate18Idcard("630102199001011235"));
        assertFalse(LoginActivity.validate18Idcard("630102199001011234"));
        // The birth date here would be February 30, so the number is refused even though it has 18
        // characters.
        assertFalse(LoginActivity.validate18Idcard("630102199002301234"));
        // Seventeen characters are refused.
        assertFalse(LoginActivity.validate18Idcard("63010219900101123"));
    }
}
