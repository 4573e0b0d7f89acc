/*
 * Test helpers that send the app's HTTP traffic to a StandInServer, seed a logged-in session in
 * SharedPreferences, drive LoginActivity and run the Robolectric main looper until the app has
 * handled the replies. start runs once per test class before any activity exists, and the other
 * helpers work against the server it returns.
 */
package com.valdavel.doctorQH;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;

import com.valdavel.doctorQH.activity.LoginActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the stand-in server for one test and waits for the app's replies. */
public final class StandIn {

    private StandIn() {
    }

    /**
     * Starts a fresh server on a free port and points the app's proxy setting at it. Call it from
     * a static @BeforeClass method: DoctorApplication reads the setting when each test creates it.
     */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        // Port 0 asks for any free port; the port actually bound is returned and used as the proxy
        // port.
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    /**
     * Logs the user with this phone in as LoginActivity does: a token the server knows, and the prefs
     * keys that the app reads.
     */
    public static SharedPreferences logIn(StandInServer server, String phone) {
        JsonObject user = server.users.get(phone);
        // The token is "token-" followed by the phone, registered on the server with that user's
        // record, so requests carrying it act as that user.
        String token = "token-" + phone;
        server.tokens.put(token, user);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
        prefs.edit().putString("token", token).putString("user_phone", phone)
                .putString("identyId", StandInServer.string(user, "identyId"))
                .putString("user_name", StandInServer.string(user, "user_name"))
                .putLong("login_date", System.currentTimeMillis()).commit();
        return prefs;
    }

    /** Fills in LoginActivity, started with this intent, and taps its login button. */
    public static LoginActivity submitLogin(Intent intent, String account, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Work posted to the main looper, such as reply callbacks, runs only when the looper
            // is idled. Each round therefore runs queued work, checks the condition, then sleeps
            // 20 ms, and a condition met on the last round still wins over the timeout.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }
}
