/*
 * Exercises the family-member screens against the shared test server: ContactActivity lists
 * members, AddFamilyActivity adds one and returns a result, and each row's delete button removes a
 * member after a confirmation. Tests log in through the inherited logIn or StandIn.logIn, then
 * wait with StandIn.idleUntil for asynchronous replies before asserting. Results between screens
 * are handed back by hand with receiveResult, because the tests drive each activity separately.
 */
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
import com.valdavel.doctorQH.standin.AccountModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Family members: list (S_03010), add (AddFamilyActivity, S_03021), delete (S_03022). */
@RunWith(RobolectricTestRunner.class)
public class FamilyMembersTest extends Accounts {

    /**
     * Inflates a fresh view for adapter position 0 and reads one TextView's text. Only the first
     * row is ever read, which is why the first test waits for a count of exactly one before
     * checking fields.
     */
    private static String row(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void addedMemberShowsInTheReloadedListAndCanBeDeleted() throws Exception {
        assertEquals(Activity.RESULT_OK, logIn("13800000001", "123456"));
        final ContactActivity contacts = Robolectric.setupActivity(ContactActivity.class);
        final TextView empty = (TextView) contacts.findViewById(R.id.empty_text);
        // The list reply arrives asynchronously, so the empty view's visibility is polled rather
        // than read at once.
        StandIn.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("获取家庭成员为空", empty.getText().toString());

        contacts.findViewById(R.id.title_confirm).performClick();
        // title_confirm opens AddFamilyActivity for a result. The recorded intent is reused both
        // to build the add screen and to deliver its result back to the list.
        ShadowActivity.IntentForResult started = shadowOf(contacts).getNextStartedActivityForResult();
        assertEquals(AddFamilyActivity.class.getName(), started.intent.getComponent().getClassName());
        AddFamilyActivity add = addFamily(started.intent, "李华", LI);
        StandIn.idleUntil(add::isFinishing);
        // The add screen's result code is delivered to the list screen with no data intent. The
        // list is then expected to show the new member after reloading, not from returned data.
        shadowOf(contacts).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
        final ListView list = (ListView) contacts.findViewById(R.id.choose_list_left);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("李华", row(list, R.id.mycontact_name));
        assertEquals("女性", row(list, R.id.mycontact_sex));
        assertEquals("身份证: 630102********2342", row(list, R.id.mycontact_CardNum));
        assertEquals("电话: 138****0002", row(list, R.id.mycontact_phone));

        // Inflating row 0 through the adapter is enough to reach its delete button without laying
        // out the ListView.
        list.getAdapter().getView(0, null, list).findViewById(R.id.mycontact_delete).performClick();
        confirm("是否删除该家庭成员?");
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("家庭成员删除成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyDeleteReplyKeepsTheMemberAndSaysItFailed() throws Exception {
        // Seeds a family link directly into the server's family list, synchronizing on
        // server.users, so a delete target exists without going through AddFamilyActivity.
        JsonObject link = new JsonObject();
        link.addProperty("user_id", LI);
        link.addProperty("member_id", "630102199001011235");  // 张明
        synchronized (server.users) {
            server.list("family").add(link);
        }
        // Makes the delete request fail for this test only. The finally block re-registers
        // AccountModule whether or not the assertions pass.
        server.web("S_03022", req -> { throw new Exception() { @Override public String toString() { return ""; } }; });  // 500, no body
        try {
            StandIn.logIn(server, "13800000002");
            final ContactActivity contacts = Robolectric.setupActivity(ContactActivity.class);
            final ListView list = (ListView) contacts.findViewById(R.id.choose_list_left);
            StandIn.idleUntil(() -> list.getAdapter().getCount() > 0);
            // The count is taken before deleting so the final assertion shows the failed delete
            // left the row in place.
            int count = list.getAdapter().getCount();
            list.getAdapter().getView(0, null, list).findViewById(R.id.mycontact_delete).performClick();
            confirm("是否删除该家庭成员?");
            // After the delete confirmation, a second dialog reporting the failure must appear and
            // be confirmed.
            confirm("失败");
            assertEquals(count, list.getAdapter().getCount());
        } finally {
            new AccountModule().register(server);
        }
    }

    @Test
    public void unregisteredMemberIsSignedUpThenAdded() throws Exception {
        assertEquals(Activity.RESULT_OK, logIn("13800000002", "654321"));
        // The ID number given here belongs to no registered user. The add screen must therefore
        // prompt that the member is not registered, and confirming opens RegisterActivity for a
        // result with FAMILY_OPEN_FLAG in openFlag.
        final AddFamilyActivity add = addFamily(new Intent(), "林小军", "630102200506060070");
        confirm("该成员尚未注册");
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.FAMILY_OPEN_FLAG, started.intent.getIntExtra("openFlag", 0));

        // Building RegisterActivity from the started intent checks that the name and ID typed on
        // the add screen are prefilled in the form.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        assertEquals("林小军", ((TextView) register.findViewById(R.id.register_person_name)).getText().toString());
        assertEquals("630102200506060070", ((TextView) register.findViewById(R.id.register_person_id)).getText().toString());
        signUp(register, "林小军", "630102200506060070", "13900000034");
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // The register screen's own result intent is passed back to the add screen. The add screen
        // must then finish with RESULT_OK once the member is added.
        shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        StandIn.idleUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }
}
