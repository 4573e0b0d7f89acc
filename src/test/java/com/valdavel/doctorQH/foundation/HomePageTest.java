/*
 * Opens the home page against a server shared by the whole class and checks what it loads: pager
 * pages and dots, menu grid, ticker and hospital list. It also checks where each tap leads. Some
 * taps save the chosen hospital to the app's preferences, which the my-hospital screen then reads
 * back. Others are gated behind login, and an old login date sends the user back to the login
 * screen. Each test leaves its home activity destroyed, through the controller field and tearDown.
 */
package com.valdavel.doctorQH.foundation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ChooseActivity;
import com.valdavel.doctorQH.activity.HealthCodeActivity;
import com.valdavel.doctorQH.activity.HomePageNewActivity;
import com.valdavel.doctorQH.activity.LoginActivity;
import com.valdavel.doctorQH.activity.MessageListActivity;
import com.valdavel.doctorQH.activity.MyHospitalActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the home page, its hospital list, my hospital, its gated tiles and the login expiry. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Started once for the class, so tests must not leave changed handlers or data behind.
     */
    private static StandInServer server;
    /**
     * Each test that builds a home page keeps its controller here, so tearDown can destroy that
     * activity.
     */
    private ActivityController<HomePageNewActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() {
        // A test that never started a home page leaves this null, and there is nothing to destroy.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private HomePageNewActivity start() throws Exception {
        controller = Robolectric.buildActivity(HomePageNewActivity.class).setup();
        final HomePageNewActivity home = controller.get();
        final ListView hospitals = (ListView) home.findViewById(R.id.hospital_recommend);
        final TextSwitcher ticker = (TextSwitcher) home.findViewById(R.id.ts_message);
        // The list and the ticker fill from server replies after setup, so start returns only once
        // both have content.
        StandIn.idleUntil(() -> hospitals.getAdapter().getCount() > 0
                && ((TextView) ticker.getCurrentView()).getText().length() > 0);
        return home;
    }

    static SharedPreferences prefs(Context context) {
        // The app's shared preferences file, which the tests read and write directly.
        return context.getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsMenuNewsAndHospitalsFromTheServer() throws Exception {
        HomePageNewActivity home = start();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        LinearLayout dots = (LinearLayout) home.findViewById(R.id.linear_doll);
        assertEquals(2, dots.getChildCount());
        // Two pages give two dots, and the first dot starts selected.
        assertTrue(dots.getChildAt(0).isSelected());
        assertEquals(8, ((GridView) home.findViewById(R.id.gv_content)).getAdapter().getCount());
        TextSwitcher ticker = (TextSwitcher) home.findViewById(R.id.ts_message);
        assertEquals("冬季流感高发，专家提醒及时接种疫苗", ((TextView) ticker.getCurrentView()).getText().toString());
        ListView hospitals = (ListView) home.findViewById(R.id.hospital_recommend);
        assertEquals(3, hospitals.getAdapter().getCount());

        // Tapping either the ticker or its button opens the message list.
        for (int id : new int[]{R.id.ts_message, R.id.iv_button}) {
            home.findViewById(id).performClick();
            assertEquals(MessageListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.tv_recommend).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MyHospitalActivity.class.getName(), next.getComponent().getClassName());
        // Before any hospital has been chosen, the my-hospital screen shows its empty-state text.
        assertEquals("尚未选择任何医院！", myHospitalText(next));
    }

    private static String myHospitalText(Intent intent) {
        MyHospitalActivity screen = Robolectric.buildActivity(MyHospitalActivity.class, intent).setup().get();
        return ((TextView) screen.findViewById(R.id.my_hospital)).getText().toString();
    }

    @Test
    public void tappingAHospitalSavesItAndOpensBooking() throws Exception {
        HomePageNewActivity home = start();
        ListView hospitals = (ListView) home.findViewById(R.id.hospital_recommend);
        // Clicks the second hospital (position 1) with no view; the click must both start booking
        // and save the hospital's codes.
        hospitals.performItemClick(null, 1, 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("三级乙等", next.getStringExtra("hos_level"));
        SharedPreferences prefs = prefs(home);
        assertEquals("630100", prefs.getString("city_code", null));
        assertEquals("630100000002", prefs.getString("hospital_code", null));
        assertEquals("http://api.example:8088/logo/630100000002.png", prefs.getString("logo_url", null));
        // Built with an empty intent, the screen can only get the city and hospital from the saved
        // preferences.
        assertEquals("西宁市 西宁市第一人民医院", myHospitalText(new Intent()));
    }

    @Test
    public void gatedTileAsksForLoginThenRunsTheAction() throws Exception {
        HomePageNewActivity home = start();
        home.findViewById(R.id.tv_code).performClick();
        // With no one logged in, the gated tile starts the login screen for a result instead of
        // its own screen.
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        assertEquals(android.app.Activity.RESULT_OK, LoginTest.logIn(login.intent, "13800000001", "123456"));
        // Passing back OK makes the home page run the action it held back, which opens the
        // health-code screen.
        shadowOf(home).receiveResult(login.intent, android.app.Activity.RESULT_OK, null);
        assertEquals(HealthCodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginExpiresAfter72Hours() throws Exception {
        long hour = 60 * 60 * 1000L;
        // Seventy-one hours is inside the 72-hour window, so the home page starts nothing.
        prefs(RuntimeEnvironment.getApplication()).edit()
                .putLong("login_date", System.currentTimeMillis() - 71 * hour).commit();
        controller = Robolectric.buildActivity(HomePageNewActivity.class).setup();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();

        // Seventy-three hours is past the window, so the home page sends the user to login and
        // finishes itself.
        prefs(controller.get()).edit().putLong("login_date", System.currentTimeMillis() - 73 * hour).commit();
        controller = Robolectric.buildActivity(HomePageNewActivity.class).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // the login screen itself is exempt
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(!login.isFinishing());
    }
}
