/*
 * Shared steps for the report tests. They store the chosen hospital, log in through LoginActivity,
 * register a family member and its permissions by posting straight to the server, open home page
 * tiles and the patient popup, and read list rows. A screen is always reached the same way:
 * something is tapped, the test waits until the source activity has queued a start, and next
 * builds the target from that intent. family must run after logIn, because it sends the token
 * saved at login.
 */
package com.valdavel.doctorQH.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.HomePageNewActivity;
import com.valdavel.doctorQH.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the query and report tests. */
final class Reports {
    /**
     * Stored by hospital() together with the matching name; tests compare the displayed name, not
     * this code.
     */
    static final String HOSPITAL = "630100000001";
    static final String ZHANG = "630102199001011235";
    /**
     * The family member's identity: family() registers it, and QueryCostTest expects it in the
     * identyId extra.
     */
    static final String LI = "630102198512152342";

    private Reports() {
    }

    /** The hospital chosen earlier (as ChooseHospitalActivity keeps it). */
    static void hospital() {
        // commit rather than apply, so the values are written before any screen built afterwards
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE).edit()
                .putString("hospital_code", HOSPITAL).putString("hospital_name", "青海省人民医院").commit();
    }

    /** 张明 logs in through LoginActivity and the server; the hospital is chosen. */
    static void logIn() throws Exception {
        hospital();
        // Waiting for the login screen to finish means its server call has completed and the token
        // is saved before any test continues.
        final LoginActivity login = StandIn.submitLogin(new Intent().putExtra("is_for_result", true), "13800000001", "123456");
        StandIn.idleUntil(login::isFinishing);
    }

    /** 张明 adds 李华 to his family (S_03021); 李华 sets what her family may see (T_00043). */
    static void family(String examOpen, String treatOpen) throws Exception {
        JsonObject member = new JsonObject();
        // The token saved by the earlier logIn; without one it is null and the server call would
        // be made without a valid token.
        member.addProperty("token", RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE).getString("token", null));
        member.addProperty("member_id", LI);
        member.addProperty("member_name", "李华");
        call("S_03021", member);
        JsonObject permission = new JsonObject();
        permission.addProperty("identy_id", LI);
        permission.addProperty("exam_open", examOpen);
        permission.addProperty("treat_open", treatOpen);
        call("T_00043", permission);
    }

    /**
     * Posts a form body of bs_code and URL-encoded reqData to the port named by the http.proxyPort
     * system property. The whole reply is read with the \A delimiter, and the test fails unless
     * the reply contains "result":1.
     */
    private static void call(String bsCode, JsonObject reqData) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort")
                + "/rmc/mobile/web").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("bs_code=" + bsCode + "&reqData=" + URLEncoder.encode(reqData.toString(), "UTF-8"))
                .getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(reply, reply.contains("\"result\":1"));
        }
    }

    /** Taps the home page's menu tile of that name and returns the screen it opens (after any server check), set up. */
    static <T extends Activity> T tile(String name, Class<T> cls) throws Exception {
        // A fresh home page on every call. The tile may sit on any page of the view pager, so
        // every page's grid is searched and each item whose "text" equals name is clicked.
        final HomePageNewActivity home = Robolectric.buildActivity(HomePageNewActivity.class).setup().get();
        ViewGroup pages = (ViewGroup) home.findViewById(R.id.viewpager);
        for (int p = 0; p < pages.getChildCount(); p++) {
            GridView menu = (GridView) pages.getChildAt(p).findViewById(R.id.gv_content);
            for (int i = 0; i < menu.getCount(); i++) {
                if (name.equals(((Map<?, ?>) menu.getItemAtPosition(i)).get("text"))) {
                    menu.performItemClick(null, i, i);
                }
            }
        }
        // The tile may first check with the server, so the wait is for the home page to have
        // started something at all.
        StandIn.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home, cls);
    }

    /** Opens the patient popup (self and the family from S_03010) and picks entry n. */
    static void pickUser(Activity activity, int n) throws Exception {
        activity.findViewById(R.id.query_report_user).performClick();
        // Reads the activity's private field "popup". Its menu fills once the family list arrives,
        // so the wait is for more than n entries; performIdentifierAction(n) then relies on item
        // ids matching positions.
        final PopupMenu popup = ReflectionHelpers.getField(activity, "popup");
        StandIn.idleUntil(() -> popup.getMenu().size() > n);
        popup.getMenu().performIdentifierAction(n, 0);
    }

    /** The screen that the activity started, set up. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Removes the intent from the started queue, so two calls read two different starts; a
        // wrong target class fails at once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the list to show n rows and returns it. */
    static ListView rows(Activity activity, int id, final int n) throws Exception {
        final ListView list = (ListView) activity.findViewById(id);
        // Waits for an exact count, so a list that ends with more or fewer than n rows never
        // satisfies the wait.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    /** The texts of a row of activity_query_list_item. */
    static String row(ListView list, int position) {
        // Builds the row view with no recycled view, so its texts come straight from the adapter.
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.text_1)).getText() + "|" + ((TextView) row.findViewById(R.id.text_2)).getText()
                + "|" + ((TextView) row.findViewById(R.id.text_3)).getText();
    }
}
