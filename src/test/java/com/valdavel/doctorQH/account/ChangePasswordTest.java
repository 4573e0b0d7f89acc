package com.valdavel.doctorQH.account;

import android.app.Activity;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ChangePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the password (T_00040). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends Accounts {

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
        assertEquals(Activity.RESULT_OK, logIn("13800000001", "123456"));
        ChangePasswordActivity screen = submit("123456", "new456", "new456");
        confirm("密码修改成功");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, logIn("13800000001", "new456"));
        assertEquals(Activity.RESULT_CANCELED, logIn("13800000001", "123456"));
    }

    @Test
    public void oldPasswordMustMatch() throws Exception {
        assertEquals(Activity.RESULT_OK, logIn("13800000002", "654321"));
        ChangePasswordActivity screen = submit("zzz999", "new456", "new456");
        StandIn.idleUntil(() -> dialogText().contains("原密码错误"));
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, logIn("13800000002", "654321"));

        screen = submit("654321", "new456", "new457");
        assertEquals("两次密码不一致", error(screen, R.id.change_password_again).toString());
        screen = submit("654321", "654321", "654321");
        assertEquals("新旧密码不能一致", error(screen, R.id.change_password_again).toString());
    }
}
