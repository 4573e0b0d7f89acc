/*
 * Tests the health card screens in Robolectric against a fresh StandInServer for each test. Each
 * test logs in as one of four ids whose seeded card differs: in use with a bound family member,
 * reviewed, pending, or none. Login is written straight into the app's shared preferences. The
 * tests then click, pick spinner items, answer dialogs and follow started intents, waiting on
 * StandIn.idleUntil for replies. They check both the screen and the card JSON the server stored.
 * Several tests replace the SOAP "invoke" handler with hand-written XML to test how the app reads
 * unusual replies.
 */
package com.valdavel.doctorQH.health;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.FamilyDoctorActivity;
import com.valdavel.doctorQH.activity.HealthCardActivity;
import com.valdavel.doctorQH.activity.HealthCardModifyActivity;
import com.valdavel.doctorQH.activity.HealthCardRequestActivity;
import com.valdavel.doctorQH.activity.HealthCodeActivity;
import com.valdavel.doctorQH.activity.HealthRecordActivity;
import com.valdavel.doctorQH.activity.HomePageNewActivity;
import com.valdavel.doctorQH.model.PubCodeItem;
import com.valdavel.doctorQH.standin.StandInServer;
import com.valdavel.doctorQH.util.DoctorApplication;
import com.valdavel.doctorQH.webview.SimpleWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health card, QR code and records, through the screens and the stand-in's SOAP service. */
@RunWith(RobolectricTestRunner.class)
public class HealthCardTest {
    /**
     * The request form fills in sex and birthday from the id; for SUN_YAN, digits 7–14 give
     * 19920715. card() finds the stored record by this same id.
     */
    static final String ZHANG_LI = "630102198806120020";   // card in use, spouse 李强 bound
    static final String WANG_FANG = "630102199009210044";  // card passed review (4)
    static final String ZHAO_GANG = "630102197911080038";  // application pending (2)
    static final String SUN_YAN = "630102199207150062";    // no card
    /**
     * A new server per test means card edits made through the service, such as a cancel or an
     * application, do not carry into the next test.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        // The map holds a status per id across screens (the gate test reads "4" from it). Clearing
        // it makes each test start with no status already known.
        DoctorApplication._HEALTH_STATUS_MAP.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Writes the preference keys the app reads as its login. commit writes synchronously, so an
     * activity built right afterwards sees the new user.
     */
    static void logIn(String id, String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE).edit()
                .putString("token", "health-test").putString("identyId", id).putString("user_name", name)
                .putString("user_phone", "13900971001").putLong("login_date", System.currentTimeMillis()).commit();
    }

    /**
     * Linear search of the server's healthcards list by id_number; returns null when no card has
     * that id.
     */
    static JsonObject card(StandInServer server, String id) {
        for (JsonElement e : server.list("healthcards")) {
            if (id.equals(e.getAsJsonObject().get("id_number").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The row's view once the screen is laid out. */
    static View row(ListView list, int position) {
        // Idling first runs any pending layout. getChildAt takes a child index, so subtracting the
        // first visible position turns an adapter position into one; a row that is off screen
        // gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Matches PubCodeItem.value, the text the user sees, not the code the server stores; picking a
     * nation by name is later stored as a code such as "03". If no item matches, it throws an
     * AssertionError naming the value.
     */
    static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(((PubCodeItem) spinner.getItemAtPosition(i)).value)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(value);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call moves on to the next
     * started screen. The activity is built and set up from that exact intent, so its extras
     * arrive as the app set them.
     */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void statusGate_homePageTakesOneOrFour_menuOnlyOne() throws Exception {
        // This id's card has passed review (status 4), which the doctor entry accepts.
        logIn(WANG_FANG, "王芳");
        final HomePageNewActivity home = Robolectric.buildActivity(HomePageNewActivity.class).setup().get();
        home.findViewById(R.id.doctor_img).performClick();
        // peek leaves the intent in place, so the next line can take it and check its target.
        StandIn.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(FamilyDoctorActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("4", DoctorApplication._HEALTH_STATUS_MAP.get(WANG_FANG));

        GridView menu = (GridView) home.findViewById(R.id.gv_content);
        menu.performItemClick(null, 2, 2);  // 我的病历, gated by MenuFragment
        // The menu entry accepts only status 1, so status 4 gets a refusal toast and starts
        // nothing.
        StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("对不起，您还没有申请居民健康卡，此项功能不能使用！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The same home screen is reused; with the map cleared, the click has to ask for the new
        // user's status, and the pending card is refused with its own toast.
        DoctorApplication._HEALTH_STATUS_MAP.clear();
        logIn(ZHAO_GANG, "赵刚");
        home.findViewById(R.id.doctor_img).performClick();
        StandIn.idleUntil(() -> "健康卡待审核中，不能访问该功能".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void myCard_showsQRCodesAndFamily_enlarges_cancels() throws Exception {
        logIn(ZHANG_LI, "张丽");
        final HealthCardActivity activity = Robolectric.buildActivity(HealthCardActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        // Two rows: the owner's card and the bound spouse.
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("查询新生儿信息", ((Button) activity.findViewById(R.id.btn_request)).getText().toString());
        assertEquals("李强", ((TextView) row(list, 1).findViewById(R.id.user_name)).getText().toString());
        assertEquals("用户  张丽 的 配偶", ((TextView) row(list, 1).findViewById(R.id.relation)).getText().toString());
        // The owner's id is masked, keeping the first four and last four digits.
        assertEquals("6301**********0020", ((TextView) row(list, 0).findViewById(R.id.identity_no)).getText().toString());

        StandIn.idleUntil(() -> row(list, 0).findViewById(R.id.qr_code).hasOnClickListeners());  // the image is decoded
        row(list, 0).findViewById(R.id.qr_code).performClick();
        // The QR tap opens the enlarged dialog, which is now the latest one.
        Dialog enlarged = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) enlarged.findViewById(R.id.qr_code)).getDrawable());
        enlarged.dismiss();

        activity.findViewById(R.id.extra_text).performClick();  // 注销
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Confirming cancels the card on the server; the stored status becomes "0" and the button
        // offers a new application.
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        final TextView status = (TextView) activity.findViewById(R.id.status_text);
        StandIn.idleUntil(() -> "卡已注销，请重新申请".equals(status.getText().toString()));
        assertEquals("0", card(server, ZHANG_LI).get("ehc_card_status").getAsString());
        assertEquals("申请办卡", ((Button) activity.findViewById(R.id.btn_request)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the photos are decoded as on a device
    public void apply_fromNoCard_storesApplicationThatWaitsForReview() throws Exception {
        logIn(SUN_YAN, "孙燕");
        ActivityController<HealthCardActivity> controller = Robolectric.buildActivity(HealthCardActivity.class).setup();
        final HealthCardActivity activity = controller.get();
        final Button button = (Button) activity.findViewById(R.id.btn_request);
        // The button text changes only after the status reply, so waiting on it ensures the
        // no-card state is known before clicking.
        StandIn.idleUntil(() -> "申请办卡".equals(button.getText().toString()));
        button.performClick();
        final HealthCardRequestActivity form = next(activity, HealthCardRequestActivity.class);
        assertEquals("女", ((Spinner) form.findViewById(R.id.sex)).getSelectedItem().toString());
        assertEquals("19920715", ((TextView) form.findViewById(R.id.birthday)).getText().toString());

        // The agreement link opens a bundled asset page. getAssets().open throws if the file is
        // absent, so the assertNotNull below proves the asset ships.
        form.findViewById(R.id.agreement).performClick();
        Intent agreement = shadowOf(form).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, agreement).setup().get();
        assertEquals("file:///android_asset/health_card_protocol.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertNotNull(page.getAssets().open("health_card_protocol.html"));

        ((TextView) form.findViewById(R.id.phone)).setText("0971-8812345");
        ((TextView) form.findViewById(R.id.phone2)).setText("13900971005");
        select((Spinner) form.findViewById(R.id.nation), "回族");
        ((TextView) form.findViewById(R.id.address)).setText("青海省西宁市城中区南大街5号");
        ((TextView) form.findViewById(R.id.unit)).setText("西宁市图书馆<古籍部>&阅览室");
        shadowOf(form).setCurrentFocus(form.findViewById(R.id.unit));  // typed in last
        ((android.widget.CheckBox) form.findViewById(R.id.agree)).setChecked(true);
        // Submitting before any photo is refused by a toast about the front of the ID card, with
        // no request made yet.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("身份证正面不能为空！", ShadowToast.getTextOfLatestToast());
        // Three photo slots: front of the card, back of the card, and the person.
        for (int id : new int[]{R.id.health_card_card_front, R.id.health_card_card_back, R.id.health_card_card_person}) {
            pickPhoto(form, id);
        }
        form.findViewById(R.id.btn_submit).performClick();
        // The form finishes once the submit reply is handled; the toast shown is the reply's desc.
        StandIn.idleUntil(form::isFinishing);
        assertEquals("办卡申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());  // the reply's desc

        JsonObject stored = card(server, SUN_YAN);
        assertEquals("孙燕", stored.get("name").getAsString());
        // The nation chosen by name is stored as code "03", and the birthday 19920715 is stored as
        // 1992-07-15. The unit's '<', '>' and '&' come back intact, so the text survived the round
        // trip through XML.
        assertEquals("03", stored.get("nation").getAsString());
        assertEquals("1992-07-15", stored.get("birthday").getAsString());
        assertEquals("西宁市图书馆<古籍部>&阅览室", stored.get("unit").getAsString());
        assertEquals("2", stored.get("ehc_card_status").getAsString());
        // Pausing and resuming the card screen makes it ask for the status again, so the button
        // now shows the pending state.
        controller.pause().resume();  // back on the card screen: the status is asked again
        StandIn.idleUntil(() -> "等待审核".equals(button.getText().toString()));
        assertEquals("健康卡审核中...", ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
    }

    /** A photo as a person adds it: the image tapped, 相册 chosen; the gallery and the crop screen (here the test) give a JPEG. */
    private static void pickPhoto(HealthCardRequestActivity form, int id) throws Exception {
        // Granting the permission and mounting storage up front means choosing the gallery starts
        // it straight away, with no permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same cache file is rewritten for every slot.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        jpeg(picture);
        form.findViewById(id).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.img_source_lib).performClick();
        // Drains every started-for-result intent. One that carries EXTRA_OUTPUT is the crop
        // screen, so a JPEG is written where it expects its output. One with an action is answered
        // with the picked file. Each result can start the next screen, gallery then crop, which
        // the loop then picks up; it ends when nothing is pending.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(form).getNextStartedActivityForResult()) != null; ) {
            Uri out = next.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);  // the crop screen's output
            if (out != null) {
                jpeg(new File(out.getPath()));
            }
            if (next.intent.getAction() != null) {
                shadowOf(form).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            }
        }
    }

    private static void jpeg(File file) throws Exception {
        // try-with-resources closes the stream, so the file is complete before anything reads it.
        // It is an 800×600 blank bitmap at JPEG quality 90.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A photo without the crop: storage permission is asked first, and once granted the picture is taken as it comes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void apply_galleryPhotoAfterPermissionGrant_isNotCropped() throws Exception {
        // No permission is granted beforehand, so choosing the gallery asks for it instead of
        // starting the gallery.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HealthCardRequestActivity form = Robolectric.buildActivity(HealthCardRequestActivity.class).setup().get();
        shadowOf(form).setCurrentFocus(form.findViewById(R.id.unit));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        jpeg(picture);
        form.findViewById(R.id.health_card_card_front).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.img_source_lib).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        // Discarding this entry makes the next poll return the gallery intent.
        shadowOf(form).getNextStartedActivityForResult();  // the permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Answers as the system would, with one granted result, so the form goes on to start the
        // gallery.
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertNull(shadowOf(form).getNextStartedActivityForResult());  // no crop screen
        // The slot's tag holds the decoded Bitmap, which is how a chosen photo is kept on the
        // form.
        assertTrue(form.findViewById(R.id.health_card_card_front).getTag() instanceof Bitmap);
    }

    @Test
    public void modify_storesChangedContactDetails() throws Exception {
        logIn(ZHANG_LI, "张丽");
        HealthCardActivity activity = Robolectric.buildActivity(HealthCardActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        StandIn.idleUntil(() -> list.getAdapter().getCount() > 0);
        // Row 0 is the owner's card; the modify form opens filled from it, with nation, sex and
        // birthday shown.
        list.performItemClick(row(list, 0), 0, 0);
        final HealthCardModifyActivity form = next(activity, HealthCardModifyActivity.class);
        assertEquals("汉族", ((Spinner) form.findViewById(R.id.nation)).getSelectedItem().toString());
        assertEquals("女", ((Spinner) form.findViewById(R.id.sex)).getSelectedItem().toString());
        assertEquals("19880612", ((TextView) form.findViewById(R.id.birthday)).getText().toString());

        ((TextView) form.findViewById(R.id.phone)).setText("13900979999");
        ((TextView) form.findViewById(R.id.address)).setText("西宁市城东区八一路<3号>&2单元");
        // Chosen by name; the server stores it as code "30".
        select((Spinner) form.findViewById(R.id.nation), "土族");
        form.findViewById(R.id.btn_submit).performClick();
        StandIn.idleUntil(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = card(server, ZHANG_LI);
        assertEquals("13900979999", stored.get("cellphone").getAsString());
        assertEquals("西宁市城东区八一路<3号>&2单元", stored.get("address").getAsString());
        assertEquals("30", stored.get("nation").getAsString());
    }

    /** Replies with an empty element (no QR code yet) or laid out with white space are read as they are. */
    @Test
    public void statusWithEmptyOrIndentedElements_isShown_andTheCardCanBeEdited() throws Exception {
        logIn(WANG_FANG, "王芳");
        // Status 4 with an empty qr_code element is read as reviewed but with no QR code yet.
        server.soap("invoke", (header, content) -> "<root><result>success</result><desc>查询成功</desc><ehc_cardinfo>"
                + "<name>王芳</name><ehc_card_status>4</ehc_card_status><qr_code></qr_code></ehc_cardinfo></root>");
        HealthCardActivity activity = Robolectric.buildActivity(HealthCardActivity.class).setup().get();
        final TextView status = (TextView) activity.findViewById(R.id.status_text);
        StandIn.idleUntil(() -> "你还未申请二维码".equals(status.getText().toString()));

        logIn(ZHANG_LI, "张丽");
        // Every call other than RHC_E0003 gets a bare success with no card data, so the list holds
        // only the owner. The card reply is indented and has an empty telephone and a self-closing
        // unit. The asserts show the values are read as they are, and the empty unit comes out as
        // an empty string.
        server.soap("invoke", (header, content) -> !header.contains("RHC_E0003") ? "<root><result>success</result><desc>查询成功</desc></root>"
                : "<root>\n  <result>success</result>\n  <desc>查询成功</desc>\n  <ehc_cardinfo>\n    <ecardId>EHC6301000001</ecardId>\n"
                + "    <name>张丽</name>\n    <id_type>居民身份证</id_type>\n    <id_number>" + ZHANG_LI + "</id_number>\n    <sex>女</sex>\n"
                + "    <nation>汉族</nation>\n    <cellphone>13900971001</cellphone>\n    <telephone></telephone>\n    <unit/>\n"
                + "    <ehc_card_status>1</ehc_card_status>\n  </ehc_cardinfo>\n</root>");
        activity = Robolectric.buildActivity(HealthCardActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(row(list, 0), 0, 0);
        HealthCardModifyActivity form = next(activity, HealthCardModifyActivity.class);
        // Missing card info would close the form at once (see modify_withoutCardInfo_closes);
        // staying open shows the card was passed on.
        assertFalse(form.isFinishing());
        assertEquals("13900971001", ((TextView) form.findViewById(R.id.phone)).getText().toString());
        assertEquals("", ((TextView) form.findViewById(R.id.unit)).getText().toString());
    }

    /** A family or QR code reply that is not XML leaves the owner's card on the screen. */
    @Test
    public void myCard_familyRepliesThatAreNotXml_leaveTheOwnersCard() throws Exception {
        logIn(ZHANG_LI, "张丽");
        String owner = "<root><result>success</result><desc>查询成功</desc><ehc_cardinfo><name>张丽</name><id_type>居民身份证</id_type>"
                + "<id_number>" + ZHANG_LI + "</id_number><ehc_card_status>1</ehc_card_status></ehc_cardinfo></root>";
        String family = "<root><result>success</result><desc>查询成功</desc><personinfo><name>李强</name><id_type>01</id_type>"
                + "<id_number>630102198603040012</id_number><relation>1</relation><ehc_card_status>1</ehc_card_status></personinfo></root>";
        for (final String broken : new String[]{"RHC_E0010", "RHC_E0003"}) {  // the family list; the spouse's QR code
            final AtomicBoolean answered = new AtomicBoolean();
            server.soap("invoke", (header, content) -> {
                // Requests whose content carries an <id_card> element still get the normal reply,
                // so only the other calls to the chosen method get text that is not XML.
                if (header.contains(broken) && !content.contains("<id_card>")) {
                    answered.set(true);
                    return "服务维护中";
                }
                // The family method gets the spouse's personinfo, and every other call gets the
                // owner's card.
                return header.contains("RHC_E0010") ? family : owner;
            });
            HealthCardActivity activity = Robolectric.buildActivity(HealthCardActivity.class).setup().get();
            // Set once the bad reply has been sent, so the waiting below starts after the failure.
            StandIn.idleUntil(answered::get);
            // About half a second in all (25 × 20 ms), because nothing on screen changes to signal
            // that the failure was handled.
            for (int i = 0; i < 25; i++) {  // the reply reaches the screen
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Only the owner's row remains, whichever call was broken.
            assertEquals(1, ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount());
        }
    }

    @Test
    public void modify_withoutCardInfo_closes() {
        // Built with no intent extras, so there is no card to edit and the form closes with a
        // toast.
        HealthCardModifyActivity form = Robolectric.buildActivity(HealthCardModifyActivity.class).setup().get();
        assertTrue(form.isFinishing());
        assertEquals("健康卡信息错误，无法修改！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void healthCode_offersQRCodeAfterReview_thenShowsIt() throws Exception {
        logIn(WANG_FANG, "王芳");
        HealthCodeActivity activity = Robolectric.buildActivity(HealthCodeActivity.class).setup().get();
        final TextView message = (TextView) activity.findViewById(R.id.error_empty);
        // A reviewed card with no QR code shows this message and offers an application in a
        // dialog.
        StandIn.idleUntil(() -> "你还未申请二维码".equals(message.getText().toString()));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("审核已通过，是否立即申请二维码？", shadowOf(offer).getTitle().toString());
        // Accepting the offer stores status "1" on the server and shows the new code image.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ImageView code = (ImageView) activity.findViewById(R.id.iv_code);
        StandIn.idleUntil(() -> code.getDrawable() != null);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals("1", card(server, WANG_FANG).get("ehc_card_status").getAsString());

        // Tapping the code opens an enlarged copy in a dialog.
        code.performClick();
        Dialog enlarged = ShadowDialog.getLatestDialog();
        assertTrue(enlarged.isShowing());
        assertNotNull(((ImageView) enlarged.findViewById(R.id.qr_code)).getDrawable());
    }

    @Test
    public void healthRecords_openTheRecordPagesWithTheUsersId() {
        logIn(ZHANG_LI, "张丽");
        HealthRecordActivity activity = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // The two record entries are there without waiting, so this list does not depend on a
        // server reply.
        assertEquals(2, list.getAdapter().getCount());
        // The second entry opens a full-screen page (is_full, no action bar) whose URL ends with
        // the user's id as cardNo.
        list.performItemClick(row(list, 1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("is_full", false));
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        assertFalse(page.getSupportActionBar().isShowing());
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("ycfs.html?cardNo=" + ZHANG_LI));
    }
}
