/*
 * Drives menu booking end to end against the StandIn server. The first home grid item opens an
 * area dialog, and the chosen area starts ChooseActivity. Its pager moves from date to department
 * to doctor as each list is clicked. A slot picked in the doctor's dialog then starts the confirm
 * screen. Each step is checked both by the activity it starts and by what the app wrote to the
 * prefs returned from logIn.
 */
package com.valdavel.doctorQH.booking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ChooseActivity;
import com.valdavel.doctorQH.activity.ChooseDateActivity;
import com.valdavel.doctorQH.activity.HomePageNewActivity;
import com.valdavel.doctorQH.activity.SearchDoctorActivity;
import com.valdavel.doctorQH.activity.SubscribeDoctorConfirmActivity;
import com.valdavel.doctorQH.adapter.ChoosePagerAdapter;
import com.valdavel.doctorQH.fragment.ChooseDepartMentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Booking from the menu: 院区, then date, department, doctor and a free slot; the doctor search opens from there. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends Booking {

    @Test
    public void menuBookingRunsFromAreaToTheConfirmScreen() throws Exception {
        // Kept so that later asserts can read the choices ChooseActivity stores in these same
        // prefs.
        SharedPreferences prefs = logIn("13800000001");
        HomePageNewActivity home = Robolectric.buildActivity(HomePageNewActivity.class).setup().get();
        ((GridView) home.findViewById(R.id.gv_content)).performItemClick(null, 0, 0);
        // The areas load asynchronously, so this waits until the latest dialog is the AlertDialog
        // holding them.
        StandIn.idleUntil(() -> dialog() instanceof AlertDialog);
        ListView areas = ((AlertDialog) dialog()).getListView();
        assertEquals(2, areas.getAdapter().getCount());
        // Row 1 is the second of the two areas, which the next asserts show is 城南院区, passed on as
        // the area_name extra.
        areas.performItemClick(null, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("城南院区", intent.getStringExtra("area_name"));

        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) choose.findViewById(R.id.doctor_info_pager);
        // Each page's fragment is found by class, not by pager position, so the pager's page order
        // doesn't affect the lookup.
        ListView dates = fragment(choose, ChooseDateActivity.DateFragment.class).getListView();
        // Seven dates are expected; row 0 is tomorrow, as the treat_date assert shows.
        StandIn.idleUntil(() -> dates.getAdapter().getCount() == 7);
        dates.performItemClick(null, 0, 0);
        assertEquals(TOMORROW, prefs.getString("treat_date", null));
        // The pager advances one page per choice: the date moves it to 1 and the department to 2.
        assertEquals(1, pager.getCurrentItem());

        ListView departments = fragment(choose, ChooseDepartMentFragment.class).getListView();
        StandIn.idleUntil(() -> departments.getAdapter().getCount() == 3);
        departments.performItemClick(null, 0, 0);
        assertEquals("0101", prefs.getString("department_code", null));
        assertEquals(2, pager.getCurrentItem());

        ListView doctors = fragment(choose, ChoosePagerAdapter.DoctorFragment.class).getListView();
        StandIn.idleUntil(() -> doctors.getAdapter().getCount() == 1);
        doctors.performItemClick(null, 0, 0);
        // The slot dialog appears only after its data loads, and it needs at least four rows
        // before row 1 is clicked.
        StandIn.idleUntil(() -> dialog() instanceof AlertDialog && dialog().isShowing()
                && ((AlertDialog) dialog()).getListView().getAdapter().getCount() >= 4);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);

        // Row 1 turns out to be the 08:30-09:00 slot, number 2, at a fee of 20. All of these are
        // written to the prefs before the confirm screen starts.
        assertEquals(SubscribeDoctorConfirmActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertEquals("D0001", prefs.getString("doctor_code", null));
        assertEquals("08:30", prefs.getString("treat_time", null));
        assertEquals("08:30-09:00", prefs.getString("treat_time_show", null));
        assertEquals(2, prefs.getInt("treat_num", 0));
        assertEquals(20f, prefs.getFloat("treat_free", 0), 0);
        assertEquals("上午", prefs.getString("treat_bc_name", null));
        assertEquals("城南院区", prefs.getString("area_name", null));

        // The 查询 button sits in the action bar's custom view, not in the activity's own layout.
        choose.getSupportActionBar().getCustomView().findViewById(R.id.extra_text).performClick(); // 查询
        assertEquals(SearchDoctorActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }
}
