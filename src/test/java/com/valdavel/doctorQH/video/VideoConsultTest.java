/*
 * Drives the patient side of a video consult under Robolectric, with an in-process meeting client
 * standing in for the network. A Doctor peer enters room ROOM first. RomateVedioChatActivity is
 * then started, bound to a hand-made VideoMessageService, and joins the same room, and the
 * doctor's callbacks show what crossed: sound, camera frames, muting and the exit. The other tests
 * send invitation texts through MessageClient to the service and follow the intents it starts or
 * broadcasts, up to the guide screen that opens the call. A test must create its Doctor before
 * startCall, which waits on doctor.entered, and tearDown releases whatever a test created.
 */
package com.valdavel.doctorQH.video;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.av.ClientCallBack;
import com.av.client;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.HomePageNewActivity;
import com.valdavel.doctorQH.activity.LoginActivity;
import com.valdavel.doctorQH.activity.RomateVedioChatActivity;
import com.valdavel.doctorQH.activity.RomateVedioChatGuideActivity;
import com.valdavel.doctorQH.service.VideoMessageService;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.message.MessageClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video consult over the in-process meeting client, and the invitation that starts it. */
@RunWith(RobolectricTestRunner.class)
public class VideoConsultTest {
    /**
     * The Doctor's EntryMeeting and the call intent's roomId extra both use this number, so both
     * sides meet in one room.
     */
    private static final int ROOM = 4321;

    /** The doctor's side of the meeting. */
    static class Doctor extends ClientCallBack {
        /**
         * The lists are synchronized because the client calls back on its own executor thread
         * while the test thread reads them.
         */
        final List<Integer> entered = Collections.synchronizedList(new ArrayList<Integer>());
        final List<Integer> exited = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * The byte arrays the callbacks hand over are kept whole, so later assertions can compare
         * exact lengths and contents.
         */
        final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
        final List<byte[]> audio = Collections.synchronizedList(new ArrayList<byte[]>());
        /**
         * The Doctor is both the event and the media listener of its own client, so every room
         * event and every remote frame or sound reaches the overrides below.
         */
        final client client = new client(this, this);

        /**
         * The doctor enters first, so its EntryMeeting makes the room with password "pw", and the
         * patient must send the same pass. Its own entry is also reported back to it, which is why
         * startCall waits for two entries.
         */
        Doctor() {
            client.init();
            // init must come first: without its thread, ConnectServer only reports a failed
            // connection. The address and port are not dialled in process.
            client.ConnectServer("127.0.0.1", (short) 6);
            client.EntryMeeting(ROOM, "pw", "王医生", true, true);
        }

        @Override
        public void OnMemberEntryRoom(int room, int member, boolean see, int state, int count) {
            // Member numbers arrive in order of entry: the doctor's own first, then the patient's.
            entered.add(member);
        }

        @Override
        public void OnMemberExitRoom(int member, int room, boolean audio) {
            // Filled when the patient leaves the room. The exit test waits on it after destroying
            // the activity.
            exited.add(member);
        }

        @Override
        public void OnRemotePaint(int from, int room, boolean h264, byte[] frame, int len, boolean key) {
            // A frame sent as H.264 at 320x240 NV21 arrives here already decoded to RGB24,
            // 320*240*3 = 230400 bytes.
            frames.add(frame);
        }

        @Override
        public void OnRemotePlay(int from, int room, boolean snap, byte[] data, int len, short c, int t) {
            // Only the data is kept. The first test checks its first byte against the microphone's
            // fill value.
            audio.add(data);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The AudioTrack listener set in setUp adds every buffer the app plays, so a non-empty list
     * means the doctor's voice was heard.
     */
    private final List<byte[]> played = Collections.synchronizedList(new ArrayList<byte[]>());
    private Doctor doctor;
    /**
     * The service and the server are set only by the tests that need them, and tearDown checks
     * each for null.
     */
    private ServiceController<VideoMessageService> service;
    private StandInServer server;

    @Before
    public void setUp() {
        // commit() writes at once, so this identity is in place before any service or activity
        // reads it. The guide test addresses its invitations to "patient-1".
        app.getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE).edit()
                .putString("identyId", "patient-1").putString("user_name", "张三").commit();
        // Device stand-ins: a front and a back camera, a microphone giving 20 ms of sound a read.
        for (int facing = 0; facing < 2; facing++) {
            // Camera ids 0 and 1 get facing 0 and 1, CameraInfo.CAMERA_FACING_BACK and
            // CAMERA_FACING_FRONT, so the call can find both cameras.
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                try {
                    // Sleeping 20 ms paces the reads like a real microphone instead of letting the
                    // recording loop spin. An interrupt ends the read with 0 bytes.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Every byte read is 7, so the first byte the doctor receives shows the sound came
                // from this microphone.
                java.util.Arrays.fill(buf, offset, offset + size, (byte) 7);
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
    }

    @After
    public void tearDown() {
        // Releasing the client takes the doctor out of the room and shuts down its callback
        // thread.
        if (doctor != null) {
            doctor.client.release();
        }
        if (server != null) {
            server.stop();
        }
        if (service != null) {
            service.destroy();
        }
    }

    private ActivityController<RomateVedioChatActivity> startCall() throws Exception {
        // Robolectric does not create a service in answer to bindService. The service is therefore
        // created here, and its binder is registered for the activity's bind to receive.
        service = Robolectric.buildService(VideoMessageService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VideoMessageService.class), service.get().onBind(null));
        // roomPass must equal the "pw" the Doctor set when it made the room, or the entry would be
        // refused.
        Intent intent = new Intent(app, RomateVedioChatActivity.class)
                .putExtra("roomId", ROOM).putExtra("roomPass", "pw").putExtra("userName", "王医生");
        // setup() takes the activity through create, start, resume and visible before the test
        // goes on.
        ActivityController<RomateVedioChatActivity> controller =
                Robolectric.buildActivity(RomateVedioChatActivity.class, intent).setup();
        // the doctor sees the patient enter (after its own entry)
        StandIn.idleUntil(() -> doctor.entered.size() >= 2);
        return controller;
    }

    @Test
    public void callPassesVideoAndSoundBothWaysAndExitLeavesTheRoom() throws Exception {
        // The Doctor must exist before startCall, which waits on its entered list.
        doctor = new Doctor();
        ActivityController<RomateVedioChatActivity> controller = startCall();
        RomateVedioChatActivity activity = controller.get();

        // the patient's microphone reaches the doctor
        StandIn.idleUntil(() -> !doctor.audio.isEmpty());
        assertEquals(7, doctor.audio.get(0)[0]);

        // a camera preview frame (480x320 NV21) goes out cropped and turned to 320x240; the camera
        // refills its one buffer at once, and a frame that comes while one waits to be sent is skipped
        activity.openCamera();
        // The activity's sending thread is found by its name so that it can be paused while frames
        // come in.
        Looper sending = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("romate_video_chat_send_thread")) {
                sending = looper;
            }
        }
        // While the sending looper is paused, the first all-zero frame waits unsent. The second
        // call, with the same buffer now refilled with 100, arrives while it waits and must be
        // dropped.
        ShadowLooper.pauseLooper(sending);
        // 480*320*3/2 = 230400 bytes: one 480x320 NV21 frame, a full luma plane plus a half-size
        // interleaved chroma plane.
        byte[] buffer = new byte[480 * 320 * 3 / 2];
        activity.onPreviewFrame(buffer, null);
        Arrays.fill(buffer, (byte) 100);
        activity.onPreviewFrame(buffer, null);
        ShadowLooper.unPauseLooper(sending);
        StandIn.idleUntil(() -> !doctor.frames.isEmpty());
        assertEquals(320 * 240 * 3, doctor.frames.get(0).length);
        // The 300 ms pause gives a second frame time to arrive if one had been queued. Exactly one
        // frame means the frame that came while the first waited was skipped.
        Thread.sleep(300);
        assertEquals(1, doctor.frames.size());
        // A fresh all-zero frame must give the same picture as the first, so the dropped all-100
        // frame left no trace in what is sent.
        activity.onPreviewFrame(new byte[480 * 320 * 3 / 2], null);
        StandIn.idleUntil(() -> doctor.frames.size() == 2);
        assertArrayEquals(doctor.frames.get(1), doctor.frames.get(0));

        // the doctor's voice is played
        doctor.client.SendAudio(new byte[320], 320);
        StandIn.idleUntil(() -> !played.isEmpty());

        // The exit button only finishes the activity. The test runs the lifecycle on to destroy
        // itself, and leaving the room then reaches the doctor as OnMemberExitRoom.
        activity.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        StandIn.idleUntil(() -> !doctor.exited.isEmpty());
    }

    @Test
    public void speakerToggleMutesTheDoctorAndTappingTheSmallViewSwapsViews() throws Exception {
        doctor = new Doctor();
        ActivityController<RomateVedioChatActivity> controller = startCall();
        RomateVedioChatActivity activity = controller.get();
        // Child 1 of surface_lauout is the small view the test taps. The patient's own view starts
        // there.
        ViewGroup surfaces = (ViewGroup) activity.findViewById(R.id.surface_lauout);
        assertSame(activity.findViewById(R.id.mine_surface_layout), surfaces.getChildAt(1));

        // Tapping the small view swaps the two views, so the doctor's view now sits at index 1.
        activity.findViewById(R.id.mine_surface_layout).performClick();
        assertSame(activity.findViewById(R.id.other_surface_layout), surfaces.getChildAt(1));

        // The first tap on voice mutes the doctor, and the second unmutes it. The same 320-byte
        // send is made after each tap, so only the mute state differs.
        activity.findViewById(R.id.voice).performClick();
        doctor.client.SendAudio(new byte[320], 320);
        // 300 ms is the time sound would need to come through. An empty played list after it
        // counts as silence.
        Thread.sleep(300);
        assertTrue(played.isEmpty());
        activity.findViewById(R.id.voice).performClick();
        doctor.client.SendAudio(new byte[320], 320);
        StandIn.idleUntil(() -> !played.isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutACameraTheCallEndsAtOnce() {
        // This undoes the two cameras setUp added, so this test alone runs with none.
        ShadowCamera.clearCameraInfo();
        // finish() in onCreate: Android goes straight on to onDestroy
        ActivityController<RomateVedioChatActivity> controller = Robolectric.buildActivity(
                RomateVedioChatActivity.class, new Intent(app, RomateVedioChatActivity.class).putExtra("roomId", ROOM));
        // Only create is run, not setup, because the activity finishes inside onCreate.
        assertTrue(controller.create().get().isFinishing());
        controller.destroy();
        // The toast says that no usable camera was found, so no video call can be made.
        assertEquals("未发现可用摄像头，不能进行视频通话！", ShadowToast.getTextOfLatestToast());
    }

    /** The doctor's message client; what the patient sends it is kept in inbox. */
    private static MessageClient doctorMessages(String doctorId, final List<String> inbox) {
        // The connect callbacks are left empty. Each message received is decoded with the
        // platform's default charset and appended to inbox.
        return MessageClient.connect(doctorId, new MessageClient.Listener() {
            public void OnConnectSuccess() {
            }

            public void OnConnectFail() {
            }

            public void OnRecvMessage(byte[] data, int type, String userid, long timestamp, int seq) {
                inbox.add(new String(data));
            }
        });
    }

    @Test
    public void invitationsReachTheUserWhoLoggedInLast() throws Exception {
        // The first user is logged in before the home page is built, so the service it starts
        // listens for that user.
        server = StandIn.start();
        StandIn.logIn(server, "13800000001");  // 张明
        Robolectric.buildActivity(HomePageNewActivity.class).setup();
        // Robolectric only records a start: the system's part is to create the service the app started
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VideoMessageService.class.getName(), started.getComponent().getClassName());
        // The service is built from the recorded intent and given startId 1, as the system would
        // do.
        service = Robolectric.buildService(VideoMessageService.class, started).create().startCommand(0, 1);
        StandIn.idleUntil(service.get()::isConnect);

        // An invitation is comma-separated text: message_video_send, room, pass, hospital,
        // department and doctor name. The guide intent must carry the last three.
        doctorMessages("doctor-3", new ArrayList<String>()).sendMessage("630102199001011235",
                "message_video_send,4321,pw,青海省人民医院,心血管内科,王建国".getBytes(), 1);
        // peek leaves the intent queued for the getNextStartedActivity just below.
        StandIn.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(RomateVedioChatGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("青海省人民医院", guide.getStringExtra("hospital"));
        assertEquals("心血管内科", guide.getStringExtra("department"));
        assertEquals("王建国", guide.getStringExtra("userName"));

        // 李华 logs in on the same device: the service now listens for her, and no longer for 张明
        LoginActivity login = StandIn.submitLogin(new Intent(), "13800000002", "654321");
        // A successful login finishes the login screen and starts the home page, which starts the
        // service again for the new user.
        StandIn.idleUntil(login::isFinishing);
        assertEquals(HomePageNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        started = shadowOf(app).getNextStartedService();
        // If the app stopped the service, the old instance is destroyed and a fresh one is made
        // from the new intent. Otherwise the same instance gets a second start command.
        if (shadowOf(app).getNextStoppedService() != null) {  // the system destroys a stopped service
            service.destroy();
            service = Robolectric.buildService(VideoMessageService.class, started).create();
        }
        service.startCommand(0, 2);
        StandIn.idleUntil(service.get()::isConnect);
        MessageClient doctor = doctorMessages("doctor-4", new ArrayList<String>());
        // The -1 answer to the first user's id shows that nobody listens for it any more, so this
        // invitation to room 4322 opens nothing.
        assertEquals(-1, doctor.sendMessage("630102199001011235", "message_video_send,4322,pw,a,b,c".getBytes(), 1));
        // Only the second user's invitation, to room 4323, may open the guide checked below.
        doctor.sendMessage("630102198512152342", "message_video_send,4323,pw,青海省人民医院,儿科,赵敏".getBytes(), 1);
        StandIn.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        guide = shadowOf(app).getNextStartedActivity();
        assertEquals(4323, guide.getIntExtra("roomId", -1));
        assertEquals("赵敏", guide.getStringExtra("userName"));
    }

    @Test
    public void invitationOpensTheGuideWhichStartsTheCall() throws Exception {
        // Here the service is created without the home page. It connects for the "patient-1" id
        // stored in setUp.
        service = Robolectric.buildService(VideoMessageService.class).create();
        StandIn.idleUntil(service.get()::isConnect);
        final List<String> doctorInbox = Collections.synchronizedList(new ArrayList<String>());
        MessageClient doctorMessages = doctorMessages("doctor-9", doctorInbox);

        // a short invitation is refused with "400"
        doctorMessages.sendMessage("patient-1", "message_video_send,4321,pw".getBytes(), 1);
        // The refused invitation has only three fields. The refusal comes as a "message_arrived"
        // broadcast carrying "400", and no guide is started.
        StandIn.idleUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent refused = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("message_arrived", refused.getAction());
        assertEquals("400", refused.getStringExtra("message"));
        assertNull(shadowOf(app).getNextStartedActivity());

        doctorMessages.sendMessage("patient-1", "message_video_send,4321,pw,第一人民医院,心内科,王医生".getBytes(), 1);
        StandIn.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(RomateVedioChatGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(4321, guide.getIntExtra("roomId", -1));
        assertEquals("pw", guide.getStringExtra("roomPass"));
        assertEquals("第一人民医院", guide.getStringExtra("hospital"));
        assertEquals("心内科", guide.getStringExtra("department"));
        assertEquals("王医生", guide.getStringExtra("userName"));
        assertTrue(guide.hasExtra("isRunningForeground"));

        // any other message is broadcast as chat, to this app alone
        doctorMessages.sendMessage("patient-1", "您好".getBytes(), 1);
        StandIn.idleUntil(() -> shadowOf(app).getBroadcastIntents().size() > 1);
        Intent chat = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("message_chat", chat.getAction());
        assertEquals(app.getPackageName(), chat.getPackage());
        assertEquals("arrived", chat.getStringExtra("message_role"));
        // trim() allows for whitespace around the text as it is passed on.
        assertEquals("您好", chat.getStringExtra("message").trim());

        // The guide is built from the very intent the service started, so its extras feed the call
        // intent checked below.
        RomateVedioChatGuideActivity guideActivity =
                Robolectric.buildActivity(RomateVedioChatGuideActivity.class, guide).setup().get();
        // The start button finishes the guide and starts the call, passing room, pass and doctor
        // name on unchanged.
        guideActivity.findViewById(R.id.btn_start).performClick();
        assertTrue(guideActivity.isFinishing());
        Intent call = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(RomateVedioChatActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(4321, call.getIntExtra("roomId", -1));
        assertEquals("pw", call.getStringExtra("roomPass"));
        assertEquals("王医生", call.getStringExtra("userName"));

        // leaving the call tells the inviting doctor
        ((VideoMessageService.MessageBinder) service.get().onBind(null)).sendMessage("400");
        StandIn.idleUntil(() -> !doctorInbox.isEmpty());
        assertEquals("message_video_arrived,400", doctorInbox.get(0));
    }
}
