// Stand-in for AnyChat's core SDK (com.bairuitech.anychat: a native video and chat SDK with its
// server), which is not served. It works in-process: getInstance gives the app's client, and
// new AnyChatCoreSDK() another user of the same process. Clients connect (the address is never
// dialled), log in under a name, enter a room, list who else is in it, and send text to one of
// them; asking for a user's camera or microphone only checks that the user is there, as no media
// device runs in-process. Events arrive on the main thread. Options and the camera and sensor
// helpers have nothing to drive here and do nothing.
package com.bairuitech.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AnyChatCoreSDK {
    /** Error codes of this stand-in: 0 is success. */
    private static final int ERROR_NOT_CONNECTED = 2;
    private static final int ERROR_NOT_LOGGED_IN = 3;
    private static final int ERROR_NO_NAME = 4;
    private static final int ERROR_USER_NOT_IN_ROOM = 5;

    private static final Object LOCK = new Object();
    private static final List<AnyChatCoreSDK> ONLINE = new ArrayList<>();
    private static int nextUserId = 1001;
    private static AnyChatCoreSDK instance;

    public static final CameraHelper mCameraHelper = new CameraHelper();
    public final SensorHelper mSensorHelper = new SensorHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AnyChatBaseEvent baseEvent;
    private AnyChatTextMsgEvent textEvent;
    private boolean connected;
    private int userId = -1;
    private String userName;
    private int roomId = -1;

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new AnyChatCoreSDK();
        }
        return instance;
    }

    public void InitSDK(int osVersion, int flags) {
    }

    public static void SetSDKOptionInt(int option, int value) {
    }

    public void SetBaseEvent(AnyChatBaseEvent event) {
        baseEvent = event;
    }

    public void SetTextMessageEvent(AnyChatTextMsgEvent event) {
        textEvent = event;
    }

    public int Connect(String address, int port) {
        connected = true;
        handler.post(new Runnable() {
            public void run() {
                if (baseEvent != null) {
                    baseEvent.OnAnyChatConnectMessage(true);
                }
            }
        });
        return 0;
    }

    /**
     * The password is ignored here; AnyChat's Login sends name and password to its server, which
     * answers through OnAnyChatLoginMessage.
     */
    public int Login(String name, String password) {
        final int code = !connected ? ERROR_NOT_CONNECTED : TextUtils.isEmpty(name) ? ERROR_NO_NAME : 0;
        if (code == 0) {
            synchronized (LOCK) {
                if (userId == -1) {
                    userId = nextUserId++;
                    ONLINE.add(this);
                }
                userName = name;
            }
        }
        final int id = code == 0 ? userId : -1;
        handler.post(new Runnable() {
            public void run() {
                if (baseEvent != null) {
                    baseEvent.OnAnyChatLoginMessage(id, code);
                }
            }
        });
        return code;
    }

    /**
     * The room password is ignored here, and any room number is entered.
     */
    public int EnterRoom(final int room, String password) {
        final List<AnyChatCoreSDK> others;
        synchronized (LOCK) {
            if (userId == -1) {
                return ERROR_NOT_LOGGED_IN;
            }
            leaveRoom();
            roomId = room;
            others = othersInRoom();
        }
        handler.post(new Runnable() {
            public void run() {
                if (baseEvent != null) {
                    baseEvent.OnAnyChatEnterRoomMessage(room, 0);
                    baseEvent.OnAnyChatOnlineUserMessage(others.size() + 1, room);
                }
            }
        });
        notifyAtRoom(others, true);
        return 0;
    }

    /** The ids of the others in this client's room. */
    public int[] GetOnlineUser() {
        synchronized (LOCK) {
            List<AnyChatCoreSDK> others = othersInRoom();
            int[] ids = new int[others.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = others.get(i).userId;
            }
            return ids;
        }
    }

    public String GetUserName(int id) {
        synchronized (LOCK) {
            for (AnyChatCoreSDK user : ONLINE) {
                if (user.userId == id) {
                    return user.userName;
                }
            }
            return null;
        }
    }

    public int SendTextMessage(final int toUserId, final int secret, final String message) {
        AnyChatCoreSDK target = null;
        synchronized (LOCK) {
            if (userId == -1) {
                return ERROR_NOT_LOGGED_IN;
            }
            for (AnyChatCoreSDK user : othersInRoom()) {
                if (user.userId == toUserId) {
                    target = user;
                }
            }
        }
        if (target == null) {
            return ERROR_USER_NOT_IN_ROOM;
        }
        final AnyChatCoreSDK to = target;
        final int from = userId;
        to.handler.post(new Runnable() {
            public void run() {
                if (to.textEvent != null) {
                    to.textEvent.OnAnyChatTextMessage(from, toUserId, secret != 0, message);
                }
            }
        });
        return 0;
    }

    /**
     * Opens (1) or closes (0) a user's camera stream, -1 being one's own. There is no camera
     * in-process, so this only checks that the user is oneself or in one's room.
     */
    public int UserCameraControl(int id, int open) {
        return checkUser(id);
    }

    /** As UserCameraControl, for a user's microphone stream. */
    public int UserSpeakControl(int id, int open) {
        return checkUser(id);
    }

    private int checkUser(int id) {
        synchronized (LOCK) {
            if (userId == -1) {
                return ERROR_NOT_LOGGED_IN;
            }
            if (id == -1 || id == userId) {
                return 0;
            }
            for (AnyChatCoreSDK user : othersInRoom()) {
                if (user.userId == id) {
                    return 0;
                }
            }
            return ERROR_USER_NOT_IN_ROOM;
        }
    }

    public int LeaveRoom(int room) {
        synchronized (LOCK) {
            leaveRoom();
        }
        return 0;
    }

    public int Logout() {
        synchronized (LOCK) {
            leaveRoom();
            ONLINE.remove(this);
            userId = -1;
        }
        return 0;
    }

    public void Release() {
        Logout();
        connected = false;
        baseEvent = null;
        textEvent = null;
        synchronized (AnyChatCoreSDK.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Call with LOCK held. */
    private void leaveRoom() {
        if (roomId != -1) {
            List<AnyChatCoreSDK> others = othersInRoom();
            roomId = -1;
            notifyAtRoom(others, false);
        }
    }

    /** Call with LOCK held. */
    private List<AnyChatCoreSDK> othersInRoom() {
        List<AnyChatCoreSDK> others = new ArrayList<>();
        for (AnyChatCoreSDK user : ONLINE) {
            if (user != this && roomId != -1 && user.roomId == roomId) {
                others.add(user);
            }
        }
        return others;
    }

    private void notifyAtRoom(List<AnyChatCoreSDK> users, final boolean enter) {
        final int id = userId;
        for (final AnyChatCoreSDK user : users) {
            user.handler.post(new Runnable() {
                public void run() {
                    if (user.baseEvent != null) {
                        user.baseEvent.OnAnyChatUserAtRoomMessage(id, enter);
                    }
                }
            });
        }
    }

    /** Camera helper: there is no camera to drive in-process. */
    public static class CameraHelper {
        public void SetContext(Context context) {
        }
    }

    /** Orientation sensor helper: there is no sensor to drive in-process. */
    public static class SensorHelper {
        public void InitSensor(Context context) {
        }
    }
}
