/*
 * Connects to an AnyChat server at an IP the user can edit and logs in under the saved user name.
 * On a successful login it enters a fixed room, then lists online users whose names match the
 * built-in doctor list, each row offering text or video chat. The doctors list is shared by
 * reference with the adapter: updateUserList rebuilds it from the SDK's online users, and
 * clearRoles empties it before every reconnect or teardown. InitSDK must run before loginAnychat,
 * and the adapter must exist before it, because loginAnychat calls clearRoles.
 */
package com.valdavel.doctorQH.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.ConfigEntity;
import com.valdavel.doctorQH.model.ConfigService;
import com.valdavel.doctorQH.model.RomateClinicDoctor;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnyChatRomateClinicMainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AnyChatBaseEvent {

	/**
	 * Holds the same list instance as doctors, so changes to that list show up after
	 * notifyDataSetChanged.
	 */
	private RomateClinicMainAdapter adapter;
	private ListView listView;
	private EditText ipEdit;
	private Button ipSetBtn;

	private final int SHOWLOGINSTATEFLAG = 1;
	private final int SHOWWAITINGSTATEFLAG = 2;
	private final int SHOWLOGOUTSTATEFLAG = 3;
	private final int LOCALVIDEOAUTOROTATION = 1;
	/**
	 * Rebuilt in place by updateUserList and emptied by clearRoles; it is never reassigned after
	 * onCreate, so the adapter keeps reading this instance.
	 */
	private List<RomateClinicDoctor> doctors;
	// 自己的UserID
	private int UserselfID = -1;
	// 服务器的配置信息
	private String mStrIP = "203.0.113.10";
	private String mStrName = "name";// 用戶名字
	/**
	 * Passed to Connect together with mStrIP; the IP button changes only the IP, never this port.
	 */
	private int mSPort = 8906;
	/**
	 * Entered only after OnAnyChatLoginMessage reports error code 0.
	 */
	private int mSRoomID = 1;

	// 网络断开时退出房间并注销
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Runs the same teardown as OnAnyChatLinkCloseMessage: it empties the visible list first,
		// then leaves the room and logs out.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("VideoActivity")) {
				Toast.makeText(AnyChatRomateClinicMainActivity.this, "网络已断开！", Toast.LENGTH_SHORT).show();
				clearRoles();
				anyChatSDK.LeaveRoom(-1);
				anyChatSDK.Logout();
			}
		}
	};

	/**
	 * Anychat 对象
	 */
	public AnyChatCoreSDK anyChatSDK;

	String[] names = {"王小明", "赵一鸣", "秋梨膏", "孙晓", "周立"};
	String[] des = {"这里DIVCSS5可以告诉大家，一般最外层的DIV盒子，或不确定内容（子级）占用多高时，此时对此父级DIV不需要设置height:auto，因为默认情况下普通标签比如（div、span、h1、p、h2等标签）默认高度值都是自适应（auto）。所以无需设置高度。",
			"一般情况下最外层、大盒子、不知道内容多少而无法确定高度的此类对应样式都不需要设置高度，因为设置后，如果内容多了，会溢出、内容少了预留空白就多了。",
			"一般较小的局部布局，需要设置高度固定其结构，此时需要设置具体高度。",
			"有时布局左右结构要想左右结构对齐情况下，需要对DIV设置高度，一般情况下此时避免内容太多超出限制高度需要设置CSS隐藏溢出内容处理。",
			"在CSS布局中，常常最外层的DIV盒子不能确定具体的height高度值，不确定内容是否可多可少而不能确定父级盒子究竟设置多高。此时一般新手喜欢设置个height:auto（高度自适应）样式。"};

	/**
	 * Acts as the whitelist that getDoctor matches online user names against; its objects are
	 * reused across refreshes, and their doctorId is overwritten with the current AnyChat user id.
	 */
	private final List<RomateClinicDoctor> staticDoctors = new ArrayList<>();

	// 添加默认的医生
	private void initDefaultDoctors() {
		// These entries have a null avatar and a drawable avatarId, so bindView shows the local
		// resource instead of loading a URL.
		staticDoctors.add(new RomateClinicDoctor(null, R.drawable.video_any_chat_doctor_01, null, "刘安", "长期从事消化系统疾病的临床诊治，积累了丰富的诊治经验"));
		staticDoctors.add(new RomateClinicDoctor(null, R.drawable.video_any_chat_doctor_02, null, "吴桐", "擅长消化内科(消化道溃疡、慢性腹泻)的诊断与治疗"));
		staticDoctors.add(new RomateClinicDoctor(null, R.drawable.video_any_chat_doctor_03, null, "郑远", "长关节外科、下肢骨盆伤病的诊断和手术治疗及骨髓系统"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_any_chat_romate_clinic_main);
		initActionBar();
		// 初始化Anychat SDK
		InitSDK();

		SharedPreferences sp = getSharedPreferences("com.valdavel.doctorQH", MODE_PRIVATE);
		// The saved user_name is the name sent to Login; without one, the built-in name is.
		mStrName = sp.getString("user_name", "孟川");

		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		doctors = new ArrayList<>();
		adapter = new RomateClinicMainAdapter(this, doctors);
		listView.setAdapter(adapter);

		ipEdit = (EditText) findViewById(R.id.ip_setting);
		ipEdit.setText(mStrIP);
		ipSetBtn = (Button) findViewById(R.id.ip_btn);
		ipSetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field text is taken as typed and a full reconnect follows.
				mStrIP = ipEdit.getText().toString();
				loginAnychat();
			}
		});

		// Must run before loginAnychat, because the updateUserList call inside it filters against
		// staticDoctors.
		initDefaultDoctors();
		// 注册广播
		registerBoradcastReceiver();
		loginAnychat();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View layout = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(layout, layoutParams);
		// The custom view's parent is the support Toolbar; zeroing its insets lets the title bar
		// span the full width.
		Toolbar toolbar = (Toolbar) layout.getParent();
		toolbar.setContentInsetsAbsolute(0, 0);
		TextView txt = (TextView) layout.findViewById(R.id.title_text);
		txt.setText("在线问诊");
	}

	public void onCancelEvent(View v) {
		finish();
		// Passing zero for both animations after finish removes the exit transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * The login result arrives later in OnAnyChatLoginMessage, which enters the room. The
	 * immediate updateUserList only reflects whatever the SDK already reports, and later room
	 * events refresh the list again.
	 */
	private void loginAnychat() {
		clearRoles();
		anyChatSDK.Connect(mStrIP, mSPort);
		anyChatSDK.Login(mStrName, "");
		updateUserList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void gotoVedioChatActivity(RomateClinicDoctor doctor) {
		// doctorId is the AnyChat user id that getDoctor wrote as a string, so the video screen
		// receives the remote user's id.
		String strUserID = doctor.doctorId;

		Intent intent = new Intent();
		intent.putExtra("UserID", strUserID);
		intent.setClass(this, AnyChatVideoActivity.class);
		startActivity(intent);
	}

	//进入文字问诊界面
	public void gotoTextChatActivity(RomateClinicDoctor doctor) {
		String strUserID = doctor.doctorId;
		Intent intent = new Intent();
		intent.putExtra("UserID", strUserID);
		// Stays "-1" until a login succeeds and OnAnyChatLoginMessage stores the real id.
		intent.putExtra("UserselfID", String.valueOf(UserselfID));
		intent.putExtra("avatarId",  doctor.avatarId);
		intent.setClass(this, AnyChatTextActivity.class);
		startActivity(intent);
	}

	// 初始化Anychat SDK
	private void InitSDK() {
		// The null check keeps repeated calls from re-initialising; SetBaseEvent routes every
		// connect, login and room callback to this activity.
		if (anyChatSDK == null) {
			anyChatSDK = AnyChatCoreSDK.getInstance(this);
			anyChatSDK.SetBaseEvent(this);
			anyChatSDK.InitSDK(android.os.Build.VERSION.SDK_INT, 0);
			// 本地视频自动旋转
			AnyChatCoreSDK.SetSDKOptionInt(98, LOCALVIDEOAUTOROTATION);
		}
	}

	// 初始化数据
	private List<RomateClinicDoctor> initData() {
		List<RomateClinicDoctor> data = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			RomateClinicDoctor doctor = new RomateClinicDoctor();
			doctor.doctorId = String.valueOf((int) (Math.random() * Integer.MAX_VALUE));
			doctor.name = names[(int) (Math.random() * names.length)];
			doctor.description = des[(int) (Math.random() * des.length)];
			data.add(doctor);
		}
		return data;
	}

	// Anychat Event Method that is override

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {

	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		Log.e("OnAnyChatLoginMessage", "dwErrorCode : " + dwErrorCode);
		// Only code 0 is treated as success; any other code shows a toast and leaves UserselfID
		// unchanged.
		if (dwErrorCode == 0) {
			// 进入房间
			anyChatSDK.EnterRoom(mSRoomID, "");

			UserselfID = dwUserId;// 标记自己的ID
			Log.e("OnAnyChatLoginMessage", "UserselfID : " + UserselfID);
		} else {
			Toast.makeText(this, "登录失败，errorCode：" + dwErrorCode, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		// Any change in the room's user count triggers a full rebuild rather than an incremental
		// update.
		updateUserList();
	}

	private void updateUserList() {
		// The list is cleared and refilled from the SDK's current ids. If two online users share
		// one doctor name, both map to the same static object, so that object appears twice and
		// both rows show the later id.
		doctors.clear();
		int[] userID = anyChatSDK.GetOnlineUser();
		for (int index = 0; index < userID.length; index++) {
			RomateClinicDoctor doctor = getDoctor(userID[index]);
			if (doctor != null) {
				doctors.add(doctor);
			}
		}
		// Passes the same list back, so the adapter's reference does not change.
		adapter.setData(doctors);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Matches on exact user name. For example, an online user 1002 named like the second static
	 * entry returns that entry with doctorId "1002"; an empty or unmatched name returns null and
	 * the user is skipped.
	 */
	private RomateClinicDoctor getDoctor(int userId) {
		RomateClinicDoctor doctor = null;
		String userName = anyChatSDK.GetUserName(userId);
		if (!TextUtils.isEmpty(userName)) {
			for (RomateClinicDoctor staticDoctor : staticDoctors) {
				if (userName.equals(staticDoctor.name)) {
					doctor = staticDoctor;
					// Writes into the shared static object, so the id shown in existing rows
					// changes too.
					doctor.doctorId = String.valueOf(userId);
					break;
				}
			}
		}
		return doctor;
	}

	private boolean isDoctor(int userId) {
		String userName = anyChatSDK.GetUserName(userId);
		if (TextUtils.isEmpty(userName)) {
			return false;
		}
		return false;
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		// Both entering and leaving users trigger the same full rebuild.
		updateUserList();
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		// Mirrors the broadcast handler so a dropped link leaves no stale rows or session.
		clearRoles();
		anyChatSDK.LeaveRoom(-1);
		anyChatSDK.Logout();
	}

	@Override
	protected void onDestroy() {
		// Leaves the room and logs out before Release, and unregisters the receiver that
		// registerBoradcastReceiver added in onCreate.
		anyChatSDK.LeaveRoom(-1);
		anyChatSDK.Logout();
		anyChatSDK.Release();
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reinstalls this activity as the SDK event handler so callbacks reach it again when it
		// returns to view.
		anyChatSDK.SetBaseEvent(this);
	}

	/**
	 * 根据配置来配置参数
	 */
	@SuppressWarnings("unused")
	private void ApplyVideoConfig() {
		ConfigEntity configEntity = ConfigService.LoadConfig(this);
		if (configEntity.mConfigMode == 1) // 自定义视频参数配置
		{
			// 设置本地视频编码的码率
			AnyChatCoreSDK.SetSDKOptionInt(30, configEntity.mVideoBitrate);
			// 设置本地视频编码的质量
			AnyChatCoreSDK.SetSDKOptionInt(31, configEntity.mVideoQuality);
			// 设置本地视频编码的帧率
			AnyChatCoreSDK.SetSDKOptionInt(33, configEntity.mVideoFps);
			// 设置本地视频编码的关键帧间隔
			AnyChatCoreSDK.SetSDKOptionInt(32, configEntity.mVideoFps * 4);
			// 设置本地视频采集分辨率
			AnyChatCoreSDK.SetSDKOptionInt(38, configEntity.mResolutionWidth);
			AnyChatCoreSDK
					.SetSDKOptionInt(39, configEntity.mResolutionHeight);
			// 设置本地视频编码预设参数
			AnyChatCoreSDK.SetSDKOptionInt(34, configEntity.mVideoPreset);
		}
		// 设置视频参数配置模式
		AnyChatCoreSDK.SetSDKOptionInt(35, configEntity.mConfigMode);
		// 设置P2P优先
		AnyChatCoreSDK.SetSDKOptionInt(40, configEntity.mEnableP2P);
		// 设置视频叠加
		AnyChatCoreSDK.SetSDKOptionInt(92, configEntity.mVideoOverlay);
		// 设置回音消除参数设置
		AnyChatCoreSDK.SetSDKOptionInt(3, configEntity.mEnableAEC);
		// 开启硬件编码
		AnyChatCoreSDK.SetSDKOptionInt(18, configEntity.mUseHWCodec);
		// 设置视频旋转模式
		AnyChatCoreSDK.SetSDKOptionInt(94, configEntity.mVideoRotateMode);
		// 设置视频采集偏色修复
		AnyChatCoreSDK.SetSDKOptionInt(96, configEntity.mFixColorDeviation);
		// 设置视频GPU渲染
		AnyChatCoreSDK.SetSDKOptionInt(84,
				configEntity.mVideoShowGPURender);

		// 设置本地视频自动旋转
		AnyChatCoreSDK.SetSDKOptionInt(98, configEntity.mVideoAutoRotation);
	}

	public void registerBoradcastReceiver() {
		// Only the "VideoActivity" action is listened for; the matching unregister is in
		// onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("VideoActivity");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Empties the shared list and refreshes the view so stale rows disappear before any disconnect
	 * or reconnect.
	 */
	private void clearRoles() {
		doctors.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the list it is given directly, without copying it.
	 */
	private class RomateClinicMainAdapter extends BaseAdapter {

		private List<RomateClinicDoctor> data;
		private LayoutInflater inflater;
		private Context mContext;

		public RomateClinicMainAdapter(Context context, List<RomateClinicDoctor> data) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			setData(data);
		}

		public void setData(List<RomateClinicDoctor> list) {
			// A null list becomes an empty one, so getCount returns 0 instead of throwing.
			data = list == null ? new ArrayList<RomateClinicDoctor>() : list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids; the position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and bindView resets every field and listener so no
			// previous doctor's data or click handler remains.
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.activity_any_chat_romate_clinic_main_list_item, null);
			}
			bindView(v, position);
			return v;
		}

		private void bindView(View view, int position) {
			final RomateClinicDoctor doctor = data.get(position);
			if (doctor != null && view != null) {
				ImageView avatarView = (ImageView) view.findViewById(R.id.doctor_photo);
				// Avatar priority works like this: a URL loads through Ion with the default photo
				// as both placeholder and error image; otherwise avatarId is used unless it is -1;
				// otherwise the default photo is shown.
				if (doctor.avatar != null) {
					Ion.with(mContext).load(doctor.avatar).setHeader("Content-Type",
							"application/x-www-form-urlencoded;charset=utf-8").withBitmap().placeholder(R.drawable.doctor_photo)
							.error(R.drawable.doctor_photo).intoImageView(avatarView);
				} else if (doctor.avatarId != -1) {
					avatarView.setImageResource(doctor.avatarId);
				} else  {
					avatarView.setImageResource(R.drawable.doctor_photo);
				}
				TextView nameView = (TextView) view.findViewById(R.id.name);
				// Null fields become empty strings so a recycled row does not keep text from
				// another doctor.
				nameView.setText(doctor.name == null ? "" : doctor.name);
				TextView userIdView = (TextView) view.findViewById(R.id.user_id);
				userIdView.setText(doctor.doctorId == null ? "" : doctor.doctorId);
				TextView descriptionView = (TextView) view.findViewById(R.id.description);
				descriptionView.setText(doctor.description == null ? "" : doctor.description);

				View textChatView = view.findViewById(R.id.text_chat);
				// The listeners capture this row's doctor, so each button opens chat with the
				// doctor bound at that position.
				textChatView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoTextChatActivity(doctor);
					}
				});

				View videoChatView = view.findViewById(R.id.vedio_chat);
				videoChatView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoVedioChatActivity(doctor);
					}
				});
			}
		}

	}

}
