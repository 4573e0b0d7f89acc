/*
 * Drives the family-doctor and preventive-care screens against a fresh server per test and checks
 * what their lists show. It also checks how the screens react when the server's data is changed
 * mid-test or its handlers fail. Every flow waits on idle polling, because each screen loads its
 * data asynchronously after it starts. The screens are reached from home-page tiles, or built
 * directly with the extra each one needs. Refreshes are triggered either through a visible button
 * or by reflecting on the screen's private loader method.
 */
package com.valdavel.doctorQH.family;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Family doctor contracts, their text and service packages, and the preventive care files, from the
 * home page's tiles: the home page asks the stand-in's health-card service for the card's status.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyDoctorTest {
    private static final String ZHANG_MING = "13800000001"; // health card in status 1
    private static final String ZHANG_LI = "13900971001"; // health card in status 1, with her pregnancy and child files
    /**
     * A new server for every test, so edits made to its data by one test never reach another.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start();
        // The map is a static field, so without clearing it a health status cached by an earlier
        // test would carry into this one.
        DoctorApplication._HEALTH_STATUS_MAP.clear(); // as at the app's start
    }

    @After
    public void stopServer() {
        // Runs after every test, including failed ones, so the next test can start its own server.
        server.stop();
    }

    private void logIn(String phone) {
        StandIn.logIn(server, phone);
    }

    /** The screen the last one started, once it has started it. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // Screens start the next one after an asynchronous reply, so the test waits for a queued
        // start before taking it.
        StandIn.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails fast if the click opened a different screen than the caller expects.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The next screen is built from the very intent that was started, so any extras it carried
        // reach it.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static <T extends Activity> T fromHomeTile(int tile, Class<T> cls) throws Exception {
        HomePageNewActivity home = Robolectric.buildActivity(HomePageNewActivity.class).setup().get();
        home.findViewById(tile).performClick();
        return next(home, cls);
    }

    /** The first row of the expandable list once it shows groups rows. */
    private static View firstRow(Activity activity, int listId, int groups) throws Exception {
        ExpandableListView list = (ExpandableListView) activity.findViewById(listId);
        StandIn.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == groups);
        // The first child of the first group is inflated straight from the adapter, so the group
        // never needs to be expanded on screen.
        return list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View firstContract() throws Exception {
        logIn(ZHANG_MING);
        // The first user's contract list is expected to settle at exactly one group.
        return firstRow(fromHomeTile(R.id.doctor_img, FamilyDoctorActivity.class), R.id.list_family, 1);
    }

    @Test
    public void contractsOfTheUserFromTheHomeTile() throws Exception {
        View contract = firstContract();
        assertEquals("慢病签约服务", text(contract, R.id.contract_service_text));
        assertEquals("个人签约", text(contract, R.id.contract_type_text));
        assertEquals("马强", text(contract, R.id.contract_name_text));
    }

    @Test
    public void contractButtonShowsItsText() throws Exception {
        View contract = firstContract();
        contract.findViewById(R.id.contract_information).performClick();
        // The information screen is taken as its decor view so that text lookups search the whole
        // window.
        View info = next((Activity) contract.getContext(), FamilyInformationActivity.class).getWindow().getDecorView();
        // Waiting on the name ensures the contract reply has been bound before the other text is
        // read.
        StandIn.idleUntil(() -> text(info, R.id.contract_name_text).equals("马强"));
        assertEquals("任一方提前一个月书面提出，经双方确认后解约。", text(info, R.id.contract_safeguards_text));
    }

    @Test
    public void servicePackagesAndTheirItems() throws Exception {
        View contract = firstContract();
        contract.findViewById(R.id.contract_service).performClick();
        FamilyServiceActivity services = next((Activity) contract.getContext(), FamilyServiceActivity.class);
        View pack = firstRow(services, R.id.list_service, 1);
        assertEquals("慢病管理服务包", text(pack, R.id.contract_package_name));
        assertEquals("60", text(pack, R.id.contract_service_price));

        pack.findViewById(R.id.contract_service_content).performClick();
        // The package detail list must show two groups before its first item is read.
        View item = firstRow(next(services, FamilyServiceDetailActivity.class), R.id.list_package_detail, 2);
        assertEquals("血压随访", text(item, R.id.package_detail_name_text));
        assertEquals("4", text(item, R.id.package_detail_count_text));
    }

    @Test
    public void aRefreshWithoutContractsClearsTheShownOnes() throws Exception {
        Activity doctors = (Activity) firstContract().getContext();
        ExpandableListView list = (ExpandableListView) doctors.findViewById(R.id.list_family);
        // From here on, the "0001" reply succeeds but carries no payload.
        server.proxy("0001", data -> StandInServer.proxyOk(null)); // code 000 with no payLoad
        // Calls the same no-argument loader that the screen's refresh uses, so the already-shown
        // rows face an empty reply.
        refresh(list, "initPageData");
        StandIn.idleUntil(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        // An empty reply clears the rows that were shown instead of leaving the old ones in place.
        assertEquals(0, list.getCount());
    }

    /** Each screen, given an error page in place of its reply, says so instead of crashing. */
    @Test
    public void anUnreadableReplyIsReported() throws Exception {
        logIn(ZHANG_LI);
        // Every reply the five screens ask for fails, so each screen has to handle an unreadable
        // reply.
        for (String no : new String[] {"0001", "0003", "0004", "0201", "0203"}) {
            server.proxy(no, data -> { throw new Exception("down"); });
        }
        toldOnOpening(FamilyDoctorActivity.class, new Intent());
        // The service screens need their case or item id extra to make a request at all.
        toldOnOpening(FamilyServiceActivity.class, new Intent().putExtra("caseId", "C2024002"));
        toldOnOpening(FamilyServiceDetailActivity.class, new Intent().putExtra("itemId", "P003"));
        toldOnOpening(PreventivePregnantActivity.class, new Intent());
        toldOnOpening(PreventiveChildrenActivity.class, new Intent());
    }

    private static void toldOnOpening(Class<? extends Activity> cls, Intent intent) throws Exception {
        // Taking the toast count first means a toast left by the previous screen cannot satisfy
        // the wait.
        int shown = ShadowToast.shownToastCount();
        Robolectric.buildActivity(cls, intent).setup();
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("后台数据解析异常", ShadowToast.getTextOfLatestToast());
    }

    /** 张丽's file, from the home page's tile. */
    private LinearLayout preventiveBlocks(int tile, Class<? extends Activity> cls, int list, int count) throws Exception {
        logIn(ZHANG_LI);
        // The preventive screen is reached from its home tile, and the chosen block then opens the
        // file screen.
        PreventiveActivity preventive = fromHomeTile(R.id.prevent_care, PreventiveActivity.class);
        preventive.findViewById(tile).performClick();
        LinearLayout blocks = (LinearLayout) next(preventive, cls).findViewById(list);
        // Blocks are added after the reply, so the wait is on the exact expected count.
        StandIn.idleUntil(() -> blocks.getChildCount() == count);
        return blocks;
    }

    /** The refresh rebuilds the blocks from the new reply, not adding them again. */
    private void refreshWithOneLess(Activity screen, LinearLayout blocks, String file, String list) throws Exception {
        // Drops the first entry of the named array from the server's copy of the file, so the next
        // reply is one entry shorter.
        server.section("family").getAsJsonObject("630102198806120020").getAsJsonObject(file).getAsJsonArray(list).remove(0);
        // The expected count is taken before the refresh; if the refresh appended blocks instead
        // of rebuilding them, the count would grow and the wait would never end.
        int count = blocks.getChildCount() - 1;
        screen.findViewById(R.id.title_confirm).performClick();
        StandIn.idleUntil(() -> blocks.getChildCount() == count);
    }

    @Test
    public void pregnantFileWithOneBlockPerVisit() throws Exception {
        LinearLayout visits = preventiveBlocks(R.id.layout_pregnant, PreventivePregnantActivity.class, R.id.list_pregnant, 3);
        // Index 2 is the last of the three visit blocks.
        View visit = visits.getChildAt(2);
        assertEquals("2024-12-22", text(visit, R.id.text_topic));
        assertEquals("33周", text(visit, R.id.pregnant_week_text));
        // Tapping a block's title shows its hidden content.
        visit.findViewById(R.id.topic_layout).performClick();
        assertEquals(View.VISIBLE, visit.findViewById(R.id.topic_content).getVisibility());
        refreshWithOneLess((Activity) visits.getContext(), visits, "pregnant", "tjdate");
    }

    @Test
    public void childFileWithOneBlockPerVaccination() throws Exception {
        LinearLayout shots = preventiveBlocks(R.id.layout_children, PreventiveChildrenActivity.class, R.id.list_children, 3);
        assertEquals("卡介苗", text(shots.getChildAt(1), R.id.child_vaccinateNames_text));
        refreshWithOneLess((Activity) shots.getContext(), shots, "child", "yjzDatas");
    }

    @Test
    public void aUserWithoutAFileIsToldSo() throws Exception {
        logIn(ZHANG_MING);
        // The first user has no pregnancy file, so the screen reports that and hides the whole
        // preventive layout.
        PreventiveActivity preventive = fromHomeTile(R.id.prevent_care, PreventiveActivity.class);
        preventive.findViewById(R.id.layout_pregnant).performClick();
        PreventivePregnantActivity pregnant = next(preventive, PreventivePregnantActivity.class);
        StandIn.idleUntil(() -> "未查询到孕产妇档案".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, pregnant.findViewById(R.id.preventiveLayout).getVisibility());
    }

    @Test
    public void anEmptyReplyClearsTheShownPackagesAndItems() throws Exception {
        logIn(ZHANG_MING);
        // Two rows for the packages list and four for the items, counting groups and expanded
        // children together, as ExpandableListView.getCount does.
        ExpandableListView packages = shownRows(FamilyServiceActivity.class, "caseId", "C2024002", R.id.list_service, 2);
        ExpandableListView items = shownRows(FamilyServiceDetailActivity.class, "itemId", "P003", R.id.list_package_detail, 4);
        // the contract's packages are withdrawn: both screens' refreshes get empty replies
        server.section("family").getAsJsonObject("630102199001011235").getAsJsonArray("contracts").get(0)
                .getAsJsonObject().add("packages", new JsonArray());
        refresh(packages, "initServiceData");
        refresh(items, "initPackageData");
        // Both screens must empty their lists after the withdrawn packages; a screen that kept its
        // old rows would stop the wait.
        StandIn.idleUntil(() -> packages.getCount() == 0 && items.getCount() == 0);
    }

    /** The expandable list of a screen started with its extra, once it shows count rows (groups and children). */
    private static ExpandableListView shownRows(Class<? extends Activity> cls, String extra, String value, int listId, int count)
            throws Exception {
        Activity screen = Robolectric.buildActivity(cls, new Intent().putExtra(extra, value)).setup().get();
        ExpandableListView list = (ExpandableListView) screen.findViewById(listId);
        StandIn.idleUntil(() -> list.getCount() == count);
        return list;
    }

    /** What the screen's pull-to-refresh runs. */
    private static void refresh(ExpandableListView list, String method) throws Exception {
        // getDeclaredMethod finds only methods declared on the activity's own class, including
        // private ones; setAccessible lets the test call them, and the method must take no
        // arguments.
        Method refresh = list.getContext().getClass().getDeclaredMethod(method);
        refresh.setAccessible(true);
        refresh.invoke(list.getContext());
    }
}
