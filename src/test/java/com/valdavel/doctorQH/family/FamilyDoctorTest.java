package com.valdavel.doctorQH.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.FamilyDoctorActivity;
import com.valdavel.doctorQH.activity.FamilyInformationActivity;
import com.valdavel.doctorQH.activity.FamilyServiceActivity;
import com.valdavel.doctorQH.activity.FamilyServiceDetailActivity;
import com.valdavel.doctorQH.activity.HomePageNewActivity;
import com.valdavel.doctorQH.activity.PreventiveActivity;
import com.valdavel.doctorQH.activity.PreventiveChildrenActivity;
import com.valdavel.doctorQH.activity.PreventivePregnantActivity;
import com.valdavel.doctorQH.standin.StandInServer;
import com.valdavel.doctorQH.util.DoctorApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Family doctor contracts, their text and service packages, and the preventive care files. */
@RunWith(RobolectricTestRunner.class)
public class FamilyDoctorTest {
    private static final String LI_HUA = "630102198512152342";
    private static final String ZHANG_MING = "630102199001011235";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logged in with a health card in status 1. */
    private void logIn(String identyId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE).edit()
                .putString("token", "family-test").putString("identyId", identyId).putString("user_name", "李华")
                .putLong("login_date", System.currentTimeMillis()).commit();
        DoctorApplication._HEALTH_STATUS_MAP.put(identyId, "1");
    }

    private static <T extends Activity> T start(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static <T extends Activity> T fromHomeTile(int tile, Class<T> cls) {
        HomePageNewActivity home = Robolectric.buildActivity(HomePageNewActivity.class).setup().get();
        home.findViewById(tile).performClick();
        return start(home, cls);
    }

    private static ExpandableListAdapter groups(Activity activity, int listId, int count) throws Exception {
        ExpandableListView list = (ExpandableListView) activity.findViewById(listId);
        StandIn.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == count);
        return list.getExpandableListAdapter();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first contract's row on the contracts screen opened from the home page's 家庭医生 tile. */
    private static View firstContract(FamilyDoctorActivity doctors) throws Exception {
        ExpandableListAdapter contracts = groups(doctors, R.id.list_family, 1);
        return contracts.getChildView(0, 0, true, null, (ExpandableListView) doctors.findViewById(R.id.list_family));
    }

    @Test
    public void contractsOfTheUserFromTheHomeTile() throws Exception {
        logIn(LI_HUA);
        FamilyDoctorActivity doctors = fromHomeTile(R.id.doctor_img, FamilyDoctorActivity.class);
        View contract = firstContract(doctors);
        assertEquals("基础签约服务", text(contract, R.id.contract_service_text));
        assertEquals("以家庭为单位签约", text(contract, R.id.contract_type_text));
        assertEquals("王丽", text(contract, R.id.contract_name_text));
        assertEquals("正常", text(contract, R.id.contract_break_text));
    }

    @Test
    public void contractButtonShowsItsText() throws Exception {
        logIn(LI_HUA);
        FamilyDoctorActivity doctors = fromHomeTile(R.id.doctor_img, FamilyDoctorActivity.class);
        firstContract(doctors).findViewById(R.id.contract_information).performClick();
        FamilyInformationActivity info = start(doctors, FamilyInformationActivity.class);
        StandIn.idleUntil(() -> text(info.getWindow().getDecorView(), R.id.contract_name_text).equals("王丽"));
        assertEquals("基础签约服务", text(info.getWindow().getDecorView(), R.id.contract_service_text));
        assertEquals("任一方提前一个月书面提出，经双方确认后解约。", text(info.getWindow().getDecorView(), R.id.contract_safeguards_text));
    }

    @Test
    public void servicePackagesAndTheirItems() throws Exception {
        logIn(LI_HUA);
        FamilyDoctorActivity doctors = fromHomeTile(R.id.doctor_img, FamilyDoctorActivity.class);
        firstContract(doctors).findViewById(R.id.contract_service).performClick();
        FamilyServiceActivity services = start(doctors, FamilyServiceActivity.class);
        ExpandableListAdapter packages = groups(services, R.id.list_service, 2);
        View pack = packages.getChildView(1, 0, true, null, (ExpandableListView) services.findViewById(R.id.list_service));
        assertEquals("孕产妇健康管理包", text(pack, R.id.contract_package_name));
        assertEquals("收费", text(pack, R.id.contract_service_pay));
        assertEquals("120", text(pack, R.id.contract_service_price));

        pack.findViewById(R.id.contract_service_content).performClick();
        FamilyServiceDetailActivity detail = start(services, FamilyServiceDetailActivity.class);
        ExpandableListAdapter items = groups(detail, R.id.list_package_detail, 2);
        View item = items.getChildView(0, 0, true, null, (ExpandableListView) detail.findViewById(R.id.list_package_detail));
        assertEquals("产前随访", text(item, R.id.package_detail_name_text));
        assertEquals("5", text(item, R.id.package_detail_count_text));
    }

    @Test
    public void preventiveCareFilesWithOneBlockPerVisitAndVaccination() throws Exception {
        logIn(LI_HUA);
        PreventiveActivity preventive = fromHomeTile(R.id.prevent_care, PreventiveActivity.class);
        preventive.findViewById(R.id.layout_pregnant).performClick();
        PreventivePregnantActivity pregnant = start(preventive, PreventivePregnantActivity.class);
        LinearLayout visits = (LinearLayout) pregnant.findViewById(R.id.list_pregnant);
        StandIn.idleUntil(() -> visits.getChildCount() == 3);
        assertEquals("2024-12-06", text(pregnant.getWindow().getDecorView(), R.id.pregnant_period_text));
        View visit = visits.getChildAt(2);
        assertEquals("2024-10-18", text(visit, R.id.text_topic));
        assertEquals("33周", text(visit, R.id.pregnant_week_text));
        visit.findViewById(R.id.topic_layout).performClick();
        assertEquals(View.VISIBLE, visit.findViewById(R.id.topic_content).getVisibility());

        preventive.findViewById(R.id.layout_children).performClick();
        PreventiveChildrenActivity child = start(preventive, PreventiveChildrenActivity.class);
        LinearLayout shots = (LinearLayout) child.findViewById(R.id.list_children);
        StandIn.idleUntil(() -> shots.getChildCount() == 3);
        assertEquals("卡介苗", text(shots.getChildAt(1), R.id.child_vaccinateNames_text));
        // refresh: the blocks are rebuilt, not added again
        ((JsonObject) server.section("family").getAsJsonObject(LI_HUA).get("child")).getAsJsonArray("yjzDatas").remove(2);
        child.onConfirmEvent(null);
        StandIn.idleUntil(() -> shots.getChildCount() == 2);
    }

    @Test
    public void anotherUserSeesOnlyTheirOwnFiles() throws Exception {
        logIn(ZHANG_MING);
        View contract = firstContract(fromHomeTile(R.id.doctor_img, FamilyDoctorActivity.class));
        assertEquals("慢病签约服务", text(contract, R.id.contract_service_text));
        assertEquals("个人签约", text(contract, R.id.contract_type_text));

        PreventivePregnantActivity pregnant = Robolectric.buildActivity(PreventivePregnantActivity.class).setup().get();
        StandIn.idleUntil(() -> "未查询到孕产妇档案".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, pregnant.findViewById(R.id.preventiveLayout).getVisibility());
    }

    @Test
    public void anEmptyReplyClearsTheShownPackages() throws Exception {
        logIn(LI_HUA);
        FamilyServiceActivity services = Robolectric.buildActivity(FamilyServiceActivity.class,
                new Intent().putExtra("caseId", "C2024001")).setup().get();
        groups(services, R.id.list_service, 2);
        ExpandableListView list = (ExpandableListView) services.findViewById(R.id.list_service);
        assertEquals(4, list.getCount());

        JsonArray contracts = server.section("family").getAsJsonObject(LI_HUA).getAsJsonArray("contracts");
        contracts.get(0).getAsJsonObject().add("packages", new JsonArray());
        Method refresh = FamilyServiceActivity.class.getDeclaredMethod("initServiceData");
        refresh.setAccessible(true);
        refresh.invoke(services);
        StandIn.idleUntil(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
    }
}
