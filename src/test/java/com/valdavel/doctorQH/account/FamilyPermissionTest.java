/*
 * Checks that a permission set by one user through PermissionSettingService lets a family member
 * who added her choose her in QueryCostActivity and open her exams. The first login runs the
 * intent service, and the test waits until the server's permissions list holds one entry. The
 * second login adds her as family, stores a hospital in shared preferences and walks the query
 * screen's user popup to the ExamActivity intent.
 */
package com.valdavel.doctorQH.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ExamActivity;
import com.valdavel.doctorQH.activity.QueryCostActivity;
import com.valdavel.doctorQH.service.PermissionSettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A member's exam/treat permission: sent by PermissionSettingService (T_00043), read by QueryCostActivity (S_00044). */
@RunWith(RobolectricTestRunner.class)
public class FamilyPermissionTest extends Accounts {

    @Test
    public void permissionSentByTheServiceOpensTheMembersExams() throws Exception {
        assertEquals(Activity.RESULT_OK, logIn("13800000002", "654321"));  // 李华 lets her family see her exams
        // the service runs while it works, as on a device: Ion cancels the request of a stopped one
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), PermissionSettingService.class);
        // Makes ActivityManager report PermissionSettingService among the running services for the
        // whole handleIntent call.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // handleIntent runs the service's intent handling on the test thread with EXAM_OPEN 1 and
        // TREAT_OPEN 0. The reply comes later, hence the wait on the permissions list.
        Robolectric.buildIntentService(PermissionSettingService.class,
                new Intent().putExtra("EXAM_OPEN", "1").putExtra("TREAT_OPEN", "0")).create().handleIntent();
        StandIn.idleUntil(() -> server.list("permissions").size() == 1);

        assertEquals(Activity.RESULT_OK, logIn("13800000001", "123456"));  // 张明 adds her to his family
        // Waiting for the add screen to finish means the family link was stored before the exam
        // screen loads its user list.
        StandIn.idleUntil(addFamily(new Intent(), "李华", LI)::isFinishing);
        // commit writes synchronously, so the hospital code and name are in place before
        // QueryCostActivity is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.valdavel.doctorQH", 0).edit()
                .putString("hospital_code", "H001").putString("hospital_name", "青海省人民医院").commit();  // the home page's hospital
        final QueryCostActivity exam = Robolectric.buildActivity(QueryCostActivity.class,
                new Intent().putExtra("id", R.id.homepage_checkup)).setup().get();
        exam.findViewById(R.id.query_report_user).performClick();
        // popup is a private field read by reflection. Its menu fills asynchronously, so the test
        // waits for more than one item before choosing one.
        final PopupMenu popup = ReflectionHelpers.getField(exam, "popup");
        StandIn.idleUntil(() -> popup.getMenu().size() > 1);
        // performIdentifierAction selects by menu item id, not by position.
        popup.getMenu().performIdentifierAction(1, 0);  // 李华
        exam.findViewById(R.id.btn_bill_query).performClick();
        // The query answers asynchronously, so peekNextStartedActivity polls without consuming the
        // intent that is read next.
        StandIn.idleUntil(() -> shadowOf(exam).peekNextStartedActivity() != null);
        Intent started = shadowOf(exam).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LI, started.getStringExtra("identyId"));
    }
}
