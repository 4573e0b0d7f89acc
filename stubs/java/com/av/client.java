// Stand-in for the com.av video meeting client (a native SDK and its meeting server), which is not
// served. It works in-process: every client of this process meets the others in one shared set of
// rooms, and the address given to ConnectServer is never dialled. Each client gets its callbacks on
// its own thread, as from a network. Frames sent as H.264 at the SDK's sending size (NV21, 320x240)
// reach the others decoded to RGB24, as the real client paints them; other frames and audio pass as
// sent.
package com.av;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class client {
    private static final Object LOCK = new Object();
    private static final Map<Integer, Room> ROOMS = new HashMap<>();
    private static int nextMember = 1;
    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 240;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static class Room {
        final String password;
        final List<client> members = new ArrayList<>();

        Room(String password) {
            this.password = password;
        }
    }

    private final OnEventNotifyListener events;
    private final OnRemoteListener remote;
    private ExecutorService thread;
    private boolean connected;
    private int member;
    private String name = "";
    private Room room;
    private int roomNumber;
    private boolean sendAudio = true;
    private boolean sendVideo = true;
    private final Set<Integer> hiddenShows = Collections.synchronizedSet(new HashSet<Integer>());
    private final Set<Integer> mutedTalks = Collections.synchronizedSet(new HashSet<Integer>());

    public client(OnEventNotifyListener events, OnRemoteListener remote) {
        this.events = events;
        this.remote = remote;
    }

    public void init() {
        if (thread == null) {
            thread = Executors.newSingleThreadExecutor();
        }
    }

    private void post(Runnable r) {
        ExecutorService t = thread;
        if (t != null) {
            try {
                t.execute(r);
            } catch (RejectedExecutionException ignored) {
                // released meanwhile
            }
        }
    }

    public void ConnectServer(String address, short port) {
        if (thread == null) {
            events.OnConnectFail();
            return;
        }
        synchronized (LOCK) {
            if (!connected) {
                connected = true;
                member = nextMember++;
            }
        }
        post(new Runnable() {
            public void run() {
                events.OnRecvOnLine(0, new char[0], true, new byte[0], (short) 0);
            }
        });
    }

    public void EntryMeeting(final int roomnumber, String RoomPS, String MyMinuteUnique, boolean bAudio, final boolean bVideo) {
        final int[] list;
        final List<client> others;
        final int state = (bAudio ? 1 : 0) | (bVideo ? 2 : 0);
        synchronized (LOCK) {
            if (!connected) {
                return;
            }
            leave();
            Room r = ROOMS.get(roomnumber);
            if (r == null) {
                r = new Room(RoomPS == null ? "" : RoomPS);
                ROOMS.put(roomnumber, r);
            } else if (!r.password.equals(RoomPS)) {
                post(new Runnable() {
                    public void run() {
                        events.OnNotifyOneInfo(1, "房间密码错误".getBytes(UTF8));
                    }
                });
                return;
            }
            others = new ArrayList<>(r.members);
            r.members.add(this);
            room = r;
            roomNumber = roomnumber;
            name = MyMinuteUnique == null ? "" : MyMinuteUnique;
            list = new int[r.members.size()];
            for (int i = 0; i < list.length; i++) {
                list[i] = r.members.get(i).member;
            }
        }
        final int me = member;
        post(new Runnable() {
            public void run() {
                events.OnMemberEntryRoom(roomnumber, me, bVideo, state, list.length);
                events.OnListMembers(list);
            }
        });
        for (final client other : others) {
            other.post(new Runnable() {
                public void run() {
                    other.events.OnMemberEntryRoom(roomnumber, me, bVideo, state, list.length);
                }
            });
        }
    }

    /** Leaves the current room, telling the members who stay. Call with LOCK held. */
    private void leave() {
        if (room == null) {
            return;
        }
        room.members.remove(this);
        if (room.members.isEmpty()) {
            ROOMS.remove(roomNumber);
        }
        final int me = member;
        final int number = roomNumber;
        for (final client other : room.members) {
            other.post(new Runnable() {
                public void run() {
                    other.events.OnMemberExitRoom(me, number, false);
                }
            });
        }
        room = null;
    }

    /** The others in this client's room, or none. */
    private List<client> others() {
        synchronized (LOCK) {
            List<client> list = new ArrayList<>();
            if (room != null) {
                list.addAll(room.members);
                list.remove(this);
            }
            return list;
        }
    }

    public void ExitMeeting() {
        synchronized (LOCK) {
            leave();
        }
    }

    public void KickOne(int membernumber) {
        final client kicked;
        final int number;
        synchronized (LOCK) {
            kicked = find(membernumber);
            if (kicked == null) {
                return;
            }
            number = roomNumber;
            kicked.leave();
        }
        kicked.post(new Runnable() {
            public void run() {
                kicked.events.OnMemberExitRoom(kicked.member, number, false);
            }
        });
    }

    private client find(int membernumber) {
        for (client c : others()) {
            if (c.member == membernumber) {
                return c;
            }
        }
        return null;
    }

    public void release() {
        synchronized (LOCK) {
            leave();
            connected = false;
        }
        if (thread != null) {
            thread.shutdown();
            thread = null;
        }
    }

    /** Frames pass as they are sent: there is no encoder to pace in-process. */
    public void SetVideoFrameRate(int framerate) {
    }

    public void SetMyMemberName(String name) {
        this.name = name == null ? "" : name;
    }

    public void SetDeviceState(boolean bAudio, boolean bVideo) {
        sendAudio = bAudio;
        sendVideo = bVideo;
    }

    /** Link quality 0 (none) to 4 (best); in-process it is the best while connected. */
    public int GetNetworkState(int minzu) {
        return connected ? 4 : 0;
    }

    public void SendFrame(byte[] bh264, final boolean bH264) {
        if (!sendVideo || bh264 == null) {
            return;
        }
        final byte[] frame = bH264 && bh264.length == FRAME_WIDTH * FRAME_HEIGHT * 3 / 2
                ? nv21ToRgb24(bh264, FRAME_WIDTH, FRAME_HEIGHT) : bh264.clone();
        final int me = member;
        final int number = roomNumber;
        for (final client other : others()) {
            if (!other.hiddenShows.contains(me)) {
                other.post(new Runnable() {
                    public void run() {
                        other.remote.OnRemotePaint(me, number, bH264, frame, frame.length, true);
                    }
                });
            }
        }
    }

    public void SendAudio(byte[] audiostream, final int audiolength) {
        if (!sendAudio || audiostream == null || audiolength <= 0) {
            return;
        }
        final byte[] audio = Arrays.copyOf(audiostream, Math.min(audiolength, audiostream.length));
        final int me = member;
        final int number = roomNumber;
        for (final client other : others()) {
            if (!other.mutedTalks.contains(me)) {
                other.post(new Runnable() {
                    public void run() {
                        other.remote.OnRemotePlay(me, number, false, audio, audio.length, (short) 0, 0);
                    }
                });
            }
        }
    }

    public void SendMessage(String message) {
        if (message == null) {
            return;
        }
        final byte[] text = message.getBytes(UTF8);
        final byte[] from = name.getBytes(UTF8);
        final int me = member;
        for (final client other : others()) {
            other.post(new Runnable() {
                public void run() {
                    other.events.OnRecvMessage(text, from, me);
                }
            });
        }
    }

    public void AssignOneShow(int membernumber) {
        hiddenShows.remove(membernumber);
    }

    public void ExitOneShow(int membernumber) {
        hiddenShows.add(membernumber);
    }

    public void AssignOneTalk(int membernumber) {
        mutedTalks.remove(membernumber);
    }

    public void ExitOneTalk(int membernumber) {
        mutedTalks.add(membernumber);
    }

    private static byte[] nv21ToRgb24(byte[] nv21, int width, int height) {
        byte[] rgb = new byte[width * height * 3];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = (nv21[y * width + x] & 0xff) - 16;
                int uv = frameSize + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int c = 1192 * Math.max(lum, 0);
                int i = (y * width + x) * 3;
                rgb[i] = (byte) clamp((c + 1634 * v) >> 10);
                rgb[i + 1] = (byte) clamp((c - 833 * v - 400 * u) >> 10);
                rgb[i + 2] = (byte) clamp((c + 2066 * u) >> 10);
            }
        }
        return rgb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
