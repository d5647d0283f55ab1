/*
 * Keeps an XMPP chat session running inside a bindable Android service. A worker thread connects
 * and logs in when a login broadcast arrives or the network changes, and a main-looper handler
 * retries after ten seconds. Outgoing chat messages come in as broadcasts and are queued in
 * sendMessageList. Each SendMessageListener callback updates that message's database row,
 * broadcasts the result and, on success, sends the next queued message. Photo and audio messages
 * are uploaded over HTTP first, and the returned URL comes back as another broadcast that is
 * matched to the head of the application's pending upload list. Incoming non-group messages that
 * carry properties are stored, shown as a notification and forwarded to the open chat screen,
 * while the shared connectThreadStarted flag is checked before any new connect thread is started.
 */
package com.cn.tc.client.nethospital.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.ChatActivity;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.dao.SQLChatMessageDao;
import com.cn.tc.client.nethospital.entity.ChatHistoryData;
import com.cn.tc.client.nethospital.entity.ImageItem;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.entity.VoiceEntity;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.LogUtils;
import com.cn.tc.client.nethospital.utils.MD5Util;
import com.cn.tc.client.nethospital.utils.NotificationCenter;
import com.cn.tc.client.nethospital.utils.Params;
import com.cn.tc.client.nethospital.utils.PhoneInfo;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.TimeUtil;
import com.cn.tc.client.nethospital.utils.Utils;
import com.cn.tc.client.nethospital.utils.XmppManager;
import com.cn.tc.client.nethospital.utils.XmppUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.json.JSONObject;

public class IMservice extends Service {
	
	public static boolean BACKGROUND = false;
	private final String TAG = "IMService";
	/**
	 * Message codes for mHandler: SHOW_TOAST shows msg.obj as a toast, and RECONNECT_XMPP retries
	 * the connection.
	 */
	private final int SHOW_TOAST  = 1;
	private final int RECONNECT_XMPP  = 2;
	private OfflineMessageManager offlineManager;
	private XMPPConnection xmppConnection = null;
	private XmppManager xmppManager;
	private String user_id, ent_id;
	/**
	 * Outgoing messages still waiting for a send result. After each success the head is sent next,
	 * so queued messages go out in arrival order.
	 */
	private LinkedList<Message> sendMessageList;
	private PacketListener subPacketListener;
	private Toast mToast = null;
	/**
	 * JID of the most recent incoming sender, set in processPacket and read by updateChatActivity
	 * and MyBinder.getFrom.
	 */
	private String from;
	private String message;
	/**
	 * Logged-in global user id, re-read from preferences on network changes and at login; incoming
	 * messages from this username get a "_copy" id.
	 */
	private String userAccount = null, my_id;
	private String password = null;
	private MyBinder binder = new MyBinder();
	/**
	 * Set in onDestroy so a connect thread that has not yet reached connectXMPP skips connecting.
	 */
	private boolean exit = false;
	private SharedPref mSharedPreferences;
	/**
	 * Key of the last network seen: the type, plus "_" and the Wi-Fi info on Wi-Fi. A different
	 * key forces a disconnect before reconnecting.
	 */
	private String currentNet = ""; // 当前网络状况

	/**
	 * Counts RECONNECT_XMPP retries since the last successful login or offline event; past three,
	 * any queued messages are failed.
	 */
	private int reconnect_count = 0;

	public Binder getbinder() {
		return binder;
	}

	/**
	 * Handed to bound clients so they can reach the live connection and the last incoming sender.
	 */
	public class MyBinder extends Binder {

		public XMPPConnection getXmppConnection() {

			return xmppManager.getXmppConnection();

		}

		public String getFrom() {
			return from;
		}

		public String getMessage() {
			return message;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs before registerBroadcast, so xmppManager and the send queue already exist when the
		// first broadcast can arrive.
		initData();
		registerBroadcast();
		LogUtils.d(TAG, "IMservice-->onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d(TAG, "IMservice-->onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Gives XmppManager the packet listener and the IMListener, so incoming packets, ping failures
	 * and login conflicts call back into this service.
	 */
	private void initData() {
		initParams();

		Context context = this.getApplicationContext();
		// SmackAndroid.init needs a context and is skipped when none is available.
		if (context != null)
			SmackAndroid.init(context);

		xmppManager = XmppManager.getInstance();
		subPacketListener = new SubscribePacketListener();
		xmppManager.setPacketListener(subPacketListener);
		xmppManager.init(mListener);
	}

	private void initParams() {
		mSharedPreferences = SharedPref.getInstance(this);
		user_id = mSharedPreferences
				.getSharePrefString(
						"USER_ID",
						"-1");
		ent_id = mSharedPreferences
				.getSharePrefString("ent_id",
						"-1");
		my_id = mSharedPreferences
				.getSharePrefString(
						"global_user_id",
						"");
		
		// The queue is created only once, so calling this again from onStart re-reads the
		// preferences without dropping queued messages.
		if (sendMessageList == null)
			sendMessageList = new LinkedList<Message>();

	}

	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("NETHOSPITAL_XMPP_LOGIN_BROADCAST_ACTION");
		intentFilter
				.addAction("NETHOSPITAL_CHAT_UPLOADDONE_BROADCAST_ACTION");
		intentFilter
				.addAction("NETHOSPITAL_CHAT_SENDMESSAGE_BROADCAST_ACTION");
		intentFilter.addAction("NETHOSPITAL_ACTION_UPLOAD_BITMAPS");

		// From API 33 the receiver is registered as not exported, so only broadcasts from inside
		// the app reach it. Older releases take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(imServiceReciver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(imServiceReciver, intentFilter);
		}

		IntentFilter networkIntentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// CONNECTIVITY_ACTION is a sticky broadcast, so registering usually delivers the current
		// network state at once and triggers the first connect.
		registerReceiver(networkConnectionReceiver, networkIntentFilter);
	}

	/**
	 * contains() keeps the same message from being queued twice. The send is attempted immediately
	 * whatever the message's place in the queue.
	 */
	private void sendChatMessage(Message msg) {
		if (sendMessageList != null && sendMessageList.contains(msg) == false) {
			sendMessageList.addLast(msg);
		}
		
		xmppManager.sendChatMessage(msg, sendListener);
	}

	/**
	 * Marks the row failed, tells listeners and drops the message from the queue. Unlike
	 * doSendSuccess, it does not send the next message.
	 */
	private void doSendFail(Message packet) {
		SQLChatMessageDao.getInstance().updateMessageHistoryByMessage(
				packet.getPacketID(), null, Params.STATE_SEND_FAIL);
		sendResultBroadcast(packet.getPacketID(), false);
		
		if(sendMessageList != null && sendMessageList.size()>0)
			sendMessageList.remove(packet);
	}

	/**
	 * Photo messages have the uploaded URL as their body, so that body is written back to the row;
	 * other types pass null as the body. Example: with queue [A, B], A succeeding marks A sent,
	 * broadcasts it, leaves [B] and sends B.
	 */
	private void doSendSuccess(Message packet) {
		String updatebody = null;
		Map<String, Object> jpm = JivePropertiesManager.getProperties(packet);
		if (jpm != null) {
			int type = (Integer) jpm.get("type");
			if (type == Params.CHAT_TYPE_PHOTO)
				updatebody = packet.getBody();
		}
		SQLChatMessageDao.getInstance().updateMessageHistoryByMessage(
				packet.getPacketID(), updatebody, Params.STATE_SEND_SUCCESS);
		sendResultBroadcast(packet.getPacketID(), true);
		
		
		if(sendMessageList != null && sendMessageList.size()>0){
			sendMessageList.remove(packet);
			if(sendMessageList.size() > 0)
				xmppManager.sendChatMessage(sendMessageList.getFirst(), sendListener);
		}
		
	}

	/**
	 * Receivers match the result to their message by packet id and read the boolean success flag.
	 */
	private void sendResultBroadcast(String pkgid, boolean issuccess) {
		Intent intent = new Intent(
				"NETHOSPITAL_CHAT_SENDRESULT_BROADCAST_ACTION");
		intent.putExtra(
				"NETHOSPITAL_CHAT_SENDRESULT_PKGID", pkgid);
		intent.putExtra(
				"NETHOSPITAL_CHAT_SENDRESULT_SUCCESS_FAIL",
				issuccess);
		sendBroadcast(intent);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtils.d(TAG, "shc onstart service id=" + startId);
		// Preferences are read again on every start so the ids of a newly logged-in user are
		// picked up.
		initParams();
		super.onStart(intent, startId);
	}

	/**
	 * The broadcast is sent only when the last sender equals the partner of the chat screen
	 * currently open, so other conversations are not updated live.
	 */
	private void updateChatActivity(ChatHistoryData msgText, int type) {
		if (from.equals(HospitalApplication.getInstance().getChatTo())) {

			Intent updateIntent = new Intent();
			updateIntent
					.setAction("NETHOSPITAL_CHAT_RECEIVEMESSAGE_BROADCAST_ACTION");
			updateIntent.putExtra("CHAT_MESSAGE",
					msgText);
			updateIntent.putExtra("type", type);

			sendBroadcast(updateIntent);

		}
	}

	/**
	 * An error packet marks the outgoing message with the same packet id as failed. Without a
	 * packet id it is ignored and nothing is logged.
	 */
	public void praseError(Packet packet) {
		XMPPError err = packet.getError();
		String pkgid = packet.getPacketID();
		if (!TextUtils.isEmpty(pkgid)) {
			SQLChatMessageDao.getInstance().updateMessageHistoryByMessage(
					pkgid, null, Params.STATE_SEND_FAIL);
			sendResultBroadcast(pkgid, false);
			LogUtils.d(TAG, "shc processPacket()---> error : " + err.toXML());
		}

	}

	public void updateNewsCount(String to) {
		// Sends the new-item indicator broadcast with the arguments true and 2, whatever sender is
		// passed in.
		Utils.sendNewPointBroadcast(this, true, 2);
	}

	/**
	 * Handles every packet from XmppManager: error packets go to praseError, presence packets are
	 * skipped and the rest are treated as chat messages.
	 */
	private class SubscribePacketListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			XMPPError err = packet.getError();
			if (err != null)
				praseError(packet);
			else if (packet instanceof Presence) {
				// presence packets are ignored
			} else {
				Message message = (Message) packet;
				Map<String, Object> jpm = JivePropertiesManager
						.getProperties(packet);
				// Needs properties, a non-groupchat type and a packet id not already in the
				// database. A message delivered twice is therefore stored and notified only once.
				if (jpm != null
						&& message.getType() != Message.Type.groupchat
						&& false == SQLChatMessageDao.getInstance()
								.hasRecordedById(message.getPacketID())) {
					LogUtils.d(TAG,
							"processPacket()---> xml : " + packet.toXML());

					String from = packet.getFrom();
					String to = packet.getTo();
					String from_simple = XmppUtils.getUsername(from);

					IMservice.this.from = from;
					String body = message.getBody();
					// type and send_time are read without a null check. ent_id, grouptype and
					// atlist_globalid are optional and default to "", -1 and "".
					int type = (Integer) jpm.get("type");
					long sendTime = (Long) jpm.get("send_time");
					String nickName = (String) jpm.get("name");
					String userLogo = (String) jpm.get("avatar_path");
					String ent_id = "";
					int grouptype = -1;
					String atlist = "";

					Object obj = jpm.get("ent_id");
					if (obj != null)
						ent_id = (String) obj;

					obj = jpm.get("grouptype");
					if (obj != null)
						grouptype = (Integer) obj;

					obj = jpm.get("atlist_globalid");
					if (obj != null)
						atlist = (String) obj;

					// Only types below CHAT_TYPE_SYS are stored and notified; higher types pass
					// through without any effect here.
					if (type < Params.CHAT_TYPE_SYS) {
						// The unread indicator is raised only when the user is not already
						// chatting with this sender.
						if (!from.equals(HospitalApplication.getInstance()
								.getChatTo()))
							updateNewsCount(from);

						// The first comma-separated field of an audio body is its URL, which
						// Utils.Url2AMR maps to a local file. replaceAudioBody in mode 1 then
						// writes that path into the body. Example: "u,x" uses "u".
						if (type == Params.CHAT_TYPE_AUDIO) {
							String filepath = Utils.Url2AMR(
									body.split(",")[0], null, false);
							body = XmppUtils.replaceAudioBody(filepath, body, 1);
						}

						String pkgid = packet.getPacketID();
						// A packet without an id gets a fresh one from a new Message, so the
						// database row still has a key.
						if (TextUtils.isEmpty(pkgid)) {
							pkgid = new Message().getPacketID();
						}

						ChatHistoryData msgText = new ChatHistoryData();
						msgText.setPkgId(pkgid);
						// The receiving address is stored as fromJid and the sender as toJid, and
						// the row is marked as a received message (CHAT_MESSAGE_HE).
						msgText.setFromJid(to);
						msgText.setToJid(from);
						msgText.setChatType(type);
						msgText.setBody(body);
						msgText.setSendState(Params.STATE_SEND_SUCCESS);
						msgText.setMsgType(Params.CHAT_MESSAGE_HE);
						msgText.setSendTime(sendTime);
						msgText.setSaveTime(System.currentTimeMillis());

						msgText.setNickName(nickName);
						msgText.setAvatarPath(userLogo);
						msgText.setEntId(ent_id);
						msgText.setGrouptype(grouptype);
						msgText.setAtlist_globalid(atlist);

						// A message from the logged-in account's own username gets "_copy" added
						// to its id, so it cannot match a row already stored under that packet id.
						if (userAccount.equals(from_simple))
							msgText.setPkgId(msgText.getPkgId() + "_copy");
						SQLChatMessageDao.getInstance().insertMessageHistory(
								msgText);

						Intent notificationIntent = new Intent(IMservice.this,
								ChatActivity.class);
						notificationIntent.putExtra(
								"called_people", from);
						notificationIntent.putExtra("name",
								nickName);
						notificationIntent.putExtra("grouptype",
								grouptype);
						notificationIntent.putExtra(
								"avatar_path", userLogo);

						// Request code 0 with FLAG_UPDATE_CURRENT makes every chat notification
						// share one PendingIntent whose extras are replaced each time. Tapping any
						// of them opens the chat with the latest sender.
						PendingIntent contentIntent = PendingIntent
								.getActivity(IMservice.this, 0,
										notificationIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						NotificationCenter notificationCenter = NotificationCenter
								.getInstance(IMservice.this);
						notificationCenter
								.initNotification(R.drawable.ic_launcher);

						// Photo and audio bodies are a URL or a path, so the notification shows
						// short placeholder text instead.
						String notifybody = msgText.getBody();
						if (msgText.getChatType() == Params.CHAT_TYPE_PHOTO) {
							notifybody = "[图片]";
						} else if (msgText.getChatType() == Params.CHAT_TYPE_AUDIO) {
							notifybody = "[语音]";
						}

						notificationCenter.pushChatNotificaction("消息提醒",
								"message from " + nickName, notifybody,
								contentIntent);

						updateChatActivity(msgText, 0);
					}
				}
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Set before the join, so a connect thread that has not yet reached connectXMPP skips
		// connecting. join() blocks the main thread until a running connect finishes.
		exit = true;
		if (connectThread != null && connectThread.isAlive() ) {
			try {
				connectThread.join();
				connectThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
			
		}

		// The connection is torn down before the receivers are removed. Both receivers were
		// registered in onCreate, so each unregister matches a registration.
		xmppManager.uninitXMPP();

		unregisterReceiver(imServiceReciver);
		unregisterReceiver(networkConnectionReceiver);

		LogUtils.d(TAG, "IMservice---onDestroy---->OK");
	}

	/**
	 * The flag is cleared once connectXmpp returns, whether it succeeded, failed or skipped, so a
	 * later request can start a new thread.
	 */
	private Runnable connectXmppRun = new Runnable() {
		@Override
		public void run() {
			connectXmpp(true);
			connectThreadStarted = false;
		}
	};
	private Thread connectThread = null;
	private boolean connectThreadStarted = false;

	/**
	 * Handles four app broadcasts: file upload requests, login requests, upload results and plain
	 * send requests.
	 */
	private BroadcastReceiver imServiceReciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			if (intent.getAction().equals(
					"NETHOSPITAL_ACTION_UPLOAD_BITMAPS")) {
				// The type defaults to 0, which uploadIMFile treats as neither photo nor audio.
				int type = intent.getIntExtra("type", 0);
				Serializable fileObj = intent
						.getSerializableExtra("UPLOAD_PHOTO_AUDIO");

				uploadIMFile(type, fileObj);
			} else if (intent.getAction().equals(
					"NETHOSPITAL_XMPP_LOGIN_BROADCAST_ACTION")) {
				startConnectThread();
			} else if (intent.getAction().equals(
					"NETHOSPITAL_CHAT_UPLOADDONE_BROADCAST_ACTION")) {
				String url = intent
						.getStringExtra("UPLOAD_PHOTO_AUDIO_URL");
				// uploadIMFile broadcasts an empty URL when the response cannot be parsed or its
				// status is not 0, so an empty URL counts as a failed upload.
				boolean uploadsuccess = true;
				if (TextUtils.isEmpty(url))
					uploadsuccess = false;

				// Each result is paired with the head of the application's pending list, so
				// uploads must finish in the order they were queued. Example: with P1 then P2
				// queued, the first result always applies to P1.
				LinkedList<ChatHistoryData> uploadMessageList = HospitalApplication
						.getInstance().getChatMessageList();
				if (uploadMessageList != null && uploadMessageList.size() > 0) {
					ChatHistoryData mess = uploadMessageList.getFirst();
					uploadMessageList.removeFirst();
					int type = mess.getChatType();
					if (uploadsuccess) {
						String body = url;
						// For audio, mode 0 merges the uploaded URL into the stored body, and the
						// row is updated without changing its state (null). packageSendAudioBody
						// then builds the body that is sent.
						if (type == Params.CHAT_TYPE_AUDIO) {
							body = XmppUtils.replaceAudioBody(url,
									mess.getBody(), 0);
							SQLChatMessageDao.getInstance()
									.updateMessageHistoryByMessage(
											mess.getPkgId(), body, null);
							body = XmppUtils.packageSendAudioBody(body);
						}
						mess.setBody(body);
						Message newMsg = XmppUtils.packageMessage(mess);
						sendChatMessage(newMsg);
					} else {
						// A failed upload shows a toast, marks the row failed and broadcasts the
						// failure. Nothing is sent over XMPP.
						showToast(getString(R.string.chat_error_sendfail));
						SQLChatMessageDao.getInstance()
								.updateMessageHistoryByMessage(mess.getPkgId(),
										null, Params.STATE_SEND_FAIL);
						sendResultBroadcast(mess.getPkgId(), false);
					}
				}
			} else if (intent.getAction().equals(
					"NETHOSPITAL_CHAT_SENDMESSAGE_BROADCAST_ACTION")) {

				// Messages that need no upload are packaged and queued straight away.
				ChatHistoryData msg = (ChatHistoryData) intent.getExtras()
						.getSerializable("CHAT_MESSAGE");
				Message newMsg = XmppUtils
						.packageMessage(msg);

				sendChatMessage(newMsg);
			}
		}
	};

	/** 上传聊天图片（jpg）或语音（amr），完成后广播返回的文件URL */
	protected void uploadIMFile(final int type, Object obj) {
		// Unlike initParams, this read falls back to "-1" when no global user id is stored.
		String global_user_id = mSharedPreferences
				.getSharePrefString("global_user_id", "-1");

		String url = Configuration.HTTP_HOST + RequestMethod.uploadIMfile;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", Configuration.HTTP_VERSION);
		params.put("global_user_id", global_user_id);

			// Only photo and audio set file_type and attach a file. Any other type posts the
			// version and user id with no file.
			if (type == Params.CHAT_TYPE_PHOTO) { 
				params.put("file_type", "jpg");
			} else if(type == Params.CHAT_TYPE_AUDIO){
				params.put("file_type", "amr");
			}

		HashMap<String, File> fileUploads = new HashMap<String, File>();
		if (type == Params.CHAT_TYPE_PHOTO) { 
			ImageItem imageItem = (ImageItem) obj;
			fileUploads.put("file", new File(imageItem.getFileName()));
		} else if(type == Params.CHAT_TYPE_AUDIO){
			VoiceEntity voice = (VoiceEntity) obj;
			fileUploads.put("file", new File(voice.getFileName()));
		}

		RequestUtils.CreateFilePostRequest(url, params, fileUploads,
				new RequestResultListener() {

					@Override
					public void onResponseSuccess(String response) {
						String returnUrl = "";
						JSONObject jsonObj;
						try {
							// The response is decrypted into JSON. A URL is taken only when the
							// status code is 0 and a business object is present; otherwise
							// returnUrl stays "".
							jsonObj = DecryptionUtils.transtoObject(response);
							final JSONStatus jsonStauts = JsonUtils
									.getStatus(jsonObj);
							JSONObject obj = JsonUtils
									.getBIZOBJ_JSONObject(jsonObj);

							if (obj != null && jsonStauts.getStatus_code() == 0) {
								returnUrl = obj.optString("file_url");
								LogUtils.d(TAG, "上传图片返回的URL : " + returnUrl);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// This broadcast comes back to imServiceReciver in this same service,
						// which then sends or fails the head of the upload list.
						Intent intent = new Intent(
								"NETHOSPITAL_CHAT_UPLOADDONE_BROADCAST_ACTION");
						intent.putExtra("UPLOAD_PHOTO_AUDIO_URL",
								returnUrl);
						sendBroadcast(intent);

					}

					@Override
					public void onResponseFail(String response) {
					}

				});
	}

	private void startConnectThread() {
		try {
			// Any pending retry is cancelled because a connect attempt is starting now. A new
			// thread starts only if the flag shows none is already running.
			mHandler.removeMessages(RECONNECT_XMPP);
			LogUtils.d(TAG, "xmpp startConnectThread! connectThreadStarted="
					+ connectThreadStarted);
			if (connectThreadStarted == false) {
				connectThreadStarted = true;

				connectThread = new Thread(connectXmppRun);
				connectThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			connectThreadStarted = false;
		}
	}

	/**
	 * Bound to the main looper so that toasts and retries posted from the connect thread and from
	 * XMPP callbacks run on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_TOAST:
				String message = (String) msg.obj;
				// Reuses a toast that is still visible by changing its text, instead of stacking a
				// new toast.
				if (mToast != null && mToast.getView().isShown())
					mToast.setText(message);
				else
					mToast = Toast.makeText(IMservice.this, message,
							Toast.LENGTH_SHORT);
				mToast.show();
				break;

			case RECONNECT_XMPP:
				// Example: the fourth retry while messages are still queued shows a failure toast,
				// resets the count and fails every queued message. The reconnect below still runs.
				reconnect_count++;
				if (reconnect_count > 3 && sendMessageList != null
						&& sendMessageList.size() > 0) {
					showToast(getString(R.string.chat_error_sendfail));
					reconnect_count = 0;
					clearSendList();
				}
				
				// A new connect thread starts only if none is running and the connection is down,
				// so a retry that arrives after a reconnect has no effect.
				if (connectThreadStarted == false 
						&& xmppManager.isConnected() == false) {
					connectThreadStarted = true;
					connectThread = new Thread(connectXmppRun);
					connectThread.start();
				}
				break;
			}

		}
	};

	/** 网络状态变化广播接收器 */
	private BroadcastReceiver networkConnectionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A pending retry is dropped because this network event decides what happens next.
			mHandler.removeMessages(RECONNECT_XMPP);
			if (Utils.isNetworkAvailable(context)) {
				userAccount = mSharedPreferences
						.getSharePrefString(
								"global_user_id", "");
				// Without a stored account there is nobody to log in, so the event is ignored.
				if (TextUtils.isEmpty(userAccount))
					return;

				String net = PhoneInfo.getNetworkType2(context);
				// Wi-Fi keys include the Wi-Fi info, so moving between two Wi-Fi networks also
				// counts as a network change.
				if (net.toLowerCase().equals("wifi")) {
					net = net + "_" + Utils.getWifiInfo(context);
				}
				LogUtils.d(TAG, "shc IMservice---network changed : " + net);

				// The old connection is dropped only when the key changes. An unchanged network
				// keeps it, and startConnectThread does nothing while it is connected.
				if (currentNet.equals(net) == false) { // 网络类型或SSID发生变化
					xmppManager.disconnectXMPP();
					currentNet = net;
				}

				// in case xmpp disconnected suddenly
				startConnectThread();
			} else { // offline
				// Going offline drops the connection, resets the retry count and fails every
				// queued message.
				LogUtils.d(TAG, "shc IMservice---network offline");
				xmppManager.disconnectXMPP();
				reconnect_count = 0;
				clearSendList();
			}
		}
	};
	
	private void showToast(String hint) {
		// Posts to mHandler so it can be called from any thread.
		android.os.Message msg = mHandler.obtainMessage();
		msg.what = SHOW_TOAST;
		msg.obj = hint;
		mHandler.sendMessage(msg);
	}

	/**
	 * Each queued message is marked failed in the database and broadcast as failed before the
	 * queue is emptied.
	 */
	private void clearSendList() {
		for (Message mess : sendMessageList) {
			SQLChatMessageDao.getInstance().updateMessageHistoryByMessage(
					mess.getPacketID(), null, Params.STATE_SEND_FAIL);
			sendResultBroadcast(mess.getPacketID(), false);
		}

		sendMessageList.clear();
	}

	/**
	 * Runs on the connect thread. Only an XMPPException during connect or login schedules a retry
	 * ten seconds later; IllegalStateException and other exceptions only clear the flag.
	 */
	private void connectXmpp(boolean showtoast) {
		android.os.Message msg;
		if (!Utils.isNetworkAvailable(this)) {
			if (showtoast)
				showToast(getString(R.string.system_neterror));
			connectThreadStarted = false;
		} else {// 只有网络可用时才需连接
			if (xmppManager.isConnected() == false) {// 只有断开连接时才需重连
				try {
					if (!exit) {
						xmppManager.connectXMPP();// 与服务器链接
						xmppConnection = xmppManager.getXmppConnection();
						loginXmpp();
						LogUtils.d(TAG, "shc connectXMPP success!");
					}

				} catch (XMPPException e) {
					e.printStackTrace();
					connectThreadStarted = false;

					msg = mHandler.obtainMessage();
					msg.what = RECONNECT_XMPP;
					mHandler.sendMessageDelayed(msg, 1000 * 10); // 10秒钟后重连

					LogUtils.d(TAG, "shc connectXMPP fail!");
				} catch (IllegalStateException e) {
					e.printStackTrace();
					connectThreadStarted = false;
				} catch (Exception e) {
					e.printStackTrace();
					connectThreadStarted = false;
				}
			}
		}
	}

	/**
	 * Logs in only on a live connection. With no stored account it disconnects; otherwise it logs
	 * in with the 32-character lowercase MD5 hex of the stored password.
	 */
	private void loginXmpp() {
		if (xmppManager.isConnected()) {
			try {
				userAccount = mSharedPreferences
						.getSharePrefString(
								"global_user_id", "");
				password = mSharedPreferences
						.getSharePrefString(
								"PASSWORD", "");

				if (TextUtils.isEmpty(userAccount)) {
					xmppManager.disconnectXMPP();
				} else {
					xmppManager.setUserName(userAccount);
					password = MD5Util.MD5(password, 32).toLowerCase();
					xmppManager.setPassword(password);
					xmppManager.login();
					if (xmppConnection.getUser() != null
							&& !xmppConnection.getUser().trim().equals("")) {
						// The chat server is the user JID from "@" onward, "@" included. Example:
						// "u@host/res" gives "@host/res".
						String server = xmppConnection.getUser().substring(
								xmppConnection.getUser().indexOf("@"));
						xmppManager.setChatServer(server);
					}

					doLoginSuccessful();
				}
			} catch (SmackException.AlreadyLoggedInException ae) {
				ae.printStackTrace();
				doLoginSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				connectThreadStarted = false;
				doLoginFail();
			}
		}
	}
	
	/**
	 * Disconnects, schedules a retry ten seconds later and clears the flag so that retry can start
	 * a thread.
	 */
	private void doLoginFail(){
		xmppManager.disconnectXMPP();
		android.os.Message msg = mHandler.obtainMessage();
		msg.what = RECONNECT_XMPP;
		mHandler.sendMessageDelayed(msg, 1000 * 10); // 10秒钟后重连
		connectThreadStarted = false;
	}

	/**
	 * Marks the user online, starts XmppManager's ping thread with the values 30, 50 and 2, and
	 * clears the retry count. Sending the queue head resumes messages that were waiting during the
	 * reconnect.
	 */
	private void doLoginSuccessful(){
		xmppManager.setOnlineStatus(true);
		
		xmppManager.startPingThread(30L, 50L, 2);
		connectThreadStarted = false;
		reconnect_count = 0;
		
		if(sendMessageList != null && sendMessageList.size() > 0)
			xmppManager.sendChatMessage(sendMessageList.getFirst(), sendListener);
	}
	
	/**
	 * XmppManager calls these when a ping fails or the account logs in somewhere else.
	 */
	public interface IMListener {
		void pingFailed();
		
		void loginConflict();
	}

	/**
	 * Send results from XmppManager. Success moves the queue forward, and failure marks the
	 * message and keeps the rest of the queue.
	 */
	public XmppManager.SendMessageListener sendListener = new XmppManager.SendMessageListener() {
		
		@Override
		public void disconnected(Message sendmsg) {
			// With no network the message fails. Otherwise it stays queued and a reconnect starts,
			// and doLoginSuccessful sends the queue head again after login.
			if(checkIMConnected(true) == false)
				doSendFail(sendmsg);
			else{
				reconnect_count = 0;
				startConnectThread();
			}
		}
		
		@Override
		public void sendSuccessful(Message sendmsg) {
			doSendSuccess(sendmsg);
		}
		
		@Override
		public void sendFailed(Message sendmsg) {
			showToast(getString(R.string.chat_error_sendfail));
			doSendFail(sendmsg);
		}
	};
	
	/**
	 * Returns false, with a toast, only when there is no network. It does not check the XMPP
	 * connection itself.
	 */
	private boolean checkIMConnected(boolean showtoast){
		boolean isConnected = true;
		if(!Utils.isNetworkAvailable(this)){
			showToast(getString(R.string.system_neterror));
			isConnected = false;
		}
		
		return isConnected;
	}
	public IMListener mListener = new IMListener() {

		@Override
		public void pingFailed() {
			LogUtils.d(TAG, "shc ping pingFailed!与服务器连接异常断开");
			// Reconnects only when no connect thread is running and the network is up. Otherwise
			// the running thread or the network receiver handles the reconnect.
			if (connectThreadStarted == false
					&& Utils.isNetworkAvailable(IMservice.this)) {
				xmppManager.disconnectXMPP();
				startConnectThread();
			}
		}

		@Override
		public void loginConflict() {
			
			// The conflict text is formatted with the current time as HH:mm before the user is
			// logged out.
			String message = getString(R.string.chat_error_login_conflict);
			String time = TimeUtil.FormatTimeForm(System.currentTimeMillis(), "HH:mm");
			showToast(String.format(message, time));
			
			Utils.logout(IMservice.this);
			
		}
		
	};
}
