package com.valdavel.doctorQH.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.AddFamilyActivity;
import com.valdavel.doctorQH.activity.ContactActivity;
import com.valdavel.doctorQH.activity.RegisterActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.valdavel.doctorQH.account.Accounts.confirm;
import static com.valdavel.doctorQH.account.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family members: list (S_03010), add (AddFamilyActivity, S_03021), delete (S_03022). */
@RunWith(RobolectricTestRunner.class)
public class FamilyMembersTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static AddFamilyActivity submit(Intent intent, String name, String identyId) {
        AddFamilyActivity add = Robolectric.buildActivity(AddFamilyActivity.class, intent).setup().get();
        text(add, R.id.add_family_name, name);
        text(add, R.id.add_family_identy_id, identyId);
        add.onClickEvent(null);
        return add;
    }

    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addedMemberShowsInTheReloadedListAndCanBeDeleted() throws Exception {
        JsonObject user = Accounts.addUser(server, "13900000031", "63010219900307001X", "陈明", "abc123");
        Accounts.addUser(server, "13900000032", "630102201001010021", "陈小红", "abc123");
        Accounts.loggedIn(server, RuntimeEnvironment.getApplication(), user);
        final ContactActivity contacts = Robolectric.setupActivity(ContactActivity.class);
        final TextView empty = (TextView) contacts.findViewById(R.id.empty_text);
        StandIn.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("获取家庭成员为空", empty.getText().toString());

        contacts.findViewById(R.id.title_confirm).performClick();
        ShadowActivity.IntentForResult started = shadowOf(contacts).getNextStartedActivityForResult();
        assertEquals(AddFamilyActivity.class.getName(), started.intent.getComponent().getClassName());
        final AddFamilyActivity add = submit(started.intent, "陈小红", "630102201001010021");
        StandIn.idleUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        shadowOf(contacts).receiveResult(started.intent, Activity.RESULT_OK, null);
        final ListView list = (ListView) contacts.findViewById(R.id.choose_list_left);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("陈小红", row(list, 0, R.id.mycontact_name));
        assertEquals("女性", row(list, 0, R.id.mycontact_sex));
        assertEquals("身份证: 630102********0021", row(list, 0, R.id.mycontact_CardNum));
        assertEquals("电话: 139****0032", row(list, 0, R.id.mycontact_phone));

        list.getAdapter().getView(0, null, list).findViewById(R.id.mycontact_delete).performClick();
        confirm("是否删除该家庭成员?");
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("家庭成员删除成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(server.list("family").toString().contains("630102201001010021"));
    }

    @Test
    public void unregisteredMemberIsSignedUpThenAdded() throws Exception {
        JsonObject user = Accounts.addUser(server, "13900000033", "630102199201010050", "林强", "abc123");
        Accounts.loggedIn(server, RuntimeEnvironment.getApplication(), user);
        final AddFamilyActivity add = submit(new Intent(), "林小军", "630102200506060070");
        confirm("该成员尚未注册");
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.FAMILY_OPEN_FLAG, started.intent.getIntExtra("openFlag", 0));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        assertEquals("林小军", ((TextView) register.findViewById(R.id.register_person_name)).getText().toString());
        assertEquals("630102200506060070", ((TextView) register.findViewById(R.id.register_person_id)).getText().toString());
        Accounts.fill(register, "林小军", "630102200506060070", "13900000034");
        Accounts.getCode(register);
        text(register, R.id.register_verification_code, Accounts.smsCode(server, "13900000034"));
        register.onClickEvent(null);
        confirm("注册成功");
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        StandIn.idleUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(server.list("family").toString().contains("\"member_id\":\"630102200506060070\""));
    }
}
