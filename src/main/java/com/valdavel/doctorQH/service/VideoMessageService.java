/*
 * Keeps a long-lived MessageClient connection under the stored identity id and turns incoming
 * messages into video-call launches or in-app chat broadcasts. A single-thread scheduler retries
 * connect() every 8 seconds while is_connect is false and a network is active. A connectivity
 * receiver also calls connect() when any network is connected, or clears is_connect when none is.
 * The connection callbacks set or clear is_connect, which is the only state the retry loop checks.
 * A "message_video_send" message stores room details, makes its sender the chat target and opens
 * the guide activity; any other message is rebroadcast with a send/arrived role. Bound callers use
 * MessageBinder to pick the target with addUser and send text with clientMessage. onDestroy
 * disconnects, unregisters the receiver and stops the scheduler.
 */
package com.valdavel.doctorQH.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.valdavel.doctorQH.activity.RomateVedioChatGuideActivity;
import com.valdavel.doctorQH.util.DoctorUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.message.MessageClient;

@Deprecated
public class VideoMessageService extends Service implements MessageClient.Listener {

    private SharedPreferences prefs;
    /**
     * Registered in initReceiver from onCreate and unregistered in onDestroy, so the two calls
     * must stay paired.
     */
    private ConnectBroadcastReceiver conBroadcastReceiver;
    private ConnectivityManager connectManager;
    /**
     * Created in startReconnect and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler;

    /**
     * This user's identity, read once in onCreate; it is the login id for connect(), is compared
     * with sender ids to pick the chat role, and is the second entry built in addUser.
     */
    private String arrived_id;
    private Handler m_messageHandler;

    /**
     * Empty until addUser runs; clientMessage sends to whatever id this holds.
     */
    private String chatMessageReceiver = "";
    private String user_id;
    /**
     * Together with the fields below it, this is filled from the last valid "message_video_send"
     * message and copied into the intent in startVideoChat.
     */
    private int room_id;
    private String room_password;
    private String hospital;
    private String department;
    private String userName;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder delegates to this one service instance.
        return new MessageBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
        arrived_id = prefs.getString("identyId", null);

        this.connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Looper.myLooper() here is the looper of the thread running onCreate, so messages posted
        // through SendHandlerMessage are handled on that thread.
        m_messageHandler = new MessageHandler(Looper.myLooper());

        //注册网络状态改变广播接收器
        initReceiver();

        // The first attempt runs immediately (initial delay 0), so a connection is tried as soon
        // as the service is created.
        startReconnect();
    }

    /**
     * 启动重连线程.当出现网络断线、登录失败、断开等时检测重连
     */
    private void startReconnect() {

        // With a single thread, scheduled attempts run one after another and never overlap each
        // other; the connectivity receiver can still call connect() separately on the receiver's
        // thread.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // 视频会话服务
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                Log.w("Reconnect", "is_connect=" + is_connect + "");
                if (is_connect) {
                   return;
                }

                if (isNetworkAvailable()) {
                    connect();
                }
            }
        }, 0, 8 * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 检查网络是否可用
     */
    private boolean isNetworkAvailable() {
        @SuppressLint("MissingPermission")
        NetworkInfo info = connectManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself as connected.
        return !(info == null || !info.isConnected());

    }

    private MessageClient messageClient;

    public void connect(){
        // Each call replaces the stored client, so disconnect() and clientMessage() act only on
        // the most recent connection.
        messageClient = MessageClient.connect(arrived_id, this);
    }

    public void disconnect(){
        if (messageClient != null) {
            messageClient.disconnect();
        }
    }

    /**
     * Written by the connection callbacks and by the connectivity receiver, and read on the
     * scheduler thread.
     */
    private boolean is_connect;

    public boolean isConnect() {
        return is_connect ;
    }

    public void OnConnectSuccess() {
        is_connect = true;
        Log.e("Login success", "is ok now");

    }

    public void OnConnectFail() {
        is_connect = false;
    }

    public void OnSynchronizeComplete() {
    }


    /**
     * 初始化网络状态改变广播接收器
     */
    private void initReceiver() {
        conBroadcastReceiver  = new ConnectBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(conBroadcastReceiver, filter);
    }

    /**
     * @param data      message content
     * @param type      business characters
     * @param userid    sender id
     * @param timestamp dispatch time
     * @param seq       sequence
     */

        public void OnRecvMessage(byte[] data, int type, String userid, long timestamp,
                int seq) {
        // The platform line separator is appended, so the last comma field ends with it; that is
        // why userName has "\n" removed below.
        String msgContent = new String(data) + System.getProperty("line.separator");
        Log.e("msgContent success", "msgContent=" + msgContent);
        if ( !TextUtils.isEmpty(msgContent)) {

            // For example, "message_video_send,1234,pw,H,D,Ann" plus "\n" splits into 6 fields,
            // giving room_id 1234, password "pw", hospital "H", department "D" and userName "Ann".
            String[] msgs = msgContent.split(",");
            if ("message_video_send".equals(msgs[0])){
                // At least six fields are required; with fewer, a "400" broadcast of type 1 is
                // sent on "message_arrived" and no call starts.
                if (msgs.length > 5) {
                    this.user_id = userid;
                    // A non-numeric second field makes Integer.parseInt throw
                    // NumberFormatException out of this callback.
                    room_id = Integer.parseInt(msgs[1]);
                    room_password = msgs[2];
                    hospital = msgs[3];
                    department = msgs[4];
                    userName = msgs[5].replace("\n", "");
                }else{
                   messageBroadcast("400", 1);
                   return;
                }

                // A room id of 0 or an empty password stops here, before the chat target is
                // changed or any activity is launched.
                if (room_id == 0 || TextUtils.isEmpty(room_password)) {
                    return;
                }

                // The inviting sender becomes the target for later clientMessage calls.
                addUser(user_id);
                startVideoChat();
                return;
            }

            String role = "";
            // Messages whose sender id equals this user's own id are tagged "send" and all others
            // "arrived", so listeners can tell echoes of their own messages from incoming ones.
            if (TextUtils.equals(arrived_id, userid)){
                role = "send";
            }else{
                role = "arrived";
            }
            messageBroadcast(msgContent, 2, role);
        }
    }

    public void OnRecvFileNotify(byte[] sender, int senderLength, String guid, int type,
            int size, int hasMsg, long timestamp) {
    }

    public void OnCommonNotify(byte[] sender, int senderLength, String noticeMessage,
            long timestamp) {
    }


    public void OnRecvHistoryMessage(byte[] data, int dataLength, String userid,
                                     long timestamp, int seq, int type, int flag) {
        String msgContent = new String(data) + System.getProperty("line.separator");
        Log.e("HistoryMessage success", "msgContent=" + msgContent);
    }

    public void OnNewFileID(int fileId) {
    }

    public void OnFileData(byte[] data, int dataLength, String fileName, int fileID,
            int type, long timestamp) {
    }

    public void OnFileMessageSendSuccessfully() {
    }

    public void OnFileMessageSendFailed() {
    }


    private void loadHistroyMessage() {

    }

    /**
     * Error/status broadcast on "message_arrived"; unlike the chat overload, it sets no package,
     * so it is not limited to this app.
     */
    private void messageBroadcast(String content, int type){
        Intent intent = new Intent();
        intent.setAction("message_arrived");
        intent.putExtra("message_type", type);
        intent.putExtra("message", content);
        sendBroadcast(intent);
    }

    /**
     * Chat broadcast on "message_chat" with type 2 and the sender role, kept inside this app.
     */
    private void messageBroadcast(String content, int type, String role){
        Intent intent = new Intent();
        intent.setAction("message_chat");
        intent.setPackage(getPackageName());
        intent.putExtra("message_type", type);
        intent.putExtra("message_role", role);
        intent.putExtra("message", content);
        sendBroadcast(intent);
    }

    private void startVideoChat() {

        //跳转指南页
        Intent intent = new Intent(this, RomateVedioChatGuideActivity.class);
        intent.setPackage(getPackageName());
        // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP reuses the
        // guide page if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Tells the guide page whether the app was in the foreground when the invitation arrived.
        intent.putExtra("isRunningForeground", !DoctorUtil.isAppIsInBackground(this));
        intent.putExtra("roomId", room_id);
        intent.putExtra("roomPass", room_password);
        intent.putExtra("userName", userName);
        intent.putExtra("department", department);
        intent.putExtra("hospital", hospital);
        startActivity(intent);
    }


    class ConnectBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            //如果操作的是网络状态的变化，说明用户刚开启联网功能、或者从没有网络到有网络
                // 网络状态改变
                if (connectManager != null) {
                    boolean connectState = false;
                    // From Lollipop on, each Network is inspected; earlier versions use
                    // getAllNetworkInfo, which can return null and is checked for that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Network[] networks = connectManager.getAllNetworks();
                        for (Network network : networks) {
                            NetworkInfo _info = connectManager.getNetworkInfo(network);
                            if (_info.getState().equals(NetworkInfo.State.CONNECTED)) {
                                // 有网络连接，进行服务器连接
                                connectState = true;
                                break;
                            }
                        }
                    } else {
                        NetworkInfo[] networks = connectManager.getAllNetworkInfo();
                        if (networks != null) {
                            for (NetworkInfo _info : networks) {
                                if (_info.getState() == NetworkInfo.State.CONNECTED) {
                                    // 有网络连接，进行服务器连接
                                    connectState = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Unlike the scheduled task, this calls connect() without checking is_connect,
                    // so any connected network triggers a new connection.
                    if(connectState) {
                        connect();
                    } else {
                        is_connect = false;
                    }
                }
            } else if (intent.getAction().equals("message_chat")) {
                //查看通讯状态
               if (!"RemoteChatActivity".equals(getRunningActivityName(VideoMessageService.this))) {

                    showNotify();
                }
            }
        }
    }

    /**
     * 发送消息给当前视频对象
     */
    public int clientMessage(String content) {

        // Null or empty content returns -1 without sending anything.
        if(TextUtils.isEmpty(content)) {
            return -1;
        }

        // For example, "hi" becomes "message_video_arrived,hi" before being converted to bytes
        // with the platform default charset.
        String tmp = "message_video_arrived" + "," + content;
        byte[] messagecontent = tmp.getBytes();

        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date = new Date();
        String timestamp  = sfd.format(date);
        // Returns -1 when no connection has been made; otherwise returns sendMessage's result for
        // type 1 to the current chat target.
        return messageClient == null ? -1 : messageClient.sendMessage(chatMessageReceiver, messagecontent, 1);
    }

    /**
     * Only stores userId as the chat target, and always returns 0.
     */
    public int addUser(String userId) {
        String touserId[] = {userId, arrived_id};
        this.chatMessageReceiver = userId;
        return 0;
    }

    public void SendHandlerMessage(Message msg){
        m_messageHandler.sendMessage(msg);
    }


    /**
     * 激活广播
     */
    private void showNotify() {
        //创建和发送广播可以直接使用Intent这个类
        Intent intent = new Intent();
        //给Intent设置Action属性,内容自定义
        intent.setAction("MLY");
        intent.putExtra("info", "广播发送了");
        //调用sendBroadcast()把广播发送出去
        sendBroadcast(intent);
    }

    /**
     * 获取当前包名
     *
     */
    public static String getCurrentPkgName(Context context){
        // Reads the hidden RunningAppProcessInfo field "processState" by reflection; if that
        // lookup fails, state stays 0 and the method returns null.
        Field processStateField = null;
        try {
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List list = am.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo currentInfo = null;
        Iterator i = list.iterator();
        while((i.hasNext()))
        {
            ActivityManager.RunningAppProcessInfo appProcess = (
                    ActivityManager.RunningAppProcessInfo)(i.next());
            if(appProcess.importance !=
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            int state = 0;
            try {
                if (processStateField != null) {
                    state = processStateField.getInt(appProcess);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the process name of the first foreground-importance process whose state is
            // 2.
            if(state == 2) {
                currentInfo = appProcess;
                break;
            }
        }
        if(currentInfo != null){
            return currentInfo.processName;
        }
        return null;
    }

    /**
     * 获取当前activity name
     *
     */
    public static String getRunningActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        // Uses the top activity of the most recent task; get(0) throws if no task is returned. For
        // example, "com.a.RemoteChatActivity" becomes "RemoteChatActivity".
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        runningActivity = runningActivity.substring(runningActivity
                .lastIndexOf(".") + 1);
        return runningActivity;
    }

    @Override
    public void onDestroy() {
        disconnect();
        unregisterReceiver(conBroadcastReceiver);
        // shutdownNow cancels future retry ticks and interrupts a running one.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * Each method forwards to the matching service method; sendPicMessage always yields -1 because
     * clientPicMessage returns -1.
     */
    public class MessageBinder extends Binder {

        public int sendMessage(String content) {
            return clientMessage(content);
        }

        public int sendPicMessage(String picName, String picGuid) {
            return clientPicMessage(picName, picGuid);
        }

        public int add(String userId) {
            return addUser(userId);
        }

    }

    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 has a case, and it does nothing, so messages posted via
            // SendHandlerMessage have no effect.
            switch (msg.what) {
                case 1: {
                    break;
                }
            }
        }
    }

    //图片消息
    public int clientPicMessage(String picName, String picGuid) {
        return -1;
    }
}
