/*
 * Gives the booking test classes one shared setup. JUnit class hooks start one StandIn server
 * before a class's tests and stop it after them, so every test in a subclass shares that server's
 * data. The static helpers log a user in against the server and drive ChooseHospitalActivity to a
 * given row. They also fetch the latest dialog or a fragment of a given type. Subclasses run under
 * Robolectric, which these helpers need for activities, dialogs and fragments.
 */
package com.valdavel.doctorQH.booking;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ChooseHospitalActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** The booking tests' stand-in server (one per test class) and shared steps. */
abstract class Booking {
    static final String HOSPITAL = "630100000001";
    /**
     * Computed once when the class loads, in LocalDate's ISO text form, the same form the tests
     * read back from the treat_date pref.
     */
    static final String TOMORROW = LocalDate.now().plusDays(1).toString();
    /**
     * Static and shared by all tests of the running class; code that reads or changes the server's
     * lists holds its lock.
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

    /** Writes the prefs LoginActivity writes, with a token the server knows, and the chosen hospital. */
    static SharedPreferences logIn(String phone) {
        SharedPreferences prefs = StandIn.logIn(server, phone);
        // commit() writes synchronously, so the hospital is stored before any activity built
        // afterwards reads the prefs.
        prefs.edit().putString("hospital_code", HOSPITAL)
                .putString("hospital_name", "青海省人民医院")
                .commit();
        return prefs;
    }

    /** Picks the hospital at row (of count in the default city) in the ChooseHospitalActivity the intent starts. */
    static ChooseHospitalActivity choose(Intent intent, int row, int count) throws Exception {
        ChooseHospitalActivity choose = Robolectric.buildActivity(ChooseHospitalActivity.class, intent).setup().get();
        ListView hospitals = (ListView) choose.findViewById(R.id.hospital_list);
        // The list fills asynchronously from the server, so this waits until it holds exactly the
        // expected count; a wrong count keeps it waiting.
        StandIn.idleUntil(() -> hospitals.getAdapter().getCount() == count);
        hospitals.performItemClick(null, row, row);
        return choose;
    }

    static Dialog dialog() {
        // Robolectric's latest dialog may already be dismissed, which is why callers also test
        // isShowing().
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // Only the activity's own fragment manager is searched, not child managers, and the first
        // fragment of the class wins; the result is null when none matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }
}
