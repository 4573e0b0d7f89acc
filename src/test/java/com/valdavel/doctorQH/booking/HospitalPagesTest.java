package com.valdavel.doctorQH.booking;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ChooseCityActivity;
import com.valdavel.doctorQH.activity.ChooseHospitalActivity;
import com.valdavel.doctorQH.activity.DoctorDutyActivity;
import com.valdavel.doctorQH.activity.HospitalDetailItemActivity;
import com.valdavel.doctorQH.activity.HospitalDetailItemDepartmentListActivity;
import com.valdavel.doctorQH.activity.HospitalInfoActivity;
import com.valdavel.doctorQH.adapter.ArrangeAdapter;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a city and a hospital; the hospital pages the menu opens. */
@RunWith(RobolectricTestRunner.class)
public class HospitalPagesTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Intent hospital(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("hospital_code", Booking.HOSPITAL).putExtra("hospital_name", "青海省人民医院");
    }

    @Test
    public void choosingACityThenAHospitalReturnsAndSavesIt() throws Exception {
        ChooseHospitalActivity choose = Robolectric.buildActivity(ChooseHospitalActivity.class,
                new Intent().putExtra("startActivityForResult", true)).setup().get();
        ListView hospitals = (ListView) choose.findViewById(R.id.hospital_list);
        StandIn.idleUntil(() -> hospitals.getAdapter().getCount() == 4);
        choose.findViewById(R.id.choose_city).performClick();
        ShadowActivity.IntentForResult cityIntent = shadowOf(choose).getNextStartedActivityForResult();

        ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class, cityIntent.intent).setup().get();
        ListView cities = (ListView) city.findViewById(R.id.list);
        StandIn.idleUntil(() -> cities.getAdapter().getCount() == 2);
        cities.performItemClick(null, 0, 0);
        assertEquals(2, cities.getAdapter().getCount());
        cities.performItemClick(null, 1, 1);
        assertEquals("630200", shadowOf(city).getResultIntent().getStringExtra("city_code"));

        shadowOf(choose).receiveResult(cityIntent.intent, android.app.Activity.RESULT_OK, shadowOf(city).getResultIntent());
        assertEquals("海东市", ((TextView) choose.findViewById(R.id.choose_city)).getText().toString());
        StandIn.idleUntil(() -> hospitals.getAdapter().getCount() == 1);
        hospitals.performItemClick(null, 0, 0);
        assertEquals("630200000001", shadowOf(choose).getResultIntent().getStringExtra("hospital_code"));
        assertEquals("海东市人民医院", shadowOf(choose).getResultIntent().getStringExtra("hospital_name"));
        assertEquals("630200", choose.getSharedPreferences("com.valdavel.doctorQH", 0).getString("city_code", null));
    }

    @Test
    public void dutyIntroductionAndNavigationPagesShowTheHospital() throws Exception {
        DoctorDutyActivity duty = Robolectric.buildActivity(DoctorDutyActivity.class, hospital(DoctorDutyActivity.class)).setup().get();
        ListView days = (ListView) duty.findViewById(R.id.list);
        StandIn.idleUntil(() -> days.getAdapter().getCount() == 7);
        TextView state = (TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.range_state);
        assertEquals("可预约", state.getText().toString());

        HospitalDetailItemActivity intro = Robolectric.buildActivity(HospitalDetailItemActivity.class, hospital(HospitalDetailItemActivity.class)).setup().get();
        ListView items = (ListView) intro.findViewById(R.id.list);
        StandIn.idleUntil(() -> items.getAdapter().getCount() == 3);
        items.performItemClick(null, 2, 2);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(HospitalDetailItemDepartmentListActivity.class.getName(), next.getComponent().getClassName());
        HospitalDetailItemDepartmentListActivity departments = Robolectric.buildActivity(HospitalDetailItemDepartmentListActivity.class, next).setup().get();
        ListView list = (ListView) departments.findViewById(R.id.list);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("消化内科", ((HospitalDetailItemDepartmentListActivity.HospitalDetailDepartment) list.getItemAtPosition(1)).dept_name);

        HospitalInfoActivity info = Robolectric.buildActivity(HospitalInfoActivity.class, hospital(HospitalInfoActivity.class)).setup().get();
        TextView text = (TextView) info.findViewById(R.id.hospital_info);
        StandIn.idleUntil(() -> text.getText().toString().contains("0971-8177911"));
        assertTrue(text.getText().toString().contains("西宁市城东区共和路2号"));
    }

    @Test
    public void dutyRowWithoutADateIsStillAView() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        rows.add(new HashMap<String, String>());
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        assertNotNull(new ArrangeAdapter(RuntimeEnvironment.getApplication(), rows).getView(0, null, parent));
    }
}
