/*
 * Tests the remote clinic screens using two extra AnyChatCoreSDK clients in the same process, one
 * logged in as the doctor and one as another user, both in room 1. setUp connects them, stores the
 * patient's user_name and starts the main screen, whose list must come to one row. open taps a
 * button on that row to start text or video chat. The doctor client's text event fills
 * doctorInbox, so the text test can check messages in both directions. tearDown destroys the
 * screen before releasing both clients.
 */
package com.valdavel.doctorQH.video;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.AnyChatRomateClinicMainActivity;
import com.valdavel.doctorQH.activity.AnyChatTextActivity;
import com.valdavel.doctorQH.activity.AnyChatVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online clinic over the in-process AnyChat client: the online doctors, text chat and video. */
@RunWith(RobolectricTestRunner.class)
public class AnyChatTest {
    /**
     * The client acting as the doctor; its text message callback fills doctorInbox and it replies
     * through SendTextMessage.
     */
    private final AnyChatCoreSDK doctor = new AnyChatCoreSDK();
    /**
     * A second online user whose presence checks that the list is filtered and not simply every
     * user in the room.
     */
    private final AnyChatCoreSDK passerBy = new AnyChatCoreSDK();
    /**
     * Written from the SDK callback and polled by the idleUntil in textChatWithAnOnlineDoctor.
     */
    private final List<String> doctorInbox = new ArrayList<>();
    private ActivityController<AnyChatRomateClinicMainActivity> main;
    private ListView doctors;

    @Before
    public void setUp() throws Exception {
        // Registered before Connect, so a message that arrives right after entering the room is
        // not missed.
        doctor.SetTextMessageEvent((from, to, secret, message) -> doctorInbox.add(message));
        for (AnyChatCoreSDK user : new AnyChatCoreSDK[]{doctor, passerBy}) {
            // Each client connects, logs in and enters room 1 in that order, so both are online
            // before the main screen starts.
            user.Connect("127.0.0.1", 8906);
            user.Login(user == doctor ? "刘安" : "路人", "");
            user.EnterRoom(1, "");
        }
        // Saved before the main screen is built, because doctorsSeeThePatientUnderTheSavedName
        // expects the app to appear online under this name.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE)
                .edit().putString("user_name", "张明").commit();
        main = Robolectric.buildActivity(AnyChatRomateClinicMainActivity.class).setup();
        doctors = (ListView) main.get().findViewById(R.id.list_view);
        // only online users who are known doctors are listed
        StandIn.idleUntil(() -> doctors.getAdapter().getCount() == 1);
    }

    @After
    public void tearDown() {
        // The screen goes first, then the clients are released, so the screen never outlives the
        // clients it is watching.
        main.destroy();
        doctor.Release();
        passerBy.Release();
    }

    /**
     * Asserts that row 0 is the doctor before clicking the given button, then returns the intent
     * the main screen started.
     */
    private Intent open(int button) {
        View row = doctors.getAdapter().getView(0, null, doctors);
        assertEquals("刘安", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(button).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void textChatWithAnOnlineDoctor() throws Exception {
        Intent intent = open(R.id.text_chat);
        assertEquals(AnyChatTextActivity.class.getName(), intent.getComponent().getClassName());
        AnyChatTextActivity chat = Robolectric.buildActivity(AnyChatTextActivity.class, intent).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.content);
        EditText input = (EditText) chat.findViewById(R.id.input_text);

        input.setText("医生您好");
        chat.findViewById(R.id.send_msg).performClick();
        StandIn.idleUntil(() -> doctorInbox.contains("医生您好"));
        // A successful send clears the input field.
        assertEquals("", input.getText().toString());

        // The UserselfID extra holds the patient's user id as a string; the doctor sends to it,
        // and the message list grows from one row to two.
        doctor.SendTextMessage(Integer.parseInt(intent.getStringExtra("UserselfID")), 0, "请讲");
        StandIn.idleUntil(() -> messages.getAdapter().getCount() == 2);
        // only the doctor's message shows the doctor's picture, also in a row reused for one's own
        View doctorRow = messages.getAdapter().getView(1, null, messages);
        assertNotNull(((ImageView) doctorRow.findViewById(R.id.roleHeaderImg)).getDrawable());
        View ownRow = messages.getAdapter().getView(0, doctorRow, messages);
        assertNull(((ImageView) ownRow.findViewById(R.id.roleHeaderImg)).getDrawable());

        // once the doctor has left, sending fails and the text stays
        doctor.LeaveRoom(-1);
        // Waiting for the list to empty makes sure the app has seen the doctor leave before the
        // second send is tried.
        StandIn.idleUntil(() -> doctors.getAdapter().getCount() == 0);
        input.setText("还在吗");
        chat.findViewById(R.id.send_msg).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("发送失败"));
        assertEquals("还在吗", input.getText().toString());
        // Still two rows: the failed message was not added to the list.
        assertEquals(2, messages.getAdapter().getCount());
    }

    @Test
    public void doctorsSeeThePatientUnderTheSavedName() {
        List<String> online = new ArrayList<>();
        // Online users are read through the doctor's client, so the check shows the name under
        // which the app logged the patient in.
        for (int id : doctor.GetOnlineUser()) {
            online.add(doctor.GetUserName(id));
        }
        assertTrue(online.toString(), online.contains("张明"));
    }

    @Test
    public void videoWithAnOnlineDoctor() {
        Intent intent = open(R.id.vedio_chat);
        assertEquals(AnyChatVideoActivity.class.getName(), intent.getComponent().getClassName());
        AnyChatVideoActivity video = Robolectric.buildActivity(AnyChatVideoActivity.class, intent).setup().get();
        assertEquals("视频通话中", ((TextView) video.findViewById(R.id.video_state)).getText().toString());
        video.findViewById(R.id.hang_up).performClick();
        assertTrue(video.isFinishing());
    }
}
