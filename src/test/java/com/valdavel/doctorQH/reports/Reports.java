package com.valdavel.doctorQH.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the query and report tests. */
final class Reports {
    static final String HOSPITAL = "630100000001";
    static final String ZHANG = "630102199001011235";
    static final String LI = "630102198512152342";

    private Reports() {
    }

    /** The prefs LoginActivity writes for 张明, with a token the server knows, and the chosen hospital. */
    static void logIn(StandInServer server) {
        server.tokens.put("token-zhang", server.users.get("13800000001"));
        RuntimeEnvironment.getApplication().getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE).edit()
                .putString("token", "token-zhang").putString("identyId", ZHANG).putString("user_name", "张明")
                .putString("user_phone", "13800000001").putLong("login_date", System.currentTimeMillis())
                .putString("hospital_code", HOSPITAL).putString("hospital_name", "青海省人民医院").commit();
    }

    /** 李华 in 张明's family (as S_03021 keeps it), with her permission as T_00043 keeps it. */
    static void family(StandInServer server, String examOpen, String treatOpen) {
        JsonObject link = new JsonObject();
        link.addProperty("user_id", ZHANG);
        link.addProperty("member_id", LI);
        JsonObject permission = new JsonObject();
        permission.addProperty("identy_id", LI);
        permission.addProperty("exam_open", examOpen);
        permission.addProperty("treat_open", treatOpen);
        synchronized (server.users) {
            server.list("family").add(link);
            server.list("permissions").add(permission);
        }
    }

    /** Opens the patient popup (self and the family from S_03010) and picks entry n. */
    static void pickUser(Activity activity, int n) throws Exception {
        activity.findViewById(R.id.query_report_user).performClick();
        final PopupMenu popup = ReflectionHelpers.getField(activity, "popup");
        StandIn.idleUntil(() -> popup.getMenu().size() > n);
        popup.getMenu().performIdentifierAction(n, 0);
    }

    /** The screen that the activity started, set up. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the list to show n rows and returns it. */
    static ListView rows(Activity activity, int id, final int n) throws Exception {
        final ListView list = (ListView) activity.findViewById(id);
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    /** The texts of a row of activity_query_list_item. */
    static String row(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.text_1)).getText() + "|" + ((TextView) row.findViewById(R.id.text_2)).getText()
                + "|" + ((TextView) row.findViewById(R.id.text_3)).getText();
    }
}
