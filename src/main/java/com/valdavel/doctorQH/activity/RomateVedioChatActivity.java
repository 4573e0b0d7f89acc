/*
 * Runs a two-party video call screen: it shows the local camera on a GL preview, sends cropped and
 * rotated NV21 frames and microphone audio through the ClientManager singleton, and renders remote
 * RGB frames and plays remote audio that arrive through a ClientCallBack. onCreate reads the
 * stored token and user name, takes the room id and password from the launch intent, builds both
 * surfaces, starts a one-second timer, and either connects to the server or enters the room.
 * Camera frames pass from onPreviewFrame to a background send thread, and remote frames pass from
 * the callback to a background receive thread. The flags isSending, isShowing, isInRoom and
 * isOnLive are shared across those threads. onDestroy shuts down the client, sound, timer and both
 * threads.
 */
package com.valdavel.doctorQH.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.av.ClientCallBack;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseActivity;
import com.valdavel.doctorQH.manager.ClientManager;
import com.valdavel.doctorQH.manager.SoundManager;
import com.valdavel.doctorQH.model.ScreenRotationDegree;
import com.valdavel.doctorQH.opengles.CameraGLRenderer;
import com.valdavel.doctorQH.opengles.CameraGLSurfaceView;
import com.valdavel.doctorQH.opengles.RGBGLRenderer;
import com.valdavel.doctorQH.service.VideoMessageService;
import com.valdavel.doctorQH.util.DoctorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程视频聊天界面
 */
public class RomateVedioChatActivity extends BaseActivity implements Camera.PreviewCallback, View.OnClickListener, CameraGLRenderer.CameraGLRendererInterface {


    //摄像头预览尺寸
    private static final int mCameraWidth = 480;
    private static final int mCameraHeight = 320;
    /**
     * NV21 holds a full-size Y plane plus a half-size interleaved VU plane, so 480 x 320 x 3/2 =
     * 230400 bytes. onPreviewFrame and sendData drop any frame of a different length.
     */
    private static final int mCameraBufferSize = mCameraWidth * mCameraHeight * 3/2;
    //发送给对方的分辨率
    private static final int mSendCameraWidth = 320;
    /**
     * sendData crops a 240-wide by 320-tall strip from the camera frame and then rotates it, which
     * yields this 320 x 240 size.
     */
    private static final int mSendCameraHeight = 240;
    //接收的图片尺寸
    private static final int mImageWidth = 320;
    private static final int mImageHeight = 240;
    /**
     * Three bytes per pixel gives 320 x 240 x 3 = 230400. OnRemotePaint only accepts remote frames
     * of exactly this length.
     */
    private static final int mImageByteLength = mImageWidth * mImageHeight * 3;

    /**
     * refreshSignalView only picks indexes 1 to 4 from this table.
     */
    private static final int[] signalSrcs = {
            R.drawable.signal_0,
            R.drawable.signal_1,
            R.drawable.signal_2,
            R.drawable.signal_3,
            R.drawable.signal_4,
    };

    private ImageView signalView;
    private TextView connectTimeView;

    private FrameLayout surfaceLayout;
    private LinearLayout mineSurfaceLayout;
    private LinearLayout otherSurfaceLayout;
    private CameraGLSurfaceView mineSurface;
    private CameraGLRenderer mineRenderer;
    private GLSurfaceView otherSurface;
    private RGBGLRenderer otherRenderer;
    private Bitmap otherBitmap;
    private static final int[] mColorBuf = new int[mImageWidth * mImageHeight];

    private TextView titleView;
    private TextView textChatTitleView;
    private ListView contentListView;
    private View btnTextChat;
    private View btnExit;
    private View btnSwitchCamera;
    private View textChatView;
    private TextMessageAdapter adapter;
    private List<Message> mList;
    private EditText inputTextView;
    private Button butSend;
    private TextView btnSpeak,btnVoice;

    /**
     * Seconds since the screen opened. TimerCommand increments it and refreshConnectTimeView
     * formats it.
     */
    private int connectTime;

    private Handler timerHandler = new Handler();
    private TimerCommand timerCommand;

    /**
     * True while the local preview is the small overlay. Tapping whichever layout is currently
     * small swaps the two.
     */
    private boolean isMineSamll = true;
    private boolean isFrontCamera = true;    //true:前置摄像头  false:后置摄像头
    private Camera mCamera = null;

    private ClientManager clientManager;
    private SoundManager soundManager;
    private String token;
    private String userName;
    private int roomId;
    private String roomPass;
    private boolean isSpeak = true;
    private boolean isVoice = true;
    private SharedPreferences prefs;
    private VideoMessageService.MessageBinder binder;
    private openBroadcastReceiver openReceiver;
    private InputMethodManager imm;
    /**
     * Cleared first in onDestroy so that onPreviewFrame and OnRemotePaint stop posting work to
     * threads that are about to quit.
     */
    private boolean isOnLive=true;

    /**
     * A background looper, so that cropping, rotating and SendFrame run off the camera callback
     * thread.
     */
    private HandlerThread sendHandlerThread;
    private Handler sendHandler;

    /**
     * A background looper that passes remote frames to the RGB renderer.
     */
    private HandlerThread receiveHandlerThread;
    private Handler receiveHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        prefs = getSharedPreferences("com.valdavel.doctorQH", MODE_PRIVATE);
        token = prefs.getString("token", null);
        this.userName = prefs.getString("user_name",null);
        Intent intent = getIntent();
        // roomId is -1 when the intent has no roomId extra.
        this.roomId = intent.getIntExtra("roomId", -1);
        this.roomPass =intent.getStringExtra("roomPass");
        setContentView(R.layout.activity_romate_chat_vedio);
        // getCameraInfo returns at most one front and one back camera. With none, the activity
        // finishes before any view or thread is set up, and the null checks in onDestroy cover the
        // fields left unset.
        List<Camera.CameraInfo> mCameraInfo = getCameraInfo();
        if (mCameraInfo == null || mCameraInfo.isEmpty()) {
            Toast.makeText(RomateVedioChatActivity.this, "未发现可用摄像头，不能进行视频通话！", Toast.LENGTH_LONG).show();
            finish();
            return;
        } else if (mCameraInfo.size() == 1) {
            if (mCameraInfo.get(0).facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                isFrontCamera = true;
            } else {
                isFrontCamera = false;
            }
        }
        surfaceLayout = (FrameLayout) findViewById(R.id.surface_lauout);
        mineSurfaceLayout = (LinearLayout) findViewById(R.id.mine_surface_layout);
        mineSurfaceLayout.setOnClickListener(this);
        mineSurface = (CameraGLSurfaceView) findViewById(R.id.mine_surface);
        // The activity is passed in as the CameraGLRendererInterface. onCreate never opens the
        // camera itself; the camera is opened through the openCamera and setCameraPreviewSize
        // overrides.
        mineSurface.setRenderer(mineRenderer=new CameraGLRenderer(this,mCameraWidth,mCameraHeight, ScreenRotationDegree.D_270));
        otherSurfaceLayout = (LinearLayout) findViewById(R.id.other_surface_layout);
        otherSurfaceLayout.setOnClickListener(this);
        otherSurface = (GLSurfaceView) findViewById(R.id.other_surface);
        // GLSurfaceView needs the EGL client version set before setRenderer is called.
        otherSurface.setEGLContextClientVersion(2);
        otherSurface.setRenderer(otherRenderer=new RGBGLRenderer(mImageWidth, mImageHeight, ScreenRotationDegree.D_0));

        // isMineSamll starts out true, so the remote layout is added first and the local layout
        // sits above it.
        setFontSurface();

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(intent.getStringExtra("userName"));
        signalView = (ImageView) findViewById(R.id.signal);
        refreshSignalView();
        connectTimeView = (TextView) findViewById(R.id.connet_time);
        refreshConnectTimeView();
        timerCommand = new TimerCommand();
        // The first run happens right away, so connectTime reaches 1 at once and then goes up by
        // one each second.
        timerHandler.post(timerCommand);

        textChatView =  findViewById(R.id.text_chat);
        textChatView.setVisibility(View.GONE);
        textChatTitleView= (TextView) findViewById(R.id.text_chat_title);
        contentListView = (ListView) findViewById(R.id.content);
        mList = new ArrayList<Message>();

        adapter = new TextMessageAdapter(this, mList);
        contentListView.setAdapter(adapter);
        inputTextView = (EditText) findViewById(R.id.input_text);

        btnTextChat = findViewById(R.id.txt);
        btnTextChat.setOnClickListener(this);
        btnExit = findViewById(R.id.exit);
        btnExit.setOnClickListener(this);
        btnSwitchCamera = findViewById(R.id.switch_camera);
        btnSwitchCamera.setOnClickListener(this);
        if (mCameraInfo.size() == 1) {
            btnSwitchCamera.setVisibility(View.GONE);
        }
        btnSpeak = (TextView) findViewById(R.id.speak);
        btnSpeak.setOnClickListener(this);
        btnVoice=(TextView)findViewById(R.id.voice);
        btnVoice.setOnClickListener(this);

        soundManager=new SoundManager();
        clientManager = ClientManager.getInstance();
        // The callback is set before connectServer or EntryMeeting so that connection and room
        // events reach this activity.
        clientManager.setCallBack(callBack);
        // If there is no connection yet, room entry happens later in OnRecvOnLine. A null password
        // or user name is sent as an empty string.
        if(!clientManager.isConnected())
            clientManager.connectServer();
        if(clientManager.isConnected()&&!isInRoom)
            clientManager.EntryMeeting(roomId,roomPass==null?"":roomPass,userName==null?"":userName,false,true);
        initReceiver();
        bindMessageService();

        sendHandlerThread=new HandlerThread("romate_video_chat_send_thread");
        sendHandlerThread.start();
        sendHandler=new Handler(sendHandlerThread.getLooper());

        receiveHandlerThread=new HandlerThread("romate_video_chat_receive_thread");
        receiveHandlerThread.start();
        receiveHandler=new Handler(receiveHandlerThread.getLooper());
    }


    /**
     * Listens for "message_arrived" broadcasts. onDestroy unregisters the receiver and unbinds the
     * service together, and only when openReceiver is set.
     */
    private void initReceiver(){
        openReceiver = new openBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("message_arrived");
        registerReceiver(openReceiver, filter);
    }
    public class openBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("message_arrived")) {
                int messageType = intent.getIntExtra("message_type", -1);
                // Type 1 carries a status string: "400" means the other side closed the call and
                // this screen finishes, "200" shows a connected toast, and any other value is
                // ignored.
                switch (messageType) {
                    case 1:
                        String msg = intent.getStringExtra("message");
                        if ("400".equals(msg)) {
                            Toast.makeText(RomateVedioChatActivity.this,"对方关闭了视频聊天",Toast.LENGTH_SHORT).show();
                            finish();
                        }else if ("200".equals(msg)) {
                            Toast.makeText(RomateVedioChatActivity.this,"连接成功",Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }
    /**
     * Stores the binder once the service connects. The exit button uses it to send "400" to the
     * other side.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (VideoMessageService.MessageBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void bindMessageService() {
        Intent intent = new Intent(this, VideoMessageService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // "active" is true from onStart until onStop. apply() writes the value asynchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("active", true);
        editor.apply(); // 提交改变

    }
    private void refreshSignalView() {
        // Math.random() * 4 truncates to 0..3 and adding 1 gives 1..4, so signal_0 is never picked
        // here. For example, 0.6 * 4 = 2.4 becomes 2, which shows signal_3.
        signalView.setImageResource(signalSrcs[(int) (Math.random() * (signalSrcs.length - 1)) + 1]);
    }

    private void refreshConnectTimeView() {
        // For example, 3725 seconds gives h = 1, m = 125 / 60 = 2 and s = 5, shown as "01:02:05".
        // Hours above 99 print with more digits.
        int h = connectTime / 3600;
        int m = connectTime % 3600 / 60;
        int s = connectTime % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(h < 10 ? "0" : "").append(h)
                .append(":")
                .append(m < 10 ? "0" : "").append(m)
                .append(":")
                .append(s < 10 ? "0" : "").append(s);
        connectTimeView.setText(sb.toString());
    }

    /**
     * Keeps only the first front camera and the first back camera found, so the list has 0 to 2
     * entries. The local isFrontCamera shadows the field and only tracks duplicates.
     */
    private List<Camera.CameraInfo> getCameraInfo() {
        int count = Camera.getNumberOfCameras();
        List<Camera.CameraInfo> mCameraInfo = new ArrayList<>();
        Camera.CameraInfo info;
        boolean isFrontCamera = false;
        boolean isBackCamera = false;
        for (int idx = 0; idx < count; ++idx) {
            info = new Camera.CameraInfo();
            Camera.getCameraInfo(idx, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && !isFrontCamera) {
                mCameraInfo.add(info);
                isFrontCamera = true;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !isBackCamera) {
                mCameraInfo.add(info);
                isBackCamera = true;
            }
        }
        return mCameraInfo;
    }

    @Override
    protected void onPause() {
        // GLSurfaceView needs the activity's pause and resume forwarded to it so it can stop and
        // restart its render thread.
        mineSurface.onPause();
        otherSurface.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mineSurface.onResume();
        otherSurface.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("active", false);
        editor.apply(); // 提交改变
    }

    @Override
    protected void onDestroy() {
        isOnLive=false;
        if (openReceiver != null) {
            unregisterReceiver(openReceiver);
            unbindService(connection);
        }
        super.onDestroy();
        // The client exits after super.onDestroy, and it does so even when the call was never
        // joined.
        if(clientManager!=null)
            clientManager.exit();
        if(soundManager!=null)
            soundManager.release();
        if (timerCommand != null)
            timerHandler.removeCallbacks(timerCommand);
        //停止数据发送和接收线程
        if (sendHandlerThread != null)
            sendHandlerThread.quitSafely();
        if (receiveHandlerThread != null)
            receiveHandlerThread.quitSafely();
    }

    @Override
    public void openCamera() {
        initCamera();
    }

    @Override
    public void closeCamera() {
        // The preview callback is cleared before stopping and releasing. Nulling mCamera lets
        // initCamera or this method run again without releasing twice.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void setCameraPreviewSize(int width, int height) {
        initCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_surface_layout:
                // isMineSamll is toggled before the two layout calls, so both of them see the new
                // state. Tapping the large view does nothing.
                if (isMineSamll) {
                    isMineSamll = !isMineSamll;
                    setFontSurface();
                    switchSurfaceViewPosition();
                }
                break;
            case R.id.other_surface_layout:
                if (!isMineSamll) {
                    isMineSamll = !isMineSamll;
                    setFontSurface();
                    switchSurfaceViewPosition();
                }
                break;
            case R.id.txt:
                // Opening the text chat hides both video layouts. Closing it drops focus and hides
                // the soft keyboard before showing the video again.
                if (textChatView.getVisibility() == View.GONE) {
                    textChatView.setVisibility(View.VISIBLE);
                    mineSurfaceLayout.setVisibility(View.GONE);
                    otherSurfaceLayout.setVisibility(View.GONE);
                    inputTextView.requestFocus();
                } else {
                    inputTextView.clearFocus();
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                            0);
                    textChatView.setVisibility(View.GONE);
                    mineSurfaceLayout.setVisibility(View.VISIBLE);
                    otherSurfaceLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.exit:
                binder.sendMessage("400");
                finish();
                break;
            case R.id.switch_camera:
                // The flag flips before reopening, and sendData also reads it to choose the
                // rotation, so the new angle applies from the next frame.
                isFrontCamera = !isFrontCamera;
                initCamera();
                break;
            case R.id.speak:
                isSpeak = !isSpeak;
                showSpeakButton();
                break;
            case R.id.voice:
                isVoice = !isVoice;
                showVoiceButton();
                break;
        }
    }

    /**
     * White means the microphone is sending. isSpeak gates SendAudio in the record callback.
     */
    private void showSpeakButton() {
        if (isSpeak) {
            setTextViewDrawableTop(btnSpeak, R.drawable.btn_speak_white);
        } else {
            setTextViewDrawableTop(btnSpeak, R.drawable.btn_speak_blue);
        }
    }

    /**
     * White means remote audio is playing. isVoice gates soundManager.play in OnRemotePlay.
     */
    private void showVoiceButton() {
        if (isVoice) {
            setTextViewDrawableTop(btnVoice, R.drawable.btn_voice_white);
        } else {
            setTextViewDrawableTop(btnVoice, R.drawable.btn_voice_blue);
        }
    }

    /**
     * setCompoundDrawables needs bounds set on each drawable. Index order is left, top, right,
     * bottom, so only the top drawable changes.
     */
    private void setTextViewDrawableTop(TextView view, int resourceId) {
        Drawable topDrawable = getResources().getDrawable(resourceId);
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        Drawable[] compoundDrawables = view.getCompoundDrawables();
        view.setCompoundDrawables(compoundDrawables[0], topDrawable, compoundDrawables[2], compoundDrawables[3]);
    }

    /**
     * The child added last to the FrameLayout draws on top. The SurfaceViews also get their Z
     * order set to match, since child order alone does not layer separate surfaces.
     */
    private void setFontSurface() {
        if (isMineSamll) {
            otherSurface.setZOrderMediaOverlay(false);
            mineSurface.setZOrderMediaOverlay(true);
            surfaceLayout.removeAllViews();
            surfaceLayout.addView(otherSurfaceLayout);
            surfaceLayout.addView(mineSurfaceLayout);
        } else {
            mineSurface.setZOrderMediaOverlay(false);
            otherSurface.setZOrderMediaOverlay(true);
            surfaceLayout.removeAllViews();
            surfaceLayout.addView(mineSurfaceLayout);
            surfaceLayout.addView(otherSurfaceLayout);
        }
    }

    /**
     * The layouts swap layout params, so each takes the other's size and margins. The padding read
     * from the currently padded layout moves to the one that is now small.
     */
    private void switchSurfaceViewPosition() {
        ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) mineSurfaceLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) otherSurfaceLayout.getLayoutParams();
        if (isMineSamll) {
            int padding = otherSurfaceLayout.getPaddingLeft();
            mineSurfaceLayout.setPadding(padding, padding, padding, padding);
            otherSurfaceLayout.setPadding(0, 0, 0, 0);
        } else {
            int padding = mineSurfaceLayout.getPaddingLeft();
            mineSurfaceLayout.setPadding(0, 0, 0, 0);
            otherSurfaceLayout.setPadding(padding, padding, padding, padding);
        }
        mineSurfaceLayout.setLayoutParams(lp2);
        otherSurfaceLayout.setLayoutParams(lp1);
    }

    @SuppressWarnings("deprecation")
    private void openCamera(boolean isFront) {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == (isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera
                    .CameraInfo.CAMERA_FACING_BACK)) {
                mCamera = Camera.open(i);
                break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void initCamera() {
        // A camera can be held by only one client, so any current one is released before opening.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        try {
            openCamera(isFrontCamera);
            // The preview is drawn through the texture from mineSurface, while the buffered byte
            // callback supplies the data for sending.
            mCamera.setPreviewTexture(mineSurface.getSurfaceTexture());
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);

            parameters.setPreviewSize(mCameraWidth, mCameraHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            // If the parameters are rejected, preview still starts at the camera's current size.
            // Frames of any other length are then dropped by the 230400-byte checks.
            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A single buffer of exactly 230400 bytes. onPreviewFrame hands it back after every
            // frame.
            mCamera.addCallbackBuffer(new byte[mCameraBufferSize]);
            mCamera.setPreviewCallbackWithBuffer(this);
            mCamera.startPreview();
            // A one-shot focus with no callback. If it throws, the catch below releases the camera
            // even though preview has started.
            mCamera.autoFocus(null);
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // A frame is skipped while an earlier send is queued or running, once onDestroy has begun,
        // or when its length is not the NV21 size.
        if(!isSending&&isOnLive&&data!=null&&mCameraBufferSize==data.length){
            // Setting the flag before posting makes later frames skip until the posted send clears
            // it on the send thread.
            isSending=true;
            // A copy is needed because the original buffer is returned to the camera at the end of
            // this method and will be overwritten.
            final byte[] frame=data.clone();
            sendHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendData(frame);
                    isSending=false;
                }
            });
        }
        // With setPreviewCallbackWithBuffer a frame is only delivered while a buffer is queued, so
        // the single buffer goes back to the camera on every call; the send works on a copy.
        mCamera.addCallbackBuffer(data);
    }
    /**
     * volatile because it is written on the send thread and read on the camera callback thread.
     */
    private volatile boolean isSending=false;
    /**
     * Runs on the send thread. A frame is sent only while connected and after OnMemberEntryRoom
     * has set isInRoom.
     */
    private void sendData(byte[] data) {
        if (data == null)
            return;
        if(data.length!=mCameraBufferSize)
            return;
        if(clientManager.isConnected()&&isInRoom) {
            //裁切区域在旋转前是竖向的，旋转后才是发送分辨率
            int sendWidth= Math.min(mCameraWidth, mSendCameraHeight);
            int sendHeight=Math.min(mCameraHeight, mSendCameraWidth);
            // Worked numbers: sendWidth = min(480, 240) = 240 and sendHeight = min(320, 320) =
            // 320, so offsetX = (480 - 240) / 2 = 120 and offsetY = 0. This takes the centered 240
            // x 320 strip, which rotates to 320 x 240.
            int sendOffsetX=(mCameraWidth - sendWidth)/2;
            int sendOffsetY=(mCameraHeight - sendHeight)/2;
            //裁切数据
            byte[] croppedData=DoctorUtil.cropYUVData(data,mCameraWidth, mCameraHeight,sendWidth,sendHeight,sendOffsetX,sendOffsetY);
            //旋转数据
            byte[] rotatedData=DoctorUtil.rotationNV21Data(croppedData,sendWidth,sendHeight, isFrontCamera? ScreenRotationDegree.D_270:ScreenRotationDegree.D_90);
            clientManager.SendFrame(rotatedData,true);
        }
    }

    /**
     * One chat line. getView compares userName with the activity's user name to choose a side.
     */
    public class Message {
        String userName;
        String message;
    }

    class TextMessageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Message> data;
        private Context context;

        public TextMessageAdapter(Context context, List<Message> data) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.setData(data);
        }

        /**
         * A null list becomes an empty one. Otherwise the adapter keeps the same list object as
         * mList.
         */
        public void setData(List<Message> data) {
            this.data = data == null ? new ArrayList<Message>() : data;
        }

        @Override
        public int getCount() {
            return this.data.size();
        }

        @Override
        public Object getItem(int position) {
            return this.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * When a new row is inflated, rows from the activity's own userName use the right-hand
         * item layout. Null fields print as "null" through the + "" concatenation.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message msg = this.data.get(position);
            if (convertView == null) {
                Log.e("userName", msg.userName + "," + userName);
                if (msg.userName.equals(userName))
                    convertView = inflater.inflate(R.layout.activity_romate_chat_text_item_right, null);
                else
                    convertView = inflater.inflate(R.layout.activity_romate_chat_text_item_left, null);

            }
            TextView view = (TextView) convertView.findViewById(R.id.user_name);
            view.setText(msg.userName + "");
            view = (TextView) convertView.findViewById(R.id.msg_text);
            view.setText(msg.message + "");
            return convertView;
        }
    }

    /**
     * Reads three bytes big-endian into 0..16777215, so 0x12, 0x34, 0x56 gives 0x123456. The &
     * 0xff stops a byte such as 0xFF from sign-extending to -1.
     */
    public int byte3ToInt(byte[] buf, int index) {
        return (buf[index] & 0xff)<<16
                |(buf[index + 1] & 0xff)<<8
                |(buf[index + 2] & 0xff);
    }

    /**
     * Called on the receive thread. It hands the 230400-byte RGB frame to the remote renderer.
     */
    public void paintRemote(byte[] colorBuf) {
        otherRenderer.setPixelByteBuffer(colorBuf);
    }

    //按比例缩放图片并居中后在视图中的显示区域
    public RectF getImageRectF(float imageWidth, float imageHeight, float viewWidth, float viewHeight) {
        // Returns null when any size is zero or negative.
        if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0)
            return null;
        // Example: a 320 x 240 image in a 640 x 640 view gives scale = min(2, 2.67) = 2 and
        // extraHeight = 160, so top = 80 and the result is (0, 80, 640, 560), which is 480 tall.
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        float extraWidth = viewWidth - imageWidth * scale;
        float extraHeight = viewHeight - imageHeight * scale;
        float left = 0;
        float top = 0;
        if (extraWidth > 0) {
            left = extraWidth / 2;
            viewWidth -= left;
        }
        if (extraHeight > 0) {
            top = extraHeight / 2;
            viewHeight -= top;
        }
        return new RectF(left, top, viewWidth, viewHeight);
    }


    /**
     * Posted on a Handler built when the activity is constructed. Each run reposts itself after
     * 1000 ms until onDestroy removes it. The signal icon changes on even seconds.
     */
    private class TimerCommand implements Runnable {

        @Override
        public void run() {
            connectTime++;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (connectTime % 2 == 0)
                        refreshSignalView();
                    refreshConnectTimeView();
                }
            });

            timerHandler.postDelayed(this, 1000);
        }

    }
    /**
     * isShowing is set inside the posted paint task, so OnRemotePaint only skips frames that
     * arrive while a paint is actually running.
     */
    boolean isShowing = false;
    /**
     * Set only by OnMemberEntryRoom. It prevents a second EntryMeeting and gates both video and
     * audio sending.
     */
    boolean isInRoom=false;

    private ClientCallBack callBack = new ClientCallBack() {



        @Override
        public void OnRecvOnLine(int room, char level[], boolean on, byte[] other, short type) {
            Log.e("OnRecvOnLine","OnRecvOnLine");
            if(on&&!isInRoom){
                clientManager.EntryMeeting(roomId,roomPass==null?"":roomPass,userName==null?"":userName,false,true);
            }

        }
        @Override
        public void OnMemberEntryRoom(int session, int member, boolean see, int flag, int result) {
            super.OnMemberEntryRoom(session, member, see, flag, result);
            // Only an entry event for this room with see set marks the activity as in the room and
            // starts recording. Every recorded chunk is sent while the microphone is on, connected
            // and in the room.
            if(session == roomId&&see){
                isInRoom=true;
                soundManager.record(new SoundManager.SoundCallBack() {
                    @Override
                    public void onSoundRecord(byte[] data, int len) {
                        if(isSpeak&&clientManager.isConnected()&&isInRoom)
                            try {
                                clientManager.SendAudio(data,len);
                            }catch (Exception e){
                                Log.e("onSoundRecord","onSoundRecord SendAudio error");
                                e.printStackTrace();
                            }
                    }
                });
            }
            // Playback starts on every entry event, whether or not the room and see checks passed.
            soundManager.startPlay();
        }

        @Override
        public void OnDisconnect() {
            // Callbacks may arrive off the main thread, so the toast and finish are posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(RomateVedioChatActivity.this, "已断开连接！", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }

        @Override
        public void OnConnectFail() {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(RomateVedioChatActivity.this, "连接失败！", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
        // These fields add up the nanoseconds between OnRemotePaint calls. count is also advanced
        // by the logging in OnRemotePlay.
        long timeStramp=System.nanoTime();
        long total=0;
        int count=0;
        @Override
        public void OnRemotePaint(int room, int member, boolean remote, byte[] FrameData, int pixels, boolean forward) {
            long current=System.nanoTime();
            total+=(current-timeStramp);
            count++;
            timeStramp=current;
            if (otherSurface != null) {
                // Only frames of exactly 320 x 240 x 3 bytes are passed on, and only while the
                // activity is live.
                if(FrameData!=null&&mImageByteLength==FrameData.length) {
                if (!isShowing && isOnLive)
                    receiveHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isShowing = true;
                            paintRemote(FrameData);
                            isShowing = false;
                        }
                    });
                }
            }

        }

        @Override
        public void OnRecvMessage(byte[] header, byte[] body, int bodyLen) {

        }

        @Override
        public void OnRemotePlay(int room, int member, boolean remote, byte[] audio, int size,
                                 short type, int result) {
            // When isVoice is false, remote audio is dropped. While count is under 20, each
            // chunk's length and byte values are logged.
            if(isVoice) {
                if(count<20){
                    Log.e("OnRemotePlay","AudioData length:"+audio.length);
                    StringBuilder sb=new StringBuilder();
                    for (byte b:audio){
                        sb.append(b);
                        sb.append(" ");
                    }
                    Log.e("OnRemotePlay","AudioData data:"+sb);
                    count++;
                }
                // Only size bytes of the chunk are passed on for playback.
                soundManager.play(audio,size);
            }

        }
    };

}
