/*
 * Exercises QueryReportActivity in the two modes chosen by its "type" extra. Type 0 lists check
 * reports, whose rows open CheckReportDetailActivity and from there a web report or an image list;
 * type 1 lists items still to be paid at the chosen hospital. Every test gets a new server and a
 * fresh login. The UnionPay test switch is reset after each test, so a successful payment cannot
 * carry into the next one. The pay helper drives the pay method dialog and confirm taps the detail
 * screen's title button.
 */
package com.valdavel.doctorQH.reports;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ChooseHospitalActivity;
import com.valdavel.doctorQH.activity.CheckReportDetailActivity;
import com.valdavel.doctorQH.activity.CheckReportDetailWebActivity;
import com.valdavel.doctorQH.activity.PictureListActivity;
import com.valdavel.doctorQH.activity.QueryReportActivity;
import com.valdavel.doctorQH.standin.StandInServer;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QueryReportActivity: check reports (type 0) with their detail, web report and images; payable items (type 1). */
@RunWith(RobolectricTestRunner.class)
public class QueryReportTest {

    /**
     * An instance field, assigned in startServerAndLogIn and stopped in stopServer around every
     * single test.
     */
    private StandInServer server;

    @Before
    public void startServerAndLogIn() throws Exception {
        server = StandIn.start();  // each test its own: a paid item leaves the list
        Reports.logIn();
    }

    @After
    public void stopServer() {
        server.stop();
        // setTestPaid is a static switch; left true, it would make a later test's UnionPay payment
        // succeed.
        UPPayAssistEx.setTestPaid(false);
    }

    /**
     * Builds the screen directly with type 0 (check reports) or 1 (payable items), without going
     * through a home page tile.
     */
    private static QueryReportActivity reports(int type) {
        return Robolectric.buildActivity(QueryReportActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                QueryReportActivity.class).putExtra("type", type)).setup().get();
    }

    /**
     * Asserts visibility before clicking, because performClick would run the listener even on a
     * hidden button and let the test pass wrongly.
     */
    private static void confirm(Activity detail) {
        View button = detail.findViewById(R.id.title_confirm);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    @Test
    public void checkReportTileOpensADetailThenItsWebReportOrImages() throws Exception {
        QueryReportActivity reports = Reports.tile("检查报告", QueryReportActivity.class);  // after the health card check
        ListView list = Reports.rows(reports, R.id.list_view, 2);
        assertEquals("CT 胸部CT平扫|2024-03-02|JC20240302001", Reports.row(list, 0));

        list.performItemClick(null, 0, 0);
        // The detail fields are filled after a load, so the wait on the diagnosis text must come
        // before every read that follows.
        final CheckReportDetailActivity detail = Reports.next(reports, CheckReportDetailActivity.class);
        final TextView result = (TextView) detail.findViewById(R.id.check_report_detail_diagno_result);
        StandIn.idleUntil(() -> result.getText().length() > 0);
        assertEquals("胸部CT未见明显异常", result.getText().toString());
        assertEquals("张明", ((TextView) detail.findViewById(R.id.check_report_detail_user_name)).getText().toString());
        assertEquals("双肺纹理清晰，未见明显实变影。", ((TextView) detail.findViewById(R.id.check_report_detail_exam_desp)).getText().toString().trim());
        confirm(detail);
        CheckReportDetailWebActivity web = Reports.next(detail, CheckReportDetailWebActivity.class);
        // The WebView is read from the activity's private field "webView" by reflection, so
        // renaming that field breaks this test.
        final WebView webView = ReflectionHelpers.getField(web, "webView");
        // The URL is loaded asynchronously; getLastLoadedUrl stays null until the report address
        // has arrived.
        StandIn.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals("http://pacs.example/view/P20240302001.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // For the second report, confirm opens PictureListActivity with two images instead of the
        // web report.
        list.performItemClick(null, 1, 1);
        CheckReportDetailActivity second = Reports.next(reports, CheckReportDetailActivity.class);
        StandIn.idleUntil(() -> ((TextView) second.findViewById(R.id.check_report_detail_exam_type)).getText().length() > 0);
        confirm(second);
        PictureListActivity pictures = Reports.next(second, PictureListActivity.class);
        assertEquals(2, ((ListView) pictures.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void payTileListsPayableItemsOfTheChosenHospital() throws Exception {
        QueryReportActivity pay = Reports.tile("缴费", QueryReportActivity.class);
        // Row texts are joined with '|', so index 2 of the split is text_3, the amount of the
        // first payable item.
        assertEquals("¥260.00", Reports.row(Reports.rows(pay, R.id.list_view, 2), 0).split("\\|")[2]);

        pay.findViewById(R.id.query_report_hospital).performClick();
        // Tapping the hospital name starts ChooseHospitalActivity for a result; receiveResult
        // returns a different code and name the way that screen would.
        ShadowActivity.IntentForResult choose = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(ChooseHospitalActivity.class.getName(), choose.intent.getComponent().getClassName());
        shadowOf(pay).receiveResult(choose.intent, Activity.RESULT_OK,
                new Intent().putExtra("hospital_code", "630100000002").putExtra("hospital_name", "西宁市第一人民医院"));
        // The list reloads for the returned hospital and comes to zero rows, and the label takes
        // the returned hospital_name.
        Reports.rows(pay, R.id.list_view, 0);
        assertEquals("西宁市第一人民医院", ((TextView) pay.findViewById(R.id.query_report_hospital)).getText().toString());
    }

    /** Taps the item at row and picks the online pay method at index (微信支付, 支付宝, 银联支付). */
    private static void pay(QueryReportActivity pay, ListView list, int row, int method) throws Exception {
        list.performItemClick(null, row, row);
        // The method chooser appears only after the tap is handled; requiring isShowing keeps an
        // older dialog that was already dismissed from being picked up.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView methods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, methods.getCount());
        methods.performItemClick(null, method, method);
    }

    @Test
    public void payTileItemLeavesTheListOncePaidAndStaysWhenThePayIsCancelled() throws Exception {
        QueryReportActivity pay = Reports.tile("缴费", QueryReportActivity.class);
        ListView list = Reports.rows(pay, R.id.list_view, 2);

        pay(pay, list, 0, 1);  // 支付宝, which the user cancels
        // A cancelled payment ends in a SweetAlertDialog of ERROR_TYPE, and the list still holds
        // both items afterwards.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.ERROR_TYPE);
        assertEquals("支付失败", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        Reports.rows(pay, R.id.list_view, 2);

        // With the switch on, the PayActivity built below reports a paid result.
        UPPayAssistEx.setTestPaid(true);
        // The loop body is empty because each getNextStartedActivityForResult call itself removes
        // one queued intent.
        while (shadowOf(pay).getNextStartedActivityForResult() != null) {
            continue;  // the screens started before: the pay's own comes next
        }
        pay(pay, list, 0, 2);  // 银联支付: its answer comes back through onActivityResult
        StandIn.idleUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        // PayActivity is built from the intent the pay screen started, and its result code and
        // data go back unchanged, so onActivityResult sees exactly what PayActivity set.
        Activity unionPay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        shadowOf(pay).receiveResult(started.intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        // The paid item has left the list: one row remains, and the other item is now at position
        // 0.
        assertEquals("处方药品|内科  2024-06-01|¥56.30", Reports.row(Reports.rows(pay, R.id.list_view, 1), 0));
        boolean told = false;
        // The success dialog need not be the latest one shown, so every shown dialog is searched
        // for a SweetAlertDialog with the success title.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            told |= d instanceof SweetAlertDialog && "支付成功".equals(((SweetAlertDialog) d).getTitleText());
        }
        assertTrue(told);
    }

    @Test
    public void familyMemberReportsFollowTheirPermission() throws Exception {
        // exam_open "1" and treat_open "0": the member's check reports may be listed, but the
        // payable items may not.
        Reports.family("1", "0");
        QueryReportActivity reports = reports(0);
        // Waits for the logged-in user's two reports before switching patient, so the following
        // rows call waits for the member's list and not the first load.
        Reports.rows(reports, R.id.list_view, 2);
        Reports.pickUser(reports, 1);
        assertEquals("超声 妇科B超|2024-04-11|JC20240411001", Reports.row(Reports.rows(reports, R.id.list_view, 1), 0));

        QueryReportActivity pay = reports(1);
        Reports.rows(pay, R.id.list_view, 2);
        Reports.pickUser(pay, 1);
        // Denied: a toast is shown, the user label stays on the logged-in user, and the list keeps
        // its two rows.
        StandIn.idleUntil(() -> "抱歉,你没有权限查看!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张明", ((TextView) pay.findViewById(R.id.query_report_user)).getText().toString());
        assertEquals(2, ((ListView) pay.findViewById(R.id.list_view)).getAdapter().getCount());
    }
}
