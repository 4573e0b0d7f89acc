/*
 * Covers choosing a city and a hospital, and the hospital pages the home menu opens.
 * MyHospitalActivity starts ChooseHospitalActivity for a result, which in turn starts
 * ChooseCityActivity for a result. Robolectric doesn't deliver these results itself, so each one
 * is passed back by hand with receiveResult. The menu test checks that 医生排班 asks for a hospital
 * first and that the intro and navigation pages then open directly. The last test calls
 * ArrangeAdapter alone with a row that lacks every key.
 */
package com.valdavel.doctorQH.booking;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ChooseCityActivity;
import com.valdavel.doctorQH.activity.ChooseHospitalActivity;
import com.valdavel.doctorQH.activity.DoctorDutyActivity;
import com.valdavel.doctorQH.activity.HomePageNewActivity;
import com.valdavel.doctorQH.activity.HospitalDetailActivity;
import com.valdavel.doctorQH.activity.HospitalDetailItemActivity;
import com.valdavel.doctorQH.activity.HospitalDetailItemDepartmentListActivity;
import com.valdavel.doctorQH.activity.HospitalInfoActivity;
import com.valdavel.doctorQH.activity.MyHospitalActivity;
import com.valdavel.doctorQH.adapter.ArrangeAdapter;
import com.valdavel.doctorQH.fragment.HomePageNewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a city and a hospital; the hospital pages the menu opens. */
@RunWith(RobolectricTestRunner.class)
public class HospitalPagesTest extends Booking {

    @Test
    public void myHospitalChoosesACityAndAHospital() throws Exception {
        // The controller is kept so the activity can be paused and resumed once the choice is
        // made.
        ActivityController<MyHospitalActivity> mine = Robolectric.buildActivity(MyHospitalActivity.class).setup();
        mine.get().findViewById(R.id.change_hospital).performClick();
        Intent intent = shadowOf(mine.get()).getNextStartedActivityForResult().intent;
        ChooseHospitalActivity choose = Robolectric.buildActivity(ChooseHospitalActivity.class, intent).setup().get();
        ListView hospitals = (ListView) choose.findViewById(R.id.hospital_list);
        StandIn.idleUntil(() -> hospitals.getAdapter().getCount() == 4);
        // getView builds a fresh row with its listeners attached, and clicking that row's
        // item_checked view opens the hospital's details instead of selecting it; row 1 is
        // 630100000002.
        hospitals.getAdapter().getView(1, null, hospitals).findViewById(R.id.item_checked).performClick();
        Intent detail = shadowOf(choose).getNextStartedActivity();
        assertEquals(HospitalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("630100000002", detail.getStringExtra("hospital_code"));

        choose.findViewById(R.id.choose_city).performClick();
        ShadowActivity.IntentForResult cityIntent = shadowOf(choose).getNextStartedActivityForResult();
        ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class, cityIntent.intent).setup().get();
        ListView cities = (ListView) city.findViewById(R.id.list);
        StandIn.idleUntil(() -> cities.getAdapter().getCount() == 2);
        // Each level lists two rows: the first click opens a province, and the second picks that
        // province's second city.
        cities.performItemClick(null, 0, 0); // 青海省, then its second city
        cities.performItemClick(null, 1, 1);
        // With the city passed back, the hospital list reloads to the single hospital in that
        // city.
        shadowOf(choose).receiveResult(cityIntent.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        StandIn.idleUntil(() -> hospitals.getAdapter().getCount() == 1);
        hospitals.performItemClick(null, 0, 0);
        // the pickers (sign-up, queries, visit cards) read the result; 我的医院 reads the prefs on resume
        assertEquals("630200000001", shadowOf(choose).getResultIntent().getStringExtra("hospital_code"));
        assertEquals("海东市人民医院", shadowOf(choose).getResultIntent().getStringExtra("hospital_name"));
        mine.pause().resume();
        // Shows the city and the hospital name, joined by a space.
        assertEquals("海东市 海东市人民医院", ((TextView) mine.get().findViewById(R.id.my_hospital)).getText().toString());
    }

    @Test
    public void menuHospitalPagesAskForAHospitalFirst() throws Exception {
        HomePageNewActivity home = Robolectric.buildActivity(HomePageNewActivity.class).setup().get();
        // The menu grid sits in the second child fragment of HomePageNewFragment, which fragment()
        // can't reach because it only searches the activity's own manager.
        Fragment menu = fragment(home, HomePageNewFragment.class).getChildFragmentManager().getFragments().get(1);
        GridView grid = (GridView) menu.getView().findViewById(R.id.gv_content);
        grid.performItemClick(null, 1, 1); // 医生排班
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // Row 0 of four is HOSPITAL, as the hospital_code assert below shows.
        ChooseHospitalActivity choose = choose(intent, 0, 4);
        // Once the result is passed back, home starts the duty page itself with the chosen
        // hospital code.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HOSPITAL, next.getStringExtra("hospital_code"));
        DoctorDutyActivity duty = Robolectric.buildActivity(DoctorDutyActivity.class, next).setup().get();
        ListView days = (ListView) duty.findViewById(R.id.list);
        // The duty page lists seven days, and the first day shows as 可预约.
        StandIn.idleUntil(() -> days.getAdapter().getCount() == 7);
        TextView state = (TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.range_state);
        assertEquals("可预约", state.getText().toString());

        // A hospital is now chosen, so 医院介绍 starts its page directly and no picker opens.
        grid.performItemClick(null, 3, 3); // 医院介绍
        HospitalDetailItemActivity intro = Robolectric.buildActivity(HospitalDetailItemActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView items = (ListView) intro.findViewById(R.id.list);
        StandIn.idleUntil(() -> items.getAdapter().getCount() == 3);
        // Row 2 of the three intro items opens the department list, whose second entry is 消化内科.
        items.performItemClick(null, 2, 2);
        Intent departments = shadowOf(intro).getNextStartedActivity();
        ListView list = (ListView) Robolectric.buildActivity(HospitalDetailItemDepartmentListActivity.class, departments).setup().get().findViewById(R.id.list);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("消化内科", ((HospitalDetailItemDepartmentListActivity.HospitalDetailDepartment) list.getItemAtPosition(1)).dept_name);

        grid.performItemClick(null, 4, 4); // 医院导航
        HospitalInfoActivity info = Robolectric.buildActivity(HospitalInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView text = (TextView) info.findViewById(R.id.hospital_info);
        // The info text loads asynchronously, so the test waits for the phone number and then
        // checks the address.
        StandIn.idleUntil(() -> text.getText().toString().contains("0971-8177911"));
        assertTrue(text.getText().toString().contains("西宁市城东区共和路2号"));
    }

    @Test
    public void dutyRowWithoutADateIsStillAView() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // An empty map is a row with no date at all; the adapter still has to return a view for
        // it.
        rows.add(new HashMap<String, String>());
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        assertNotNull(new ArrangeAdapter(RuntimeEnvironment.getApplication(), rows).getView(0, null, parent));
    }
}
