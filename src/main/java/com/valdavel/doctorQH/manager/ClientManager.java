/*
 * Wraps one shared `client` and forwards meeting, media and message calls to it. Events from the
 * client arrive at an inner CallBackSub, which keeps the connection flag up to date and passes
 * each event on to the ClientCallBack currently set, or drops it when none is set. getInstance
 * creates the manager, the wrapper and the client lazily, and recreates them after release() or
 * releaseClient() has nulled them. exit() detaches the page callback, and release() also drops the
 * wrapper and releases the client on a background thread. The forwarding methods use mClient
 * directly, so getInstance must run again after either release before they are called.
 */
package com.valdavel.doctorQH.manager;

import com.av.ClientCallBack;
import com.av.OnEventNotifyListener;
import com.av.OnRemoteListener;
import com.av.client;

/**
 * CLIENT 管理类
 */
public class ClientManager {
	/**
	 * Written by CallBackSub when it sees OnRecvOnLine, OnDisconnect or OnConnectFail; exit()
	 * reads it to decide whether ExitMeeting is sent.
	 */
	private boolean isConnected = false;
	private static final String TAG = "ClientManager";
	private static ClientManager manager;
	private client mClient;
	/**
	 * One wrapper serves as both listener arguments of the client, so clearing its callback
	 * silences every event path at once.
	 */
	private CallBackSub callBack = new CallBackSub();

	private ClientManager(ClientCallBack callBack) {
		this.callBack.setCallBack(callBack);
		mClient = new client(this.callBack, this.callBack);
		mClient.init();
	}

	public static ClientManager getInstance() {
		return getInstance(null);
	}

	/**
	 * The argument is installed on first creation, or when release() has nulled the wrapper; if a
	 * manager with a wrapper already exists the argument is ignored and setCallBack must be used
	 * instead.
	 */
	public static ClientManager getInstance(ClientCallBack callBack) {
		if (manager == null) {
			manager = new ClientManager(callBack);
		}
		if (manager.callBack == null) {
			// CallBackSub is a non-static inner class, so it is created through the manager; it
			// then writes that manager's isConnected.
			manager.callBack = manager.new CallBackSub();
			manager.callBack.setCallBack(callBack);
		}
		// release() and releaseClient() null mClient, so this rebuilds the client.
		if (manager.mClient == null) {
			manager.mClient = new client(manager.callBack, manager.callBack);
			manager.mClient.init();
		}
		return manager;
	}

	private ClientManager() {
		this(null);
	}

	/**
	 * Unlike getInstance, this builds a new client even when mClient is already set, wiring it to
	 * the current wrapper.
	 */
	public void initClient() {
		mClient = new client(callBack, callBack);
		mClient.init();
	}

	/**
	 * After release() the wrapper is null until getInstance runs again, so call this only on a
	 * manager obtained after the last release.
	 */
	public void setCallBack(ClientCallBack callBack) {
		this.callBack.setCallBack(callBack);
	}
	
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * isConnected stays false here; it turns true only when the client later reports OnRecvOnLine.
	 */
	public void connectServer() {
		mClient.ConnectServer("203.0.113.10", (short) 6);
	}

	/**
	 * 退出房间，并清除回调
	 */
	public void exit() {
		// ExitMeeting is sent only while a client exists and is connected, but the callback is
		// cleared in every case so the old page gets no more events.
		if (mClient != null && isConnected) {
			mClient.ExitMeeting();
		}
		callBack.setCallBack(null);
	}

	public void releaseClient() {
		if (mClient != null) {
			// The native release runs off the caller's thread, on the client taken here, so a
			// client built meanwhile is not released; isConnected turns false before it finishes.
			final client released = mClient;
			mClient = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					released.release();
				}
			}).start();
		}
		// Cleared even when there was no client to release.
		isConnected = false;
	}

	public void release() {
		// exit() runs first, while mClient is still set, so a connected meeting is left before the
		// client is dropped.
		exit();
		// The old client keeps this wrapper with its callback already cleared by exit(); the next
		// getInstance builds a fresh wrapper.
		callBack = null;
		if (mClient != null) {
			final client released = mClient;
			mClient = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					released.release();
					System.gc();
				}
			}).start();
		}
		isConnected = false;
		System.gc();
	}

	/**
	 * This and the calls below forward straight to mClient and need a live client from getInstance
	 * or initClient.
	 */
	public void SetVideoFrameRate(int framerate) {
		mClient.SetVideoFrameRate(framerate);
	}

	public void SetMyMemberName(String name) {
		mClient.SetMyMemberName(name);
	}

	public void SendFrame(byte[] bh264, boolean bH264) {
		mClient.SendFrame(bh264, bH264);
	}

	public void SendAudio(byte[] audiostream, int audiolength) {
		mClient.SendAudio(audiostream, audiolength);
	}

	public void EntryMeeting(int roomnumber, String RoomPS,
			String MyMinuteUnique, boolean bAudio, boolean bVideo) {
		mClient.EntryMeeting(roomnumber, RoomPS, MyMinuteUnique, bAudio,
				bVideo);
	}

	public void SetDeviceState(boolean bAudio, boolean bVideo) {
		mClient.SetDeviceState(bAudio, bVideo);
	}

	public int GetNetworkState(int minzu) {
		return mClient.GetNetworkState(minzu);
	}

	/**
	 * 远程图像请求
	 * 
	 * @param membernumber
	 */
	public void AssignOneShow(int membernumber) {
		mClient.AssignOneShow(membernumber);
	}

	/**
	 * 远程图像解除
	 * 
	 * @param membernumber
	 */
	public void ExitOneShow(int membernumber) {
		mClient.ExitOneShow(membernumber);
	}

	/**
	 * 远程声音请求
	 * 
	 * @param membernumber
	 */
	public void AssignOneTalk(int membernumber) {
		mClient.AssignOneTalk(membernumber);
	}
	
	/**
	 * 远程声音解除
	 * 
	 * @param membernumber
	 */
	public void ExitOneTalk(int membernumber) {
		mClient.ExitOneTalk(membernumber);
	}
	
	/**
	 * 发送消息
	 */
	public void SendMessage(String message) {
		mClient.SendMessage(message);
	}
	
	/**
	 * 退出会议
	 */
	public void ExitMeeting() {
		mClient.ExitMeeting();
	}

	/**
	 * 踢出某人
	 * 
	 * @param membernumber
	 */
	public void KickOne(int membernumber) {
		mClient.KickOne(membernumber);
	}

	/**
	 * ClientCallBack的包装类：ClientManager是单例，释放时将包装类中的callBack置空，
	 * 避免单例继续持有已销毁页面设置的回调
	 */
	class CallBackSub implements OnEventNotifyListener, OnRemoteListener {
		private String id;

		private CallBackSub() {
			// (int)(Math.random() * Integer.MAX_VALUE) gives a value from 0 to Integer.MAX_VALUE -
			// 1, set once per wrapper.
			id = String.valueOf((int) (Math.random() * Integer.MAX_VALUE));
		}

		private ClientCallBack callBack;

		private void setCallBack(ClientCallBack callBack) {
			this.callBack = callBack;
		}

		@Override
		public void OnNotifyOneInfo(int infotype, byte[] ret) {
			// Every event checks for a callback because exit() and setCallBack(null) can clear it
			// while the client still reports.
			if (callBack != null) {
				callBack.OnNotifyOneInfo(infotype, ret);
			}
		}

		@Override
		public void OnAssignShow(char bAssign) {
			if (callBack != null) {
				callBack.OnAssignShow(bAssign);
			}
		}

		@Override
		public void OnMemberExitRoom(int membernumber, int roombase,
				boolean bAudio) {
			if (callBack != null) {
				callBack.OnMemberExitRoom(membernumber, roombase, bAudio);
			}
		}

		@Override
		public void OnMemberEntryRoom(int membernumber, int roomnumber,
				boolean bAudio, int memberstate, int nodemember) {
			if (callBack != null) {
				callBack.OnMemberEntryRoom(membernumber, roomnumber, bAudio,
						memberstate, nodemember);
			}
		}

		@Override
		public void OnListMembers(int[] listinfo) {
			if (callBack != null) {
				callBack.OnListMembers(listinfo);
			}
		}

		@Override
		public void OnRecvMessage(byte[] Message, byte[] FromID, int ID) {
			if (callBack != null) {
				callBack.OnRecvMessage(Message, FromID, ID);
			}
		}

		@Override
		public void OnRecvOnLine(int roomnumber, char[] roomname, boolean bStart,
				byte[] caMessage, short nLen) {
			// The flag is set before forwarding, so the page callback already sees isConnected()
			// as true.
			isConnected = true;
			if (callBack != null) {
				callBack.OnRecvOnLine(roomnumber, roomname, bStart, caMessage,
						nLen);
			}
		}

		@Override
		public void OnDisconnect() {
			// Set before forwarding, so a callback that checks isConnected() sees false.
			isConnected = false;
			if (callBack != null) {
				callBack.OnDisconnect();
			}
		}

		@Override
		public void OnConnectFail() {
			isConnected = false;
			if (callBack != null) {
				callBack.OnConnectFail();
			}
		}

		@Override
		public void OnRemotePaint(int nFromID, int roomnumber, boolean bH264,
				byte[] caDataBuffer, int nBufferLen, boolean bKeyFrame) {
			if (callBack != null) {
				callBack.OnRemotePaint(nFromID, roomnumber, bH264,
						caDataBuffer, nBufferLen, bKeyFrame);
			}
		}

		@Override
		public void OnRemotePlay(int nFromID, int roomnumber, boolean bsnap,
				byte[] stream, int length, short ncomplex, int ntime) {
			if (callBack != null) {
				callBack.OnRemotePlay(nFromID, roomnumber, bsnap, stream, length,
						ncomplex, ntime);
			}
		}
	}

}
