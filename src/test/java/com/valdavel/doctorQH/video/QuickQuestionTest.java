/*
 * Walks the quick question flow on local data. The guide screen finishes by itself and starts the
 * customer chooser; the checked customers go as a parcelable list to the doctor chooser; its
 * confirm opens the question chat, and the chat's extra text opens the evaluation. start asserts
 * that an intent targets the expected screen and then builds it, and next takes the intent an
 * activity started last, or null. The other tests check that leaving the guide early starts
 * nothing, that both symptom consult lists open doctor introductions, and that evaluation records
 * are listed.
 */
package com.valdavel.doctorQH.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.WZChooseCustomerActivity;
import com.valdavel.doctorQH.activity.WZChooseDoctorActivity;
import com.valdavel.doctorQH.activity.WZDzzxActivity;
import com.valdavel.doctorQH.activity.WZDzzxLszxysActivity;
import com.valdavel.doctorQH.activity.WZDzzxMytjActivity;
import com.valdavel.doctorQH.activity.WZKstwActivity;
import com.valdavel.doctorQH.activity.WZKstwDssaxActivity;
import com.valdavel.doctorQH.activity.WZKstwGuideActivity;
import com.valdavel.doctorQH.activity.WZKstwPjActivity;
import com.valdavel.doctorQH.activity.WZYsjjActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick question on local data: whom about, which doctor, the question, its evaluation; consult by symptom. */
@RunWith(RobolectricTestRunner.class)
public class QuickQuestionTest {

    /**
     * Asserts the target before building, so a wrong screen fails with a clear class name mismatch
     * rather than a cast error.
     */
    private static <T extends Activity> T start(Class<? extends T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Removes the intent from the activity's started queue; returns null when nothing was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void askAQuickQuestionAndEvaluateIt() throws Exception {
        WZKstwGuideActivity guide = Robolectric.buildActivity(WZKstwGuideActivity.class).setup().get();
        // The guide starts the customer chooser by itself and finishes, and waiting for
        // isFinishing makes sure that intent is already queued.
        StandIn.idleUntil(guide::isFinishing);
        WZChooseCustomerActivity customers = start(WZChooseCustomerActivity.class, next(guide));

        // confirm does nothing until someone is checked
        customers.findViewById(R.id.btn_confirm).performClick();
        assertNull(next(customers));
        ListView list = (ListView) customers.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        ((CheckBox) row.findViewById(R.id.check)).setChecked(true);
        // With row 0 checked (the user themself, as the assertion below shows), confirm now starts
        // the doctor chooser.
        customers.findViewById(R.id.btn_confirm).performClick();
        Intent toDoctors = next(customers);
        ArrayList<Parcelable> chosen = toDoctors.getParcelableArrayListExtra("customers");
        assertEquals("自己", ((WZChooseCustomerActivity.Customer) chosen.get(0)).getName());

        WZChooseDoctorActivity doctors = start(WZChooseDoctorActivity.class, toDoctors);
        // Ten doctors come from local data, and confirm proceeds without one being picked.
        assertEquals(10, ((ListView) doctors.findViewById(R.id.list_view)).getAdapter().getCount());
        doctors.findViewById(R.id.btn_confirm).performClick();

        WZKstwActivity question = start(WZKstwActivity.class, next(doctors));
        ListView messages = (ListView) question.findViewById(R.id.content);
        ((EditText) question.findViewById(R.id.input_text)).setText("头痛三天");
        question.findViewById(R.id.send_msg).performClick();
        // After sending there are six rows, and the user's question is the last one, at index 5.
        assertEquals(6, messages.getAdapter().getCount());
        View mine = messages.getAdapter().getView(5, null, messages);
        // The user's own row has no roleHeaderImg view at all, so findViewById returns null.
        assertNull(mine.findViewById(R.id.roleHeaderImg));

        question.findViewById(R.id.extra_text).performClick();
        WZKstwPjActivity evaluation = start(WZKstwPjActivity.class, next(question));
        evaluation.findViewById(R.id.btn_submit).performClick();
        // Submitting the evaluation finishes the screen.
        assertTrue(evaluation.isFinishing());
    }

    @Test
    public void leavingTheGuideAtOnceOpensNothingLater() throws Exception {
        // Built with create, start and resume rather than setup, so the back button is tapped at
        // once after the guide opens.
        ActivityController<WZKstwGuideActivity> controller =
                Robolectric.buildActivity(WZKstwGuideActivity.class).create().start().resume();
        controller.get().findViewById(R.id.title_back).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // A real sleep, then draining the main looper, so any start the guide had scheduled would
        // have run by now; the test requires that none did.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next(controller.get()));
    }

    @Test
    public void consultBySymptomOpensDoctorIntroductions() {
        WZDzzxActivity symptoms = Robolectric.buildActivity(WZDzzxActivity.class).setup().get();
        // The same checks run for both symptom buttons, and each button opens its own doctor list
        // screen.
        for (int button : new int[]{R.id.btn_mytj, R.id.btn_lszxys}) {
            symptoms.findViewById(button).performClick();
            Intent intent = next(symptoms);
            Class<? extends Activity> screen = button == R.id.btn_mytj ? WZDzzxMytjActivity.class : WZDzzxLszxysActivity.class;
            Activity list = start(screen, intent);
            ListView doctors = (ListView) list.findViewById(R.id.list_view);
            assertEquals(10, doctors.getAdapter().getCount());
            // Row 3's view is passed to the click, so the item handler receives a real view; it
            // must open WZYsjjActivity.
            doctors.performItemClick(doctors.getAdapter().getView(3, null, doctors), 3, 3);
            start(WZYsjjActivity.class, next(list));
        }
    }

    @Test
    public void evaluationRecordsAreListed() {
        WZKstwDssaxActivity records = Robolectric.buildActivity(WZKstwDssaxActivity.class).setup().get();
        // The evaluation record list shows ten entries as soon as the screen is set up.
        assertEquals(10, ((ListView) records.findViewById(R.id.record_list)).getAdapter().getCount());
    }
}
