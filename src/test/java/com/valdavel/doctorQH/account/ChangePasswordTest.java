package com.valdavel.doctorQH.account;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ChangePasswordActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.valdavel.doctorQH.account.Accounts.confirm;
import static com.valdavel.doctorQH.account.Accounts.dialogText;
import static com.valdavel.doctorQH.account.Accounts.error;
import static com.valdavel.doctorQH.account.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the password (T_00040). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static ChangePasswordActivity submit(String old, String nw, String again) {
        ChangePasswordActivity screen = Robolectric.setupActivity(ChangePasswordActivity.class);
        text(screen, R.id.change_password_old, old);
        text(screen, R.id.change_password_new, nw);
        text(screen, R.id.change_password_again, again);
        screen.onClickEvent(null);
        return screen;
    }

    @Test
    public void newPasswordLogsInAfterwards() throws Exception {
        JsonObject user = Accounts.addUser(server, "13900000021", "630102199201010050", "周敏", "abc123");
        Accounts.loggedIn(server, RuntimeEnvironment.getApplication(), user);
        ChangePasswordActivity screen = submit("abc123", "new456", "new456");
        confirm("密码修改成功");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Accounts.logIn("13900000021", "new456"));
        assertEquals(Activity.RESULT_CANCELED, Accounts.logIn("13900000021", "abc123"));
    }

    @Test
    public void oldPasswordMustMatch() throws Exception {
        JsonObject user = Accounts.addUser(server, "13900000022", "630102198808080069", "吴刚", "abc123");
        Accounts.loggedIn(server, RuntimeEnvironment.getApplication(), user);
        ChangePasswordActivity screen = submit("zzz999", "new456", "new456");
        StandIn.idleUntil(() -> dialogText().contains("原密码错误"));
        assertFalse(screen.isFinishing());
        assertEquals("abc123", server.users.get("13900000022").get("password").getAsString());

        screen = submit("abc123", "new456", "new457");
        assertEquals("两次密码不一致", error(screen, R.id.change_password_again).toString());
        screen = submit("abc123", "abc123", "abc123");
        assertEquals("新旧密码不能一致", error(screen, R.id.change_password_again).toString());
    }
}
