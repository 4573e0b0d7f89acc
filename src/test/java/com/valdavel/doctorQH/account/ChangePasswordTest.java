/*
 * Tests changing the password through ChangePasswordActivity against the class's server, and how
 * the password keyboard moves between fields and screens. Each test logs in a different seeded
 * user. The server lives for the whole class, so a new password set in one test would otherwise
 * break another test's login.
 */
package com.valdavel.doctorQH.account;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ChangePasswordActivity;
import com.valdavel.doctorQH.lib.keyboard.CdxtKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the password (T_00040). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends Accounts {

    /**
     * Fills the old, new and repeat fields of a fresh screen and submits by calling its handler
     * directly; any server reply arrives later.
     */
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
        // The screen finishes once the success dialog is confirmed.
        confirm("密码修改成功");
        assertTrue(screen.isFinishing());
        // These two logins show that the server now accepts only the new password.
        assertEquals(Activity.RESULT_OK, logIn("13800000001", "new456"));
        assertEquals(Activity.RESULT_CANCELED, logIn("13800000001", "123456"));
    }

    @Test
    public void oldPasswordMustMatch() throws Exception {
        assertEquals(Activity.RESULT_OK, logIn("13800000002", "654321"));
        ChangePasswordActivity screen = submit("zzz999", "new456", "new456");
        // The server refuses a wrong old password in a dialog, and the screen stays open.
        StandIn.idleUntil(() -> dialogText().contains("原密码错误"));
        assertFalse(screen.isFinishing());
        // The old password still works, so the refused change altered nothing on the server.
        assertEquals(Activity.RESULT_OK, logIn("13800000002", "654321"));

        screen = submit("654321", "new456", "new457");
        // These mismatches are checked synchronously on the screen and reported as errors on the
        // repeat field, with no dialog to wait for.
        assertEquals("两次密码不一致", error(screen, R.id.change_password_again).toString());
        screen = submit("654321", "654321", "654321");
        assertEquals("新旧密码不能一致", error(screen, R.id.change_password_again).toString());
    }

    /** Taps the key that types this character on the showing keyboard. */
    private static void tapKey(Activity screen, char c) {
        shadowOf(Looper.getMainLooper()).idle();
        KeyboardView view = (KeyboardView) screen.findViewById(R.id.keyboard_view);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // The keyboard layout is random, so keys are found by their first code on every call;
            // every matching key is tapped, and no match means no tap.
            if (key.codes[0] == c) {
                // Touches the key's centre, offset by the view's padding because key coordinates
                // start inside it.
                float x = view.getPaddingLeft() + key.x + key.width / 2f, y = view.getPaddingTop() + key.y + key.height / 2f;
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // A down event followed by an up event 50 ms later makes one tap.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** The random password keyboard (nothing shows it yet) over this screen's password fields. */
    @Test
    public void passwordKeyboardFollowsTheFieldAndTheScreenAndHides() {
        ChangePasswordActivity screen = Robolectric.setupActivity(ChangePasswordActivity.class);
        EditText old = (EditText) screen.findViewById(R.id.change_password_old);
        EditText nw = (EditText) screen.findViewById(R.id.change_password_new);
        CdxtKeyboard.OnTextInputListener listener = new CdxtKeyboard.OnTextInputListener() {
            @Override
            public void onTextInput(TextView editText, String text) {
            }

            @Override
            public void error(Exception e) {
            }
        };
        // release first clears keyboard state left by other tests, since CdxtKeyboard is used only
        // through static calls.
        CdxtKeyboard.release();
        CdxtKeyboard.init(screen, listener);
        int type = CdxtKeyboard.LETTER | CdxtKeyboard.NUMBER;
        CdxtKeyboard.show(old, type);
        // Showing the keyboard on a second field moves it there, so the tap types into the newer
        // field only.
        CdxtKeyboard.show(nw, type);
        tapKey(screen, 'a');
        assertEquals("", old.getText().toString());
        assertEquals("a", nw.getText().toString());

        ChangePasswordActivity next = Robolectric.setupActivity(ChangePasswordActivity.class);
        // Binding a new screen must place the keyboard view on that screen.
        CdxtKeyboard.init(next, listener);
        EditText nextOld = (EditText) next.findViewById(R.id.change_password_old);
        CdxtKeyboard.show(nextOld, type);
        assertNotNull(next.findViewById(R.id.keyboard_view));

        CdxtKeyboard.getInstance(next, nextOld, CdxtKeyboard.VERIFY);
        // Hiding takes the keyboard view out of the screen's view tree, so findViewById no longer
        // finds it.
        CdxtKeyboard.hideKeyboard();
        assertNull(next.findViewById(R.id.keyboard_view));
        // Releasing at the end leaves no static keyboard state for later tests.
        CdxtKeyboard.release();
    }
}
