/*
 * Robolectric tests drive the newborn list reached from the health card screen, and the newborn
 * register form, against a StandIn server that is started and logged in before each test and
 * stopped after it. openList walks from the card screen to the newborn list and waits for a given
 * row count. bound() reads the server's healthfamily links to find which newborns now hold an
 * active bound card, and successes() collects the texts of the success dialogs. Each test clicks
 * bind, edit or register, then waits with StandIn.idleUntil until the server data or the dialogs
 * reach the expected state. addNewborns changes the server's healthcard section, so it has to run
 * before openList loads the list.
 */
package com.valdavel.doctorQH.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.HealthCardActivity;
import com.valdavel.doctorQH.activity.HealthNeonateActivity;
import com.valdavel.doctorQH.activity.HealthRegisterNeonateActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.valdavel.doctorQH.health.HealthCardTest.ZHANG_LI;
import static com.valdavel.doctorQH.health.HealthCardTest.card;
import static com.valdavel.doctorQH.health.HealthCardTest.next;
import static com.valdavel.doctorQH.health.HealthCardTest.row;
import static com.valdavel.doctorQH.health.HealthCardTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Newborns of a card holder: listed, bound with their QR codes, edited and registered. */
@RunWith(RobolectricTestRunner.class)
public class NeonateTest {
    /**
     * ID numbers of the two newborns the default data lists for the logged-in holder; the bind-all
     * test expects exactly these two to end up bound.
     */
    private static final String BAO = "630102202405010014";
    private static final String BEI = "63010220250210002X";
    /**
     * Replaced in start() before every test, so data changed by one test (addNewborns, soap
     * overrides, new bindings) never reaches the next.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // A fresh server per test gives each test the same default family, with one member already
        // bound.
        server = StandIn.start();
        StandIn.logIn(server, "13900971001");  // 张丽
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The newborn list as the card screen opens it (card in use, family cards loaded). */
    private HealthNeonateActivity openList(int rows) throws Exception {
        // setup() runs the full create/start/resume cycle, so the card screen starts loading the
        // family cards at once.
        HealthCardActivity cardScreen = Robolectric.buildActivity(HealthCardActivity.class).setup().get();
        final ListView cards = (ListView) cardScreen.findViewById(R.id.list_view);
        // The request button is pressed only after both family cards are shown, matching the state
        // the docstring names as "family cards loaded".
        StandIn.idleUntil(() -> cards.getAdapter().getCount() == 2);
        cardScreen.findViewById(R.id.btn_request).performClick();
        // The newborn screen is the activity the card screen started; from here on only it is
        // driven.
        HealthNeonateActivity activity = next(cardScreen, HealthNeonateActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.list_neonate);
        // Waits for exactly the expected count, so callers that added newborns pass 5 and the
        // others pass 2.
        StandIn.idleUntil(() -> list.getAdapter().getCount() == rows);
        row(list, 0);
        return activity;
    }

    /**
     * Builds the set from scratch on each call, so the polling lambdas always see the server's
     * current state. A link counts only when the holder owns it and the linked card's
     * ehc_card_status is "1"; linking without an active card is not enough. Being a set, duplicate
     * links for one child count once.
     */
    private Set<String> bound() {
        Set<String> ids = new HashSet<>();
        for (JsonElement e : server.list("healthfamily")) {
            JsonObject link = e.getAsJsonObject();
            if (link.get("owner").getAsString().equals(ZHANG_LI) && "1".equals(card(server, link.get("id_number").getAsString())
                    .get("ehc_card_status").getAsString())) {
                ids.add(link.get("id_number").getAsString());
            }
        }
        // Removing the member bound in the default data leaves only bindings the test itself made,
        // e.g. {BAO, BEI} after binding both listed newborns.
        ids.remove("630102198603040012");  // 李强, bound in the data
        return ids;
    }

    @Test
    public void bindChecked_registersBindsAndIssuesQRCodes() throws Exception {
        // Both default rows start checked (the scroll test asserts this), so one click on
        // extra_text binds both newborns.
        HealthNeonateActivity activity = openList(2);
        activity.findViewById(R.id.extra_text).performClick();  // 绑定
        Thread.sleep(1000);  // both registrations answer before the main looper runs: each QR reply names its own child
        // Waits for both bindings and both success dialogs, so the test does not depend on which
        // reply arrives first.
        StandIn.idleUntil(() -> bound().size() == 2 && successes().size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(BAO, BEI)), bound());
        // The two children carry different relation codes ("2" and "3"); if both bindings took one
        // newborn's data, one of these two checks would fail.
        assertEquals("2", relation(BAO));  // 儿子: each binding keeps its own newborn's relation
        assertEquals("3", relation(BEI));  // 女儿
        // Compared as sets, since the two success dialogs may be shown in either order.
        assertEquals(new HashSet<>(Arrays.asList("李小宝，二维码申请成功", "李小贝，二维码申请成功")), new HashSet<>(successes()));
    }

    /**
     * Returns the relation of the first link from the holder to that ID, or null when there is
     * none, which makes assertEquals fail with the expected code shown.
     */
    private String relation(String id) {
        for (JsonElement e : server.list("healthfamily")) {
            JsonObject link = e.getAsJsonObject();
            if (link.get("owner").getAsString().equals(ZHANG_LI) && link.get("id_number").getAsString().equals(id)) {
                return link.get("relation").getAsString();
            }
        }
        return null;
    }

    /**
     * Scans every dialog shown during the test, not just the latest, so two success dialogs shown
     * back to back are both counted.
     */
    private List<String> successes() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && "操作成功!".equals(((SweetAlertDialog) d).getTitleText())) {
                texts.add(((SweetAlertDialog) d).getContentText());
            }
        }
        return texts;
    }

    /** Three more newborns for the list, copies of the first with their own numbers; the last one is returned. */
    private JsonObject addNewborns() {
        // Edits the server's data in place, so the change shows up only in lists loaded after this
        // call.
        JsonArray newborns = server.section("healthcard").getAsJsonArray("newborns");
        JsonObject born = null;
        for (String id : new String[]{"630102202303010056", "63010220230302006X", "630102202303030073"}) {
            // deepCopy keeps each new record separate from the first newborn, so setting the ID or
            // name, or removing a field from the returned record, leaves the others unchanged.
            born = newborns.get(0).getAsJsonObject().deepCopy();
            born.addProperty("id_number", id);
            // The name ends with the last four characters of the ID, e.g. "630102202303030073"
            // gives a name ending in "0073".
            born.addProperty("name", "李" + id.substring(14));
            newborns.add(born);
        }
        return born;
    }

    @Test
    public void bind_takesTheCheckedRowsByListPosition() throws Exception {
        addNewborns();
        HealthNeonateActivity activity = openList(5);
        ListView list = (ListView) activity.findViewById(R.id.list_neonate);
        // Jumps to the last row (position 4) and fetches it so that the row is laid out.
        list.setSelection(4);
        row(list, 4);
        // Proves that the list really scrolled; with the first row still on screen, the test would
        // not cover reused row views.
        assertTrue(list.getFirstVisiblePosition() > 0);
        final Set<String> visible = new HashSet<>();
        // Every row on screen must still show as checked after scrolling, and its ID, taken from
        // the adapter item at that position, goes into the expected set.
        for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
            assertTrue(((CheckBox) row(list, i).findViewById(R.id.cb_neonate)).isChecked());
            visible.add(((ArrayMap<?, ?>) list.getItemAtPosition(i)).get("id_number").toString());
        }
        activity.findViewById(R.id.extra_text).performClick();
        StandIn.idleUntil(() -> bound().size() == visible.size());
        // The IDs bound by the server must be exactly those gathered from the rows on screen after
        // scrolling.
        assertEquals(visible, bound());
    }

    @Test
    public void scrolledRow_ofANewbornWithNoNation_showsNone() throws Exception {
        // The returned record is the last newborn (list position 4); with its nation field
        // removed, its row must not show a nation.
        addNewborns().remove("nation");
        HealthNeonateActivity activity = openList(5);
        ListView list = (ListView) activity.findViewById(R.id.list_neonate);
        // The first row shows the nation of the first newborn, so its view holds text that a
        // reused view could carry over.
        assertEquals("汉族", ((TextView) row(list, 0).findViewById(R.id.neonate_nation)).getText().toString());
        // Scrolls half a screen per step until position 4 is on screen. Fetching row 0 after each
        // step lets the rows that left the top be reused for the rows coming in below.
        while (list.getLastVisiblePosition() < 4) {  // scrolled as a finger does: rows leaving the top are reused below
            list.scrollListBy(list.getHeight() / 2);
            row(list, 0);
        }
        // An empty text proves that the row cleared the nation left over from the reused view
        // instead of keeping it.
        assertEquals("", ((TextView) row(list, 4).findViewById(R.id.neonate_nation)).getText().toString());
    }

    /** The list as the reply lays it out, with white space between the records. */
    @Test
    public void list_fromAnIndentedReply_showsEachNewbornOnce() throws Exception {
        // The reply puts newlines and indentation between elements, so any whitespace read as an
        // extra record would add a row.
        StringBuilder reply = new StringBuilder("<root>\n  <result>success</result>\n  <desc>查询成功</desc>\n  <personinfos>\n");
        for (String id : new String[]{BAO, BEI}) {
            // Each name ends with the last four characters of the ID, e.g. BAO gives "李0014",
            // which is checked below.
            reply.append("    <personinfo><name>李").append(id.substring(14)).append("</name><sex>1</sex><nation>01</nation>")
                    .append("<id_type>N1</id_type><id_number>").append(id).append("</id_number><relation>2</relation></personinfo>\n");
        }
        // Every invoke call from now on gets this reply, in place of the server's default newborn
        // data.
        server.soap("invoke", (header, content) -> reply + "  </personinfos>\n</root>");
        // Opens the list directly with the holder's fields and an empty family list, without going
        // through the card screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthNeonateActivity.class).putExtra("name", "张丽")
                .putExtra("id_type", "01").putExtra("id_number", ZHANG_LI).putStringArrayListExtra("family", new ArrayList<String>());
        HealthNeonateActivity activity = Robolectric.buildActivity(HealthNeonateActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_neonate);
        // Waits for any rows rather than exactly two, so an extra row parsed from whitespace fails
        // the count check below instead of timing out.
        StandIn.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("李0014", ((TextView) row(list, 0).findViewById(R.id.neonate_name)).getText().toString());
    }

    @Test
    public void editOne_registersAndBindsIt_thenTheListDropsIt() throws Exception {
        // Unchecking row 1 leaves only BAO checked; the editor button is shown for this single
        // choice.
        HealthNeonateActivity activity = openList(2);
        ListView list = (ListView) activity.findViewById(R.id.list_neonate);
        ((CheckBox) row(list, 1).findViewById(R.id.cb_neonate)).setChecked(false);
        View edit = activity.findViewById(R.id.editor_text);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        // The editor intent is the one that will carry the result back to the list below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("editor", intent.getStringExtra("pattern"));
        HealthRegisterNeonateActivity form = Robolectric.buildActivity(HealthRegisterNeonateActivity.class, intent).setup().get();
        // The form comes filled with BAO's name, sex and relation from the list entry.
        assertEquals("李小宝", ((TextView) form.findViewById(R.id.user_name)).getText().toString());
        assertEquals("男", ((Spinner) form.findViewById(R.id.sex)).getSelectedItem().toString());
        assertEquals("儿子", ((Spinner) form.findViewById(R.id.id_relation)).getSelectedItem().toString());
        // The ID type must be picked, and the agreement checked, before the submit can go through.
        select((Spinner) form.findViewById(R.id.id_type), "头胎(N1)");
        ((CheckBox) form.findViewById(R.id.agree)).setChecked(true);
        form.findViewById(R.id.btn_submit).performClick();
        // The form finishes only after the QR code success dialog has been confirmed.
        confirmSuccess();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Only the edited newborn is bound; BEI was unchecked and stays unbound.
        assertEquals(new HashSet<>(Arrays.asList(BAO)), bound());

        // Hands the form's result back to the list, which reloads and drops the newborn just
        // bound, leaving only BEI.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(BEI, ((ArrayMap<?, ?>) list.getItemAtPosition(0)).get("id_number"));
    }

    /** The number the user corrected before submitting is the one registered and handed back. */
    @Test
    public void editOne_withACorrectedNumber_returnsTheSubmittedNumber() throws Exception {
        // Same path as the edit test, but the ID is changed in the form before submitting.
        HealthNeonateActivity activity = openList(2);
        ((CheckBox) row((ListView) activity.findViewById(R.id.list_neonate), 1).findViewById(R.id.cb_neonate)).setChecked(false);
        activity.findViewById(R.id.editor_text).performClick();
        HealthRegisterNeonateActivity form = Robolectric.buildActivity(HealthRegisterNeonateActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((TextView) form.findViewById(R.id.identity_no)).setText("630102202405010022");
        select((Spinner) form.findViewById(R.id.id_type), "头胎(N1)");
        ((CheckBox) form.findViewById(R.id.agree)).setChecked(true);
        form.findViewById(R.id.btn_submit).performClick();
        confirmSuccess();
        // The server binds the corrected number, and the form returns that same number in
        // id_success_code, not the one the list passed in.
        assertTrue(bound().contains("630102202405010022"));
        assertEquals("630102202405010022", shadowOf(form).getResultIntent().getStringExtra("id_success_code"));
    }

    /** Waits for the 操作成功 dialog of the QR code step and taps 确定. */
    private static void confirmSuccess() throws Exception {
        // Earlier dialogs, such as the registration step's, do not match; only a dialog titled
        // 操作成功! ends the wait.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "操作成功!".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        // The button ID comes from the dialog library's own R class, not the app's.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    public void registerNew_checksTheNumber_thenRegistersBindsAndIssuesItsQRCode() throws Exception {
        HealthNeonateActivity activity = openList(2);
        ((ViewGroup) activity.findViewById(R.id.swipe_neonate).getParent()).getChildAt(1).performClick();  // 新生儿申请办卡
        // Opening the form closes the newborn list.
        assertTrue(activity.isFinishing());
        HealthRegisterNeonateActivity form = next(activity, HealthRegisterNeonateActivity.class);
        ((TextView) form.findViewById(R.id.user_name)).setText("李小满");
        select((Spinner) form.findViewById(R.id.id_type), "二胎(N2)");
        ((TextView) form.findViewById(R.id.identity_no)).setText("630102202506010031");
        select((Spinner) form.findViewById(R.id.sex), "女");
        select((Spinner) form.findViewById(R.id.nation), "汉族");
        select((Spinner) form.findViewById(R.id.id_relation), "女儿");
        ((TextView) form.findViewById(R.id.birthday)).setText("20250601");
        ((TextView) form.findViewById(R.id.phone)).setText("13900971001");
        ((TextView) form.findViewById(R.id.address)).setText("青海省西宁市城东区东关大街1号");
        ((CheckBox) form.findViewById(R.id.agree)).setChecked(true);
        // The first number fails the form's ID check, so nothing is sent; the error shows on the
        // field.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的身份证号码", ((TextView) form.findViewById(R.id.identity_no)).getError().toString());

        ((TextView) form.findViewById(R.id.identity_no)).setText("63010220250601003X");
        form.findViewById(R.id.btn_submit).performClick();
        StandIn.idleUntil(() -> bound().contains("63010220250601003X"));
        assertEquals("李小满", card(server, "63010220250601003X").get("name").getAsString());
        // The birthday typed as 20250601 is stored as "2025-06-01".
        assertEquals("2025-06-01", card(server, "63010220250601003X").get("birthday").getAsString());
    }
}
