/*
 * Robolectric tests open several query screens through the Reports helpers against one StandIn
 * server shared by the whole class, started in @BeforeClass and stopped in @AfterClass. Each test
 * first picks a hospital or logs in, opens a home tile by its label, waits for a number of rows
 * and compares the row text in the '|'-separated form Reports.row returns. Because the server is
 * not reset between tests, data written by one test, such as a satisfaction record, stays for the
 * rest of the class.
 */
package com.valdavel.doctorQH.reports;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ExaminationBookingPersonnalActivity;
import com.valdavel.doctorQH.activity.PhysicalAppointmentListActivity;
import com.valdavel.doctorQH.activity.QueryCostUnregisterSearchActivity;
import com.valdavel.doctorQH.activity.QueryWaitDoctorActivity;
import com.valdavel.doctorQH.activity.SatisfactionActivity;
import com.valdavel.doctorQH.activity.UserAllCostActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The waiting queues, the cost search without login, exam appointments, satisfaction and exam booking. */
@RunWith(RobolectricTestRunner.class)
public class OtherQueriesTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void waitingQueuesOfTheChosenHospital() throws Exception {
        Reports.hospital();
        // The waiting queue is the screen for the hospital chosen just before.
        QueryWaitDoctorActivity wait = Reports.tile("候诊查询", QueryWaitDoctorActivity.class);
        ListView list = Reports.rows(wait, R.id.list_view, 2);
        assertEquals("内科  王医生|当前就诊：12号|候诊8人", Reports.row(list, 0));
        // split takes a regular expression, so the bar is escaped. Field 2 of the second row is
        // its waiting count, here a queue with nobody waiting.
        assertEquals("候诊0人", Reports.row(list, 1).split("\\|")[2]);
    }

    @Test
    public void costSearchWithoutLoginNeedsTheNameThatGoesWithTheId() throws Exception {
        Reports.hospital();
        QueryCostUnregisterSearchActivity search = Reports.tile("未注册查询", QueryCostUnregisterSearchActivity.class);
        ((EditText) search.findViewById(R.id.user_name)).setText("马强");
        ((EditText) search.findViewById(R.id.identy_id)).setText("630102197008084453");
        // The first ID fails the screen's own check: a toast is shown and no screen is started.
        search.findViewById(R.id.btn_query).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.identy_id)).setText("630102197008084454");
        search.findViewById(R.id.btn_query).performClick();
        UserAllCostActivity costs = Reports.next(search, UserAllCostActivity.class);
        assertEquals("门诊诊查费|骨科  2024-05-20|¥15.00", Reports.row(Reports.rows(costs, R.id.list_view, 1), 0));

        // Copies the cost screen's intent, keeping its other extras, and changes only the name, so
        // the server gets a name that does not match the ID.
        Intent wrongName = new Intent(costs.getIntent()).putExtra("user_name", "张明");
        Robolectric.buildActivity(UserAllCostActivity.class, wrongName).setup();
        // The mismatch appears as an error dialog on the cost screen, not as a toast.
        StandIn.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof SweetAlertDialog && d.isShowing() && ((SweetAlertDialog) d).getAlerType() == SweetAlertDialog.ERROR_TYPE;
        });
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        assertEquals("姓名与身份证号不符", content.getText().toString());
    }

    @Test
    public void examAppointmentsOfTheUser() throws Exception {
        // The appointment list is for the logged-in user, who has one exam appointment.
        Reports.logIn();
        PhysicalAppointmentListActivity list = Reports.tile("体检预约", PhysicalAppointmentListActivity.class);
        assertEquals("入职体检套餐|青海省人民医院  2024-07-01|已预约", Reports.row(Reports.rows(list, R.id.list_view, 1), 0));
    }

    @Test
    public void satisfactionScoresAreSubmittedAndComeBack() throws Exception {
        Reports.logIn();
        SatisfactionActivity survey = Robolectric.setupActivity(SatisfactionActivity.class);
        LinearLayout questions = (LinearLayout) survey.findViewById(R.id.questions);
        // Waits for the three questions loaded from the server before submitting.
        StandIn.idleUntil(() -> questions.getChildCount() == 3);
        // Submitting with nothing rated shows a toast naming the first question.
        survey.onClickEvent(null);
        assertEquals("请为“挂号缴费是否便捷”打分", ShadowToast.getTextOfLatestToast());

        // Rates the questions 5, 4 and 3, so the third question's value is 3.
        for (int i = 0; i < 3; i++) {
            ((RatingBar) questions.getChildAt(i).findViewById(R.id.rating)).setRating(5 - i);
        }
        ((EditText) survey.findViewById(R.id.advice)).setText("候诊区座位少");
        survey.onClickEvent(null);
        StandIn.idleUntil(survey::isFinishing);
        // Reads the first saved record from the server to check that the advice text came through.
        JsonObject saved = server.list("satisfaction").get(0).getAsJsonObject();
        assertEquals("候诊区座位少", saved.get("advice").getAsString());

        // A new survey screen loads the saved scores, so the third question comes back at 3.
        SatisfactionActivity again = Robolectric.setupActivity(SatisfactionActivity.class);
        LinearLayout scored = (LinearLayout) again.findViewById(R.id.questions);
        StandIn.idleUntil(() -> scored.getChildCount() == 3);
        assertEquals(3f, ((RatingBar) scored.getChildAt(2).findViewById(R.id.rating)).getRating(), 0f);
    }

    @Test
    public void examBookingChoosesItemsFromItsOwnList() throws Exception {
        // Opened only with extras; the title joins the hospital and user names.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExaminationBookingPersonnalActivity.class)
                .putExtra("hospital_name", "青海省人民医院").putExtra("user_name", "张明");
        ExaminationBookingPersonnalActivity booking = Robolectric.buildActivity(ExaminationBookingPersonnalActivity.class, intent).setup().get();
        assertEquals("青海省人民医院(张明)", ((TextView) booking.findViewById(R.id.title_text)).getText().toString());
        assertEquals("One", ((TextView) booking.findViewById(R.id.set)).getText().toString());

        booking.findViewById(R.id.btn_choose_item).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The choice dialog lists 20 items; positions 1 and 3 are checked.
        assertEquals(20, items.getAdapter().getCount());
        ((CheckBox) items.getAdapter().getView(1, null, items).findViewById(R.id.check_box)).setChecked(true);
        ((CheckBox) items.getAdapter().getView(3, null, items).findViewById(R.id.check_box)).setChecked(true);
        dialog.dismiss();
        // Runs the main looper so that the dismissal's work has run before the chosen list is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ListView chosen = (ListView) booking.findViewById(R.id.item_list);
        assertEquals(3, chosen.getAdapter().getCount());  // the header and two items
        TextView name = (TextView) chosen.getAdapter().getView(2, null, chosen).findViewById(R.id.name);
        // Position 2, the second chosen item, is the one checked at dialog position 3.
        assertEquals("项目4", name.getText().toString());
        assertTrue(booking.findViewById(R.id.set).isClickable());
    }
}
