package com.valdavel.doctorQH.account;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.ExamActivity;
import com.valdavel.doctorQH.activity.QueryCostActivity;
import com.valdavel.doctorQH.service.PermissionSettingService;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A member's exam/treat permission: sent by PermissionSettingService (T_00043), read by QueryCostActivity (S_00044). */
@RunWith(RobolectricTestRunner.class)
public class FamilyPermissionTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static QueryCostActivity query(int tile, String memberId) {
        QueryCostActivity screen = Robolectric.buildActivity(QueryCostActivity.class,
                new Intent().putExtra("id", tile)).setup().get();
        screen.choose_identy_id = memberId;  // the member picked from the user popup
        screen.findViewById(R.id.btn_bill_query).performClick();
        return screen;
    }

    @Test
    public void memberPermissionSentByTheServiceGatesTheFamilyQuery() throws Exception {
        JsonObject user = Accounts.addUser(server, "13900000041", "630102198808080069", "马涛", "abc123");
        JsonObject member = Accounts.addUser(server, "13900000042", "630102200506060070", "马丽", "abc123");
        JsonObject link = new JsonObject();
        link.addProperty("user_id", "630102198808080069");
        link.addProperty("member_id", "630102200506060070");
        server.list("family").add(link);

        Accounts.loggedIn(server, RuntimeEnvironment.getApplication(), member);
        Robolectric.buildIntentService(PermissionSettingService.class,
                new Intent().putExtra("EXAM_OPEN", "1").putExtra("TREAT_OPEN", "0")).create().handleIntent();
        StandIn.idleUntil(() -> server.list("permissions").size() == 1);

        Accounts.loggedIn(server, RuntimeEnvironment.getApplication(), user);
        RuntimeEnvironment.getApplication().getSharedPreferences("com.valdavel.doctorQH", 0).edit()
                .putString("hospital_code", "H001").putString("hospital_name", "青海省人民医院").commit();
        final QueryCostActivity exam = query(R.id.homepage_checkup, "630102200506060070");
        StandIn.idleUntil(() -> shadowOf(exam).peekNextStartedActivity() != null);
        Intent started = shadowOf(exam).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("630102200506060070", started.getStringExtra("identyId"));

        final QueryCostActivity cost = query(R.id.homepage_cost, "630102200506060070");
        StandIn.idleUntil(() -> "抱歉,你没有权限查看!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(cost).getNextStartedActivity());
    }
}
