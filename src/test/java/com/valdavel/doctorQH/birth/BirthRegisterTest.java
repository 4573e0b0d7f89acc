/*
 * Drives the birth-registration flow screen by screen under Robolectric against a server started
 * once per class. The flow covers the home tile and choice screen, the notice, the woman's and
 * man's forms, the children screen and submission, then the query, list and detail screens that
 * read records back. Screens are built from intents the previous screen started, or from Bundles
 * the helpers assemble, so a test can start mid-flow. Before every test the user is logged in and
 * the server's birth_registrations list is emptied, so counts and index 0 refer to this test's
 * records.
 */
package com.valdavel.doctorQH.birth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.BirthRegisterActivity;
import com.valdavel.doctorQH.activity.BirthRegisterAddChildActivity;
import com.valdavel.doctorQH.activity.BirthRegisterAgreeActivity;
import com.valdavel.doctorQH.activity.BirthRegisterChildActivity;
import com.valdavel.doctorQH.activity.BirthRegisterChoiceActivity;
import com.valdavel.doctorQH.activity.BirthRegisterDetailActivity;
import com.valdavel.doctorQH.activity.BirthRegisterListActivity;
import com.valdavel.doctorQH.activity.BirthRegisterMoreActivity;
import com.valdavel.doctorQH.activity.BirthRegisterQueryActivity;
import com.valdavel.doctorQH.activity.HomePageNewActivity;
import com.valdavel.doctorQH.standin.BirthModule;
import com.valdavel.doctorQH.standin.StandInServer;
import com.valdavel.doctorQH.util.DoctorApplication;
import com.valdavel.doctorQH.util.DoctorUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Birth registration: the woman's, the man's and the children's data, submitted and queried back. */
@RunWith(RobolectricTestRunner.class)
public class BirthRegisterTest {
    /**
     * ID number of the woman on the forms. women() puts it in the identity extra, and the query
     * and list screens search by it.
     */
    private static final String WOMAN_ID = "630102199001011227";
    /** The logged-in user, 张明, whose health card the stand-in holds with status 1. */
    private static final String ZHANG_MING = "630102199001011235";
    /**
     * Shared by every test and static helper; started before the first test and stopped after the
     * last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logIn() {
        StandIn.logIn(server, "13800000001");
        // The records are removed from the array the server returns one by one from index 0. Later
        // size checks on the same list depend on it starting empty.
        JsonArray stored = server.list("birth_registrations");
        while (stored.size() > 0) {
            stored.remove(0);
        }
    }

    @Test
    public void homeTileAsksTheCardStatusAndOpensChoiceWithQueryAndRegister() throws Exception {
        // Removing the cached card status makes the tile ask the server again. Afterwards the map
        // must hold 1 for the logged-in user.
        DoctorApplication._HEALTH_STATUS_MAP.remove(ZHANG_MING);
        Activity home = Robolectric.buildActivity(HomePageNewActivity.class).setup().get();
        home.findViewById(R.id.birth_register).performClick();
        // The tile navigates only after the status reply, so the test polls until an activity is
        // queued.
        StandIn.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("1", DoctorApplication._HEALTH_STATUS_MAP.get(ZHANG_MING));
        Intent choice = shadowOf(home).getNextStartedActivity();
        assertEquals(BirthRegisterChoiceActivity.class.getName(), choice.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(BirthRegisterChoiceActivity.class, choice).setup().get();
        screen.findViewById(R.id.layout_query).performClick();
        assertEquals(BirthRegisterQueryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.layout_register).performClick();
        assertEquals(BirthRegisterAgreeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeShowsTheNoticeAndRefusesNextUntilTicked() {
        BirthRegisterAgreeActivity agree = Robolectric.buildActivity(BirthRegisterAgreeActivity.class).setup().get();
        assertTrue(((TextView) agree.findViewById(R.id.test_ooq)).getText().toString().contains("生育登记办理须知"));
        // Next without ticking the agree box toasts and starts nothing. After ticking, it starts
        // the woman's form and finishes itself.
        agree.onCheckNext(null);
        assertEquals("您需要阅读并同意上面的《办理须知》", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(agree).getNextStartedActivity());

        ((CheckBox) agree.findViewById(R.id.agree)).setChecked(true);
        agree.onCheckNext(null);
        assertEquals(BirthRegisterActivity.class.getName(), shadowOf(agree).getNextStartedActivity().getComponent().getClassName());
        assertTrue(agree.isFinishing());
    }

    @Test
    public void womanFormPicksFromTheServerAndCarriesOn() throws Exception {
        // womanForm fills every field through the real pickers, so reaching the next screen means
        // each picker received options from the server.
        BirthRegisterActivity woman = womanForm(WOMAN_ID);
        woman.onCheckNext(null);

        Intent next = shadowOf(woman).getNextStartedActivity();
        assertEquals(BirthRegisterMoreActivity.class.getName(), next.getComponent().getClassName());
        // Free-text fields travel through DoctorUtil.convert, so the expected name is converted
        // the same way. Picked fields arrive as codes rather than their display text.
        Bundle w = next.getBundleExtra("women");
        assertEquals(DoctorUtil.convert("李梅"), w.getString("name"));
        assertEquals(Arrays.asList("04", "21", "2015-05-20", "1", "2", "1990-01-01"), Arrays.asList(w.getString("nation"),
                w.getString("marital"), w.getString("first"), w.getString("pregnant"), w.getString("registration"), w.getString("w_birth")));
        // Each address carries a code and a converted text. The native address is picked down to
        // the group, the current one only down to the district.
        assertEquals("63010200100101", w.getString("nativeAddress"));
        assertEquals(DoctorUtil.convert("青海省西宁市城东区东关大街街道东关社区一组"), w.getString("nativeAddressText"));
        assertEquals("630103000000", w.getString("nowAddress"));

        // A result with code 111 delivered from the man's form makes the woman's form finish as
        // well.
        shadowOf(woman).receiveResult(next, 111, null);
        assertTrue(woman.isFinishing());
    }

    @Test
    public void womanFormCarriesOnWithAHongKongIdAndDropsCancelledDates() throws Exception {
        // This ID contains no birth date, so w_birth comes back empty. With WOMAN_ID it is derived
        // from the number: 630102199001011227 gives 1990-01-01.
        BirthRegisterActivity woman = womanForm("A123456(3)");
        date(woman, R.id.more_marital_text, 2018, 0, 1);
        // Cancelling a date picker must clear a date set earlier. The remarriage date of
        // 2018-01-01 returns as an empty more, and the cleared first-marriage date blocks the next
        // step.
        cancelDate(woman, R.id.more_marital_text);
        cancelDate(woman, R.id.first_marital_text);
        woman.onCheckNext(null);
        assertEquals("初婚日期不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(woman).getNextStartedActivity());

        // DatePicker months are zero-based, so 2015, 4, 20 gives 2015-05-20.
        date(woman, R.id.first_marital_text, 2015, 4, 20);
        woman.onCheckNext(null);
        Intent next = shadowOf(woman).getNextStartedActivity();
        assertEquals(BirthRegisterMoreActivity.class.getName(), next.getComponent().getClassName());
        Bundle w = next.getBundleExtra("women");
        assertEquals(Arrays.asList("A123456(3)", "2015-05-20", "", ""),
                Arrays.asList(w.getString("identity"), w.getString("first"), w.getString("more"), w.getString("w_birth")));
    }

    @Test
    public void womanFormRefusesABadIdAndAnUnmarriedWoman() throws Exception {
        BirthRegisterActivity woman = Robolectric.buildActivity(BirthRegisterActivity.class).setup().get();
        type(woman, R.id.name_text, "李梅");
        type(woman, R.id.telephone_text, "13800000001");
        pick(woman, R.id.nation_text, "汉族");
        // Differs from WOMAN_ID only in its final check character, so the ID check refuses it.
        type(woman, R.id.identity_text, "630102199001011228");
        woman.onCheckNext(null);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        type(woman, R.id.identity_text, WOMAN_ID);
        // With a valid ID, choosing 未婚 is refused with its own toast. Neither refusal starts the
        // next screen.
        pick(woman, R.id.marital_text, "未婚");
        woman.onCheckNext(null);
        assertEquals("未婚女性不能进行生育登记", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(woman).getNextStartedActivity());
    }

    @Test
    public void manFormChecksTheFirstMarriageDatesAndCarriesBothOn() throws Exception {
        // The man's form is started from a women() Bundle, skipping the woman's screen.
        // Registration 2 is the code the woman's form produced for 二孩生育登记单.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BirthRegisterMoreActivity.class).putExtra("women", women("2"));
        BirthRegisterMoreActivity man = Robolectric.buildActivity(BirthRegisterMoreActivity.class, in).setup().get();
        type(man, R.id.name_text, "王强");
        pick(man, R.id.marital_text, "初婚");
        // 2016-01-01 does not match the woman's first-marriage date of 2015-05-20 in the Bundle,
        // so the form refuses it.
        date(man, R.id.first_marital_text, 2016, 0, 1);
        man.onCheckNext(null);
        assertEquals("男女双方的初婚日期不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(man).getNextStartedActivity());

        date(man, R.id.first_marital_text, 2015, 4, 20);
        // Setting and then cancelling the remarriage date must leave more empty in the man's
        // Bundle.
        date(man, R.id.more_marital_text, 2018, 0, 1);
        cancelDate(man, R.id.more_marital_text);
        man.onCheckNext(null);
        Intent next = shadowOf(man).getNextStartedActivity();
        assertEquals(BirthRegisterChildActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DoctorUtil.convert("王强"), next.getBundleExtra("man").getString("name"));
        assertEquals("21", next.getBundleExtra("man").getString("marital"));
        assertEquals("", next.getBundleExtra("man").getString("more"));
        assertEquals(WOMAN_ID, next.getBundleExtra("women").getString("identity"));

        // the submitted chain closes back through this screen with result 111
        shadowOf(man).receiveResult(next, 111, null);
        assertEquals(111, shadowOf(man).getResultCode());
        assertTrue(man.isFinishing());
    }

    @Test
    public void childrenAreAddedAndSubmittedWithTheRegistration() throws Exception {
        // Registration 2 allows a single child, so after one add the add button only toasts and
        // starts nothing.
        BirthRegisterChildActivity children = childScreen("2");
        addChild(children, "小明", "男性");
        children.findViewById(R.id.onclick_add).performClick();
        assertEquals("二孩生育登记只能添加一个子女信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(children).getNextStartedActivity());

        submit(children);
        // Index 0 is this test's record because the list was emptied before the test. The stored
        // fields come back as plain text, not converted.
        JsonObject stored = server.list("birth_registrations").get(0).getAsJsonObject();
        assertEquals("李梅", stored.get("womanname").getAsString());
        assertEquals("西宁市第一中学", stored.get("womenworkunit").getAsString());
        JsonObject child = stored.getAsJsonArray("childEntityList").get(0).getAsJsonObject();
        assertEquals("小明", child.get("name").getAsString());
        assertEquals("男性", child.get("sexname").getAsString());
        assertEquals(111, shadowOf(children).getResultCode());
        // After a successful submit, the children map DoctorUtil keeps for this activity must be
        // empty.
        assertTrue(DoctorUtil.getChildHashMap(children).isEmpty());
    }

    @Test
    public void childLimitsFollowTheRegistrationTypeAndDeleteAsksFirst() throws Exception {
        // Registration 1 allows no children and 5 allows two. Each refusal is a toast with no add
        // screen started.
        BirthRegisterChildActivity first = childScreen("1");
        first.findViewById(R.id.onclick_add).performClick();
        assertEquals("一孩生育登记不能添加子女信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(first).getNextStartedActivity());

        BirthRegisterChildActivity third = childScreen("5");
        addChild(third, "大女", "女性");
        addChild(third, "二女", "女性");
        third.findViewById(R.id.onclick_add).performClick();
        assertEquals("牧区三孩生育登记只能添加两个子女信息", ShadowToast.getTextOfLatestToast());

        LinearLayout rows = third.findViewById(R.id.buttonLayout);
        // Deleting asks through a SweetAlert dialog. Only after its confirm button is pressed does
        // the first row go, leaving 二女 first and the map at one entry.
        rows.getChildAt(0).findViewById(R.id.child_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(1, DoctorUtil.getChildHashMap(third).size());
        assertEquals("二女", ((TextView) rows.getChildAt(0).findViewById(R.id.child_name)).getText().toString());
    }

    @Test
    public void aSubmitAnsweredWithAnErrorPageKeepsTheScreenAndItsChildren() throws Exception {
        BirthRegisterChildActivity children = childScreen("2");
        addChild(children, "小明", "男性");
        // Makes the proxied 0102 call throw for this test, so the submit gets an error reply.
        // BirthModule is registered again in finally.
        server.proxy("0102", data -> {
            throw new Exception("down");
        });
        try {
            children.onCheckSubmit(null);
            // The progress dialog closing marks the failed reply as handled. The record count, the
            // open screen and the kept child then show nothing was lost.
            StandIn.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            new BirthModule().register(server);
        }
        assertEquals(0, server.list("birth_registrations").size());
        assertFalse(children.isFinishing());
        assertEquals(1, DoctorUtil.getChildHashMap(children).size());
    }

    @Test
    public void queryListsWhatWasSubmittedAndTheDetailTranslatesIt() throws Exception {
        BirthRegisterChildActivity children = childScreen("2");
        addChild(children, "小明", "男性");
        submit(children);

        BirthRegisterQueryActivity query = Robolectric.buildActivity(BirthRegisterQueryActivity.class).setup().get();
        // With the ID field blank, the query toasts and searches for the logged-in user's number.
        // Once a number is typed, that number is passed instead.
        query.findViewById(R.id.submit_query).performClick();
        assertEquals("默认查询当前用户的信息", ShadowToast.getTextOfLatestToast());
        assertEquals(ZHANG_MING, shadowOf(query).getNextStartedActivity().getStringExtra("identityNo"));
        type(query, R.id.query_identity, WOMAN_ID);
        query.findViewById(R.id.submit_query).performClick();
        Intent listIntent = shadowOf(query).getNextStartedActivity();
        assertEquals(WOMAN_ID, listIntent.getStringExtra("identityNo"));

        BirthRegisterListActivity list = Robolectric.buildActivity(BirthRegisterListActivity.class, listIntent).setup().get();
        final ListView rows = list.findViewById(R.id.list_birth);
        // The list fills asynchronously. The wait also requires the registration type to be
        // translated to its display text, not left as the stored code.
        StandIn.idleUntil(() -> rows.getCount() == 1 && "二孩生育登记单".equals(((com.valdavel.doctorQH.model.BirthRegister) rows.getItemAtPosition(0)).getRegistrationtype()));
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("李梅", ((TextView) row.findViewById(R.id.birth_name)).getText().toString());
        assertEquals("未完成", ((TextView) row.findViewById(R.id.birth_status)).getText().toString());
        rows.performItemClick(row, 0, 0);

        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        BirthRegisterDetailActivity detail = Robolectric.buildActivity(BirthRegisterDetailActivity.class, detailIntent).setup().get();
        final LinearLayout kids = detail.findViewById(R.id.childrenLayout);
        // The detail screen loads code lists separately. The wait covers the translated pregnant
        // and marital fields and a health line that no longer reads 健康状况：1.
        StandIn.idleUntil(() -> kids.getChildCount() == 1 && "已怀孕".equals(text(detail, R.id.birth_women_pregnant_text))
                && "初婚".equals(text(detail, R.id.birth_women_marital_text))
                && !"健康状况：1".equals(((TextView) kids.getChildAt(0).findViewById(R.id.child_heath)).getText().toString()));
        assertEquals("李梅", text(detail, R.id.birth_women_name_text));
        assertEquals("藏族", text(detail, R.id.birth_women_nation_text));
        assertEquals("青海省西宁市城东区东关大街街道东关社区一组", text(detail, R.id.birth_women_native_text));
        assertEquals("王强", text(detail, R.id.birth_man_name_text));
        assertEquals("性别：男性", ((TextView) kids.getChildAt(0).findViewById(R.id.child_sex)).getText().toString());
        assertEquals("健康状况：健康或良好", ((TextView) kids.getChildAt(0).findViewById(R.id.child_heath)).getText().toString());
    }

    @Test
    public void anEmptyReplyEmptiesTheShownList() throws Exception {
        // Registration 1 takes no children, so the record is submitted directly from the children
        // screen.
        submit(childScreen("1"));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BirthRegisterListActivity.class).putExtra("identityNo", WOMAN_ID);
        BirthRegisterListActivity list = Robolectric.buildActivity(BirthRegisterListActivity.class, in).setup().get();
        final ListView rows = list.findViewById(R.id.list_birth);
        StandIn.idleUntil(() -> rows.getCount() == 1);

        // Removing the only stored record before refreshing makes the list reply empty, which must
        // clear the rows and toast 数据为空.
        server.list("birth_registrations").remove(0);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_birth);
        // SwipeRefreshLayout keeps its listener in the private mListener field. Calling its
        // onRefresh through reflection triggers the reload without simulating a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StandIn.idleUntil(() -> "数据为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows.getCount());
    }

    @Test
    public void theDetailShowsTheRecordWhenItsCodeListsFail() throws Exception {
        BirthRegisterChildActivity children = childScreen("2");
        addChild(children, "小明", "男性");
        submit(children);
        Intent detailIntent = detailIntent();
        // Removing these two code lists from the server's shared birth dictionaries makes the
        // detail's lookups fail. They are put back in finally.
        JsonObject dictionaries = server.section("birth").getAsJsonObject("dictionaries");
        JsonElement marital = dictionaries.remove("marital_status");
        JsonElement pregnant = dictionaries.remove("current_gestate_status");
        try {
            BirthRegisterDetailActivity detail = Robolectric.buildActivity(BirthRegisterDetailActivity.class, detailIntent).setup().get();
            final LinearLayout kids = detail.findViewById(R.id.childrenLayout);
            StandIn.idleUntil(() -> kids.getChildCount() == 1);
            assertEquals("李梅", text(detail, R.id.birth_women_name_text));
            assertEquals("藏族", text(detail, R.id.birth_women_nation_text));
            assertEquals("王强", text(detail, R.id.birth_man_name_text));
        } finally {
            dictionaries.add("marital_status", marital);
            dictionaries.add("current_gestate_status", pregnant);
        }
    }

    @Test
    public void theDetailShowsAChildWithoutAHealthCode() throws Exception {
        BirthRegisterChildActivity children = childScreen("5");
        addChild(children, "大女", "女性");
        addChild(children, "二女", "女性");
        submit(children);
        // Drops the first child's health entry from the stored record. The detail must show 未知 for
        // that child while the second child's code still translates.
        server.list("birth_registrations").get(0).getAsJsonObject().getAsJsonArray("childEntityList")
                .get(0).getAsJsonObject().remove("health");

        BirthRegisterDetailActivity detail = Robolectric.buildActivity(BirthRegisterDetailActivity.class, detailIntent()).setup().get();
        final LinearLayout kids = detail.findViewById(R.id.childrenLayout);
        StandIn.idleUntil(() -> kids.getChildCount() == 2
                && "健康状况：健康或良好".equals(((TextView) kids.getChildAt(1).findViewById(R.id.child_heath)).getText().toString()));
        assertEquals("大女", ((TextView) kids.getChildAt(0).findViewById(R.id.child_name)).getText().toString());
        assertEquals("健康状况：未知", ((TextView) kids.getChildAt(0).findViewById(R.id.child_heath)).getText().toString());
    }

    // ---- helpers ----

    private static Bundle women(String registration) {
        // Builds the woman's Bundle in the form the man's and children screens read. Free-text
        // values go through DoctorUtil.convert, picked values are codes, and only the registration
        // type varies between tests.
        Bundle b = new Bundle();
        String[][] values = {{"name", DoctorUtil.convert("李梅")}, {"nation", "04"}, {"telephone", "13800000001"},
                {"identity", WOMAN_ID}, {"marital", "21"}, {"first", "2015-05-20"}, {"more", ""},
                {"workspace", DoctorUtil.convert("西宁市第一中学")}, {"nativeAddress", "63010200100101"},
                {"nativeAddressText", DoctorUtil.convert("青海省西宁市城东区东关大街街道东关社区一组")},
                {"nowAddress", "630103000000"}, {"nowAddressText", DoctorUtil.convert("青海省西宁市城中区")},
                {"pregnant", "1"}, {"registration", registration}, {"w_birth", "1990-01-01"}, {"remark", ""}};
        for (String[] v : values) {
            b.putString(v[0], v[1]);
        }
        return b;
    }

    /** The woman's form filled in with this ID number, ready for 下一步. */
    private static BirthRegisterActivity womanForm(String id) throws Exception {
        BirthRegisterActivity woman = Robolectric.buildActivity(BirthRegisterActivity.class).setup().get();
        type(woman, R.id.name_text, "李梅");
        type(woman, R.id.telephone_text, "13800000001");
        type(woman, R.id.identity_text, id);
        pick(woman, R.id.nation_text, "藏族");
        pick(woman, R.id.marital_text, "初婚");
        date(woman, R.id.first_marital_text, 2015, 4, 20);
        type(woman, R.id.work_text, "西宁市第一中学");
        // Address fields are picked in the listed order, each found by its resource name through
        // getIdentifier.
        for (String[] step : new String[][]{{"province_text", "青海省"}, {"downtown_text", "西宁市"}, {"district_text", "城东区"},
                {"township_text", "东关大街街道"}, {"community_text", "东关社区"}, {"group_text", "一组"},
                {"now_province_text", "青海省"}, {"now_downtown_text", "西宁市"}, {"now_district_text", "城中区"}}) {
            pick(woman, woman.getResources().getIdentifier(step[0], "id", woman.getPackageName()), step[1]);
        }
        pick(woman, R.id.pregnant_text, "已怀孕");
        pick(woman, R.id.registration_text, "二孩生育登记单");
        return woman;
    }

    /** Opens the list for the woman's ID number and taps its first row: the detail screen's intent. */
    private static Intent detailIntent() throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BirthRegisterListActivity.class).putExtra("identityNo", WOMAN_ID);
        BirthRegisterListActivity list = Robolectric.buildActivity(BirthRegisterListActivity.class, in).setup().get();
        final ListView rows = list.findViewById(R.id.list_birth);
        // The wait also needs the registration type to end in 登记单, so the row shows its translated
        // text before it is tapped.
        StandIn.idleUntil(() -> rows.getCount() == 1 && ((com.valdavel.doctorQH.model.BirthRegister) rows.getItemAtPosition(0)).getRegistrationtype().endsWith("登记单"));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    private static BirthRegisterChildActivity childScreen(String registration) {
        // The man's Bundle holds only name, marital and first date. That is all these tests need
        // for the children screen to create, add and submit.
        Bundle man = new Bundle();
        man.putString("name", DoctorUtil.convert("王强"));
        man.putString("marital", "21");
        man.putString("first", "2015-05-20");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BirthRegisterChildActivity.class)
                .putExtra("women", women(registration)).putExtra("man", man);
        return Robolectric.buildActivity(BirthRegisterChildActivity.class, in).setup().get();
    }

    /** Adds a child through the add screen and hands its result back to the children screen. */
    private static void addChild(BirthRegisterChildActivity children, String name, String sex) throws Exception {
        children.findViewById(R.id.onclick_add).performClick();
        Intent addIntent = shadowOf(children).getNextStartedActivity();
        BirthRegisterAddChildActivity add = Robolectric.buildActivity(BirthRegisterAddChildActivity.class, addIntent).setup().get();
        type(add, R.id.name_text, name);
        pick(add, R.id.sex_text, sex);
        pick(add, R.id.healthy_text, "健康或良好");
        add.onCheckSave(null);
        assertTrue(add.isFinishing());
        // Hands the add screen's result code and data back by hand, because each activity here is
        // built separately.
        shadowOf(children).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    private static void submit(BirthRegisterChildActivity children) throws Exception {
        // Counts records before submitting. The wait then needs one more record and a
        // SweetAlertDialog of success type, and confirming that dialog must finish the screen.
        int before = server.list("birth_registrations").size();
        children.onCheckSubmit(null);
        StandIn.idleUntil(() -> server.list("birth_registrations").size() > before
                && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(children.isFinishing());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a field, waits for the picker the server's reply fills, turns its wheel to the option and taps 完成. */
    private static void pick(Activity a, int id, String option) throws Exception {
        // The dialog shown before the tap is remembered, so the wait accepts only a new, showing
        // dialog with a tv_finish button, which is the picker once the server has filled it.
        final Dialog old = ShadowDialog.getLatestDialog();
        a.findViewById(id).performClick();
        StandIn.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != old && d != null && d.isShowing() && d.findViewById(R.id.tv_finish) != null;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class);
        // The option's position among the displayed values becomes the wheel value. For example,
        // an option third in the list sets the wheel to 2.
        int index = Arrays.asList(wheel.getDisplayedValues()).indexOf(option);
        assertTrue(option + " offered", index >= 0);
        wheel.setValue(index);
        picker.findViewById(R.id.tv_finish).performClick();
        // The field must then show the chosen text, proving tv_finish wrote it back.
        assertEquals(option, text(a, id));
    }

    /** Taps a date field and confirms the date picker at the given date. */
    private static void date(Activity a, int id, int year, int month, int day) {
        a.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((com.valdavel.doctorQH.view.DatePickerDialog) dialog).getDatePicker().updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work queued by the click run before the caller reads the
        // field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a date field and cancels the date picker. */
    private static void cancelDate(Activity a, int id) {
        a.findViewById(id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth first, testing the view itself before its children, and returns
     * the first view of the given type or null if none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
