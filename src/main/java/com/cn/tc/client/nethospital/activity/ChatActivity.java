/*
 * Runs a one-to-one chat screen. It loads paged history from the local message store and lets the
 * user compose text, emoji, voice notes, camera shots or album photos. Each outgoing message is
 * built by doBeforeSend, which stores it, appends it to chatMessageList and, for media, schedules
 * an upload broadcast; other components are then asked to send it through package-scoped
 * broadcasts. Send results and incoming messages return through AllBroadcastReceiver, and every
 * list redraw goes through messageHandler, so chatMessageList and currentPage are only changed on
 * the main thread. initData runs before initView; the history refresh it queues is handled only
 * after initView has created the list views.
 */
package com.cn.tc.client.nethospital.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.adapter.ChatPersonalMsgAdapter;
import com.cn.tc.client.nethospital.adapter.GridFaceAdapter;
import com.cn.tc.client.nethospital.custom.PullToRefreshBase;
import com.cn.tc.client.nethospital.custom.PullToRefreshListView;
import com.cn.tc.client.nethospital.dao.SQLChatMessageDao;
import com.cn.tc.client.nethospital.entity.ChatHistoryData;
import com.cn.tc.client.nethospital.entity.ImageItem;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.entity.VoiceEntity;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.IFace;
import com.cn.tc.client.nethospital.utils.ImageUtils;
import com.cn.tc.client.nethospital.utils.Params;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.TextDisposeUtils;
import com.cn.tc.client.nethospital.utils.Utils;
import com.cn.tc.client.nethospital.utils.XmppManager;
import com.cn.tc.client.nethospital.utils.XmppUtils;
import com.cn.tc.client.nethospital.voice.VoicePlayer;
import com.cn.tc.client.nethospital.voice.VoiceRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

public class ChatActivity extends TitleBarActivity {

	private Button btnAdd, btnAudioText, btnRecord;
	private ImageView btnCamera, btnPhoto, btnFace;
	/**
	 * layoutBtns is toggled by the add button and hidden by back, face, camera and photo actions;
	 * layoutText and layoutRecord are shown one at a time according to VOICE_MODE.
	 */
	private LinearLayout layoutBtns, layoutText, layoutRecord;
	private GridView faceGridView;
	private GridFaceAdapter gridAppAdapter;

	private EditText sendMessageEditText = null;

	/**
	 * Both *_id_server values are full chat addresses: a global user id with the chat server
	 * suffix appended. to_id_server can later be replaced by praseJson.
	 */
	private String to_id_server;
	private String to_name;
	private String to_head_url;
	private String my_global_id;
	private String my_realname;
	private String my_head_url;
	private String my_id_server;

	/**
	 * Holds only the batch produced by the latest media send or resend; it is cleared first and
	 * then copied into the application-wide chat message list.
	 */
	private LinkedList<ChatHistoryData> sendMessageList;
	/**
	 * Passed to the album picker, together with its size, as the photos already selected.
	 */
	private ArrayList<ImageItem> imageSelectedList;
	private ChatPersonalMsgAdapter chatMessageListAdapter;

	private Toast mToast = null;

	private XmppManager xmppManager = XmppManager.getInstance();
	private PullToRefreshListView mPullListView;
	private ListView chatListView;

	private SharedPref mSharedPreferences;

	/**
	 * Volume images indexed by the 0 to 3 level computed in doRefreshRecording.
	 */
	private final int[] micres = new int[] { R.drawable.mic_1, R.drawable.mic_2,
			R.drawable.mic_3, R.drawable.mic_4 };
	private View micview;
	private Dialog recordIndicator;
	private VoiceRecord mRecord = null;
	private VoicePlayer mPlayer = null;
	/**
	 * A clone of the message whose audio was last started; list entries are matched to it by
	 * pkgId, so its playing flag is copied onto the matching entry.
	 */
	private ChatHistoryData curPlayingCmsg;
	/**
	 * The list the adapter draws: the loaded history range plus messages sent or received since.
	 * Every refresh hands it to the adapter again.
	 */
	private ArrayList<ChatHistoryData> chatMessageList = null;

	/**
	 * One flag for the whole screen, set when a resend is confirmed and cleared by the next send
	 * result or by a missing local file.
	 */
	private boolean isReSending = false;
	private boolean VOICE_MODE = false;

	/**
	 * Paging: currentPage is how many pages of PAGESIZE the next history load covers, counted back
	 * from the newest record; allhistorycount is the stored total for this pair of users.
	 */
	private final int PAGESIZE = 10;
	private int currentPage = 1;
	private int allhistorycount = 0;
	private String xmppserver;

	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private final static int FLAG_PHOTO = 0;
	private final static int FLAG_CHOOSE = 1;

	/**
	 * Message codes for messageHandler; each one picks a different refresh or UI action.
	 */
	private final int REFRESH_LIST_POS = 2;
	private final int REFRESH_LIST_NO_POS = 3;
	private final int REFRESH_POS = 4;
	private final int REFRESH_HISTORY = 5;
	private final int REFRESH_LIST_AUTO_POS = 6;
	private final int HIDE_MICDIALOG = 10;
	private final int SHOW_TOAST = 11;
	private final int UPLOAD_BROADCAST = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.new_chat_activity);
		// The receiver is registered once here and unregistered in onDestroy; onNewIntent does not
		// register it again.
		registerBroadcast();
		initData(getIntent());
		initView();
	}

	/**
	 * The activity is reused for a new conversation: initData clears the lists and reloads history
	 * for the new peer, and initView binds the views again and creates a fresh adapter.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops audio playback from continuing while the screen is not in front.
		mPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Called for its side effect: it asks for an XMPP login when the network is up but the
		// connection is down.
		checkIMConnected();
	}

	/**
	 * Back closes the emoji grid first, then the extra-buttons panel, and only when neither is
	 * open hides the keyboard and passes the key on. Returns true when the key was consumed here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (faceGridView.getVisibility() == View.VISIBLE) {
				faceGridView.setVisibility(View.GONE);
			} else if (layoutBtns.getVisibility() == View.VISIBLE) {
				layoutBtns.setVisibility(View.GONE);
			} else {
				showInputMethod(false);
				result = super.onKeyUp(keyCode, event);
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mReceiver);

		if (mPlayer != null) {
			mPlayer.destroy();
		}
		// Clears the current peer kept by the application, which initData and praseJson set.
		HospitalApplication.getInstance().setChatTo("");
	}

	/**
	 * The camera result's Intent is not read; disposePhotosFromCamera locates the picture in the
	 * photo folder. An album result must carry a non-empty PHOTOS_LIST of ImageItem.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FLAG_PHOTO:
			if (resultCode != RESULT_CANCELED) {
				disposePhotosFromCamera(data);
			}
			break;
		case FLAG_CHOOSE:
			if (resultCode != RESULT_CANCELED && data != null) {
				@SuppressWarnings("unchecked")
				final ArrayList<ImageItem> imageListTemp = (ArrayList<ImageItem>) data
						.getSerializableExtra("PHOTOS_LIST");
				if (imageListTemp != null && imageListTemp.size() > 0) {
					// On the UI thread, which owns the message lists.
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							disposePhotosFromCustomAlbum(imageListTemp);
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * Listens for upload completion, incoming messages and send results; all three are handled in
	 * AllBroadcastReceiver.
	 */
	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NETHOSPITAL_CHAT_UPLOADDONE_BROADCAST_ACTION");
		intentFilter.addAction("NETHOSPITAL_CHAT_RECEIVEMESSAGE_BROADCAST_ACTION");
		intentFilter.addAction("NETHOSPITAL_CHAT_SENDRESULT_BROADCAST_ACTION");
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Clicks on the send, add, mode, emoji, camera, photo and editor views all go to this
	 * activity's onClick; the record button uses a touch listener instead.
	 */
	private void initView() {
		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);
		btnAdd = (Button) findViewById(R.id.chat_btn_add);
		btnAdd.setOnClickListener(this);
		btnAudioText = (Button) findViewById(R.id.chat_btn_audio_text);
		btnAudioText.setOnClickListener(this);
		btnRecord = (Button) findViewById(R.id.chat_btn_record);
		btnRecord.setOnTouchListener(voiceTouchListener);
		btnFace = (ImageView) findViewById(R.id.chat_btn_face);
		btnFace.setOnClickListener(this);
		btnCamera = (ImageView) findViewById(R.id.chat_btn_camera);
		btnCamera.setOnClickListener(this);
		btnPhoto = (ImageView) findViewById(R.id.chat_btn_photo);
		btnPhoto.setOnClickListener(this);

		layoutBtns = (LinearLayout) findViewById(R.id.chat_layout_btns);
		layoutText = (LinearLayout) findViewById(R.id.chat_layout_inputtext);
		layoutRecord = (LinearLayout) findViewById(R.id.chat_layout_record);

		sendMessageEditText = (EditText) findViewById(R.id.messageText);
		sendMessageEditText.addTextChangedListener(inputEditWatcher);
		sendMessageEditText.setOnClickListener(this);

		faceGridView = (GridView) findViewById(R.id.chat_gridview_face);
		setFaceGridView();
		initRecordDialog();

		mPullListView = (PullToRefreshListView) findViewById(R.id.chat_msg_list);
		// Only pull-down is enabled; each pull loads the next older page through loadHistoryData.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		chatListView = mPullListView.getRefreshableView();
		chatListView.setCacheColorHint(Color.TRANSPARENT);
		chatListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		chatListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		chatMessageListAdapter = new ChatPersonalMsgAdapter(this, mChatListener);
		chatListView.setAdapter(chatMessageListAdapter);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadHistoryData(currentPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
	}

	/**
	 * Resets per-conversation state: the lists are cleared and currentPage goes back to 1, while
	 * the recorder and player are created only once and kept.
	 */
	private void initData(Intent intent) {
		if (sendMessageList == null) {
			sendMessageList = new LinkedList<ChatHistoryData>();
		}
		sendMessageList.clear();
		if (imageSelectedList == null) {
			imageSelectedList = new ArrayList<ImageItem>();
		}
		imageSelectedList.clear();
		if (chatMessageList == null) {
			chatMessageList = new ArrayList<ChatHistoryData>();
		}
		chatMessageList.clear();
		currentPage = 1;

		if (mRecord == null) {
			mRecord = new VoiceRecord();
		}
		if (mPlayer == null) {
			mPlayer = new VoicePlayer(mPlayListener, this);
		}

		mSharedPreferences = SharedPref.getInstance(ChatActivity.this);
		my_realname = mSharedPreferences.getSharePrefString("user_name", "");
		my_head_url = mSharedPreferences.getSharePrefString("AVATARPATH", "");
		my_global_id = mSharedPreferences.getSharePrefString("global_user_id", "");
		// Everything below needs a stored global user id; without one, both addresses stay unset
		// and no history or service info is loaded.
		if (!TextUtils.isEmpty(my_global_id)) {
			xmppserver = XmppManager.getInstance().getChatServer();
			// The server suffix is appended to the id, so id "123" with suffix S gives "123S".
			my_id_server = my_global_id + xmppserver;
			if (TextUtils.isEmpty(my_realname)) {
				// Falls back to the stored mobile number when no user name is saved.
				my_realname = mSharedPreferences.getSharePrefString("MOBILE", "");
			}

			if (intent.getExtras() != null) {
				to_id_server = intent.getExtras().getString("called_people");
				// The caller may pass the address with or without the server suffix; it is
				// appended only when absent.
				if (!to_id_server.contains(xmppserver)) {
					to_id_server = to_id_server + xmppserver;
				}
				to_name = intent.getExtras().getString("name");
				to_head_url = intent.getExtras().getString("avatar_path");
				HospitalApplication.getInstance().setChatTo(to_id_server);

				loadHistoryData(currentPage);
			}
			// Asynchronous; when it succeeds it can replace the peer taken from the intent.
			getServiceInfo();

			Utils.sendNewPointBroadcast(this, false, 2);
		}
	}

	// *****************************载入历史************************************

	protected void loadHistoryData(int currentPage) {
		// The total count is read on the calling thread, and the page itself on a low-priority
		// background thread. getHistoryRunnable reads the currentPage field directly. With no
		// stored history, REFRESH_HISTORY is still sent so the pull-to-refresh header completes.
		allhistorycount = SQLChatMessageDao.getInstance().getChatHistoryCount(my_id_server,
				to_id_server);
		if (allhistorycount > 0) {
			Thread t = new Thread(getHistoryRunnable);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		} else {
			messageHandler.sendEmptyMessage(REFRESH_HISTORY);
		}
	}

	Runnable getHistoryRunnable = new Runnable() {
		@Override
		public void run() {
			// The range always ends at the newest record and grows by PAGESIZE per load. With 25
			// records: page 1 gives start 15, page 2 start 5, page 3 start max(0, -5) = 0. The
			// result replaces chatMessageList rather than being prepended.
			int start = Math.max(0, allhistorycount - currentPage * PAGESIZE);
			int end = allhistorycount;
			final ArrayList<ChatHistoryData> temp = SQLChatMessageDao.getInstance()
					.getChatMessageHistory(my_id_server, to_id_server, start, end);

			// 未发送完成的消息标记为发送失败
			for (ChatHistoryData msgtext : temp) {
				if (msgtext.getMsgType() != Params.CHAT_MESSAGE_SYS
						&& msgtext.getSendState() == Params.STATE_SENDING) {
					msgtext.setSendState(Params.STATE_SEND_FAIL);
					SQLChatMessageDao.getInstance().updateMessageHistoryByMessage(
							msgtext.getPkgId(), null, Params.STATE_SEND_FAIL);
				}
			}

			// The message list and the page count belong to the UI thread.
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					// currentPage advances only after a load finishes, so the next pull covers one
					// more page; refreshChatMessageListView relies on it already being
					// incremented.
					currentPage++;
					chatMessageList.clear();
					chatMessageList.addAll(temp);
					if (chatMessageList != null && chatMessageList.size() > 0) {
						messageHandler.sendEmptyMessage(REFRESH_HISTORY);
					}
				}
			});
		}
	};

	// *****************************载入服务号信息************************************

	private void getServiceInfo() {
		// Asks the server for the customer-service account tied to this user; on failure nothing
		// changes and the peer from the intent stays in use.
		String global_user_id = SharedPref.getInstance(ChatActivity.this).getSharePrefString(
				"global_user_id", "");
		String url = HttpParams.getCustomerService(Configuration.HTTP_HOST
				+ RequestMethod.getCustomerService, global_user_id);
		RequestUtils.CreateGetRequest(url, new RequestResultListener() {
			@Override
			public void onResponseSuccess(String response) {
				praseJson(response);
			}

			@Override
			public void onResponseFail(String response) {
			}
		});
	}

	protected void praseJson(String response) {
		// The response is decoded by DecryptionUtils.transtoObject. Only status code 0 together
		// with a business object counts as success.
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj != null) {
			final JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			final JSONObject biz = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			if (biz != null && jsonStauts.getStatus_code() == 0) {
				// The account is saved under four ENT_ preferences before it becomes the chat
				// peer.
				SharedPref.getInstance(ChatActivity.this).putSharePrefString("ENT_GLOBAL__ID",
						biz.optString("global_user_id"));
				SharedPref.getInstance(ChatActivity.this).putSharePrefString("ENT_USER_NAME",
						biz.optString("user_name"));
				SharedPref.getInstance(ChatActivity.this).putSharePrefString("ENT_AVATAR",
						biz.optString("avatar_path"));
				SharedPref.getInstance(ChatActivity.this).putSharePrefString("ENT_USER_ID",
						biz.optString("user_id"));

				// The new peer address is built from the returned global id plus the same server
				// suffix used in initData.
				to_id_server = biz.optString("global_user_id") + xmppserver;
				to_name = biz.optString("user_name");
				to_head_url = biz.optString("avatar_path");
				HospitalApplication.getInstance().setChatTo(to_id_server);
			}
		}
	}

	// *****************************控件监听************************************

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chat_btn_add:
			doBtnAdd();
			break;
		case R.id.chat_btn_audio_text:
			doBtnAudioText();
			break;
		case R.id.messageText:
			faceGridView.setVisibility(View.GONE);
			layoutBtns.setVisibility(View.GONE);
			break;
		case R.id.send:
			// Empty text and text over 2000 characters are rejected with a toast before anything
			// is stored.
			if (sendMessageEditText.getText().toString() == null
					|| "".equals(sendMessageEditText.getText().toString())) {
				HospitalApplication.showToast("请输入内容！");
			} else if (sendMessageEditText.getText().toString().length() > 2000) {
				HospitalApplication.showToast("字数不能超过2000！");
			} else {
				// doBeforeSend stores the message and appends it to the list; the returned clone
				// is what gets broadcast. Unlike media, text is not copied into the application
				// chat list.
				ChatHistoryData msg = doBeforeSend(Params.CHAT_TYPE_TEXT, sendMessageEditText
						.getText().toString(), null);
				sendMessageEditText.getText().clear();
				sendMessageBrodcast(msg);

				messageHandler.sendEmptyMessage(REFRESH_LIST_POS);
			}
			break;
		case R.id.chat_btn_face:
			doBtnFace();
			break;
		case R.id.chat_btn_camera:
			doBtnCamera();
			break;
		case R.id.chat_btn_photo:
			doBtnPhoto();
			break;
		default:
			break;
		}
	}

	// *****************************录音相关************************************

	private boolean contain(View v, MotionEvent event) {
		// Coordinates are relative to the view, so this is true only when the touch lies strictly
		// inside the view's bounds.
		float x = event.getX();
		float y = event.getY();
		boolean ret = false;
		if (x > 0 && x < v.getWidth() && y > 0 && y < v.getHeight()) {
			ret = true;
		}
		return ret;
	}

	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Playback is stopped first so the recording does not pick up or overlap the
				// player.
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}

				btnRecord.setText(R.string.chat_speak_press);
				btnRecord.setBackgroundResource(R.drawable.speak_btn_pressed);
				recordIndicator.show();
				((ImageView) micview.findViewById(R.id.mic_iv_volume)).setVisibility(View.VISIBLE);
				((ImageView) micview.findViewById(R.id.mic_iv_volume_cancel))
						.setVisibility(View.GONE);
				((ImageView) micview.findViewById(R.id.mic_iv_volume_cancel))
						.setImageResource(R.drawable.mic_cancel);

				mRecord.startRecording(new VoiceRecord.VoiceCallback() {
					public void refreshMicStatus(int micStatus, float time) {
						doRefreshRecording(micStatus);
					}

					@Override
					public void recordFailed(String reson) {
						showToast(reson);
						recordIndicator.dismiss();
					}

					@Override
					public void recordSuccess(VoiceEntity voiceEntity) {
						doBtnVoice(voiceEntity);
						recordIndicator.dismiss();
					}

					// Shows the too-short image, then hides the dialog 1000 ms later through
					// HIDE_MICDIALOG.
					@Override
					public void recordLimited(String reson) {
						showToast(reson);
						((ImageView) micview.findViewById(R.id.mic_iv_volume))
								.setVisibility(View.GONE);
						((ImageView) micview.findViewById(R.id.mic_iv_volume_cancel))
								.setVisibility(View.VISIBLE);
						((ImageView) micview.findViewById(R.id.mic_iv_volume_cancel))
								.setImageResource(R.drawable.mic_tooshort);

						messageHandler.sendEmptyMessageDelayed(HIDE_MICDIALOG, 1000);
					}
				});

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				btnRecord.setText(R.string.chat_speak_normal);
				btnRecord.setBackgroundResource(R.drawable.speak_btn_normal);
				if (mRecord.isRecording())
					mRecord.stopRecording(!contain(v, event));
				break;
			case MotionEvent.ACTION_MOVE:
				if (contain(v, event)) {
					((ImageView) micview.findViewById(R.id.mic_iv_volume)).setVisibility(View.VISIBLE);
					((ImageView) micview.findViewById(R.id.mic_iv_volume_cancel))
							.setVisibility(View.GONE);
				} else {
					((ImageView) micview.findViewById(R.id.mic_iv_volume))
							.setVisibility(View.GONE);
					((ImageView) micview.findViewById(R.id.mic_iv_volume_cancel))
							.setVisibility(View.VISIBLE);
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Shows or hides the soft keyboard for the message editor.
	 */
	private void showInputMethod(boolean toshow) {
		if (toshow) {
			InputMethodManager imm = (InputMethodManager) ChatActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(sendMessageEditText, 0);
		} else {
			InputMethodManager imm = (InputMethodManager) ChatActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(sendMessageEditText.getWindowToken(), 0);
		}
	}

	private void initRecordDialog() {
		// Built once and reused for every recording. It is square, with a side of the screen width
		// divided by 2.5: a 1080-pixel screen gives 432.
		if (recordIndicator == null) {
			recordIndicator = new Dialog(this, R.style.like_toast_dialog_style);
			micview = this.getLayoutInflater().inflate(R.layout.mic_view, null);
			recordIndicator.setContentView(micview);
			WindowManager.LayoutParams lp = recordIndicator.getWindow()
					.getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.width = (int) (HospitalApplication.screenWith / 2.5);
			lp.height = lp.width;
		}
	}

	/**
	 * Maps micStatus to a volume image: 1 or less gives 0, 2 to 4 gives 1, 5 to 7 gives 2, 8 or 9
	 * gives 3. For example 6 shows mic_3. A value above 9 leaves level at 0.
	 */
	private void doRefreshRecording(int micStatus) {
		int level = 0;
		if (micStatus <= 1) {
			level = 0;
		} else if (micStatus <= 4) {
			level = 1;
		} else if (micStatus <= 7) {
			level = 2;
		} else if (micStatus <= 9) {
			level = 3;
		}
		((ImageView) micview.findViewById(R.id.mic_iv_volume)).setImageResource(micres[level]);
	}

	/**
	 * Switches between the text editor and the hold-to-talk button. Entering voice mode also hides
	 * the keyboard, the extra-buttons panel and the emoji grid.
	 */
	private void doBtnAudioText() {
		if (VOICE_MODE) {
			layoutRecord.setVisibility(View.GONE);
			layoutText.setVisibility(View.VISIBLE);
			btnAudioText.setBackgroundResource(R.drawable.chat_speak);
			VOICE_MODE = false;
		} else {
			layoutRecord.setVisibility(View.VISIBLE);
			layoutText.setVisibility(View.GONE);
			btnAudioText.setBackgroundResource(R.drawable.chat_keyboard);
			showInputMethod(false);
			VOICE_MODE = true;

			layoutBtns.setVisibility(View.GONE);
			faceGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches only when the current mode differs, so calling it with the mode already active does
	 * nothing.
	 */
	private void doBtnAudioText(boolean showvoice) {
		if (VOICE_MODE != showvoice) {
			doBtnAudioText();
		}
	}

	private void doBtnVoice(VoiceEntity voiceEntity) {
		sendMessageList.clear();
		// The audio body is built from the local file name and duration; passing the VoiceEntity
		// makes doBeforeSend schedule its upload.
		ChatHistoryData msg = doBeforeSend(Params.CHAT_TYPE_AUDIO, XmppUtils.packageLocalAudioBody("",
				voiceEntity.getFileName(), voiceEntity.getVoiceTime()), voiceEntity);
		sendMessageList.add(msg);
		HospitalApplication.getInstance().getChatMessageList().clear();
		HospitalApplication.getInstance().getChatMessageList().addAll(sendMessageList);

		messageHandler.sendEmptyMessage(REFRESH_LIST_POS);
	}

	/**
	 * The album picker receives the current selection and its size; its result comes back as
	 * FLAG_CHOOSE.
	 */
	private void doBtnPhoto() {
		int hasSelectedFromCamera = imageSelectedList.size();
		Intent intent_album = new Intent(ChatActivity.this, AlbumSelectActivity.class);
		intent_album.putExtra("PHOTOS_HAS_SELECTED_FROM_CAMEAR", hasSelectedFromCamera);
		intent_album.putExtra("PHOTOS_HAS_SELECTED", imageSelectedList);
		startActivityForResult(intent_album, FLAG_CHOOSE);
		layoutBtns.setVisibility(View.GONE);
	}

	private void doBtnCamera() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("return-data", true);

		File filepath = new File(Configuration.pic_dir);
		long time = System.currentTimeMillis();
		// The output file is named with the current time in milliseconds, and the folder is
		// created if missing before the camera is launched.
		File file = new File(Configuration.pic_dir + "person_avatar_" + time + ".jpg");
		file.setLastModified(time);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, FLAG_PHOTO);
		layoutBtns.setVisibility(View.GONE);
	}

	/**
	 * The emoji grid and the keyboard are toggled in opposite directions, so only one covers the
	 * input area at a time.
	 */
	private void doBtnFace() {
		if (faceGridView.getVisibility() == View.VISIBLE) {
			faceGridView.setVisibility(View.GONE);
			showInputMethod(true);
		} else {
			faceGridView.setVisibility(View.VISIBLE);
			showInputMethod(false);
		}
		layoutBtns.setVisibility(View.GONE);
	}

	private void doBtnAdd() {
		// Forces text mode before toggling the panel, so the panel never opens over the record
		// button.
		doBtnAudioText(false);
		if (layoutBtns.getVisibility() == View.VISIBLE) {
			layoutBtns.setVisibility(View.GONE);
		} else {
			layoutBtns.setVisibility(View.VISIBLE);
		}
		faceGridView.setVisibility(View.GONE);
	}

	/**
	 * Returns true only when the network is available and XMPP is connected. When the network is
	 * up but disconnected, a package-scoped login broadcast is sent and false is returned.
	 */
	private boolean checkIMConnected() {
		boolean connected = false;
		if (Utils.isNetworkAvailable(this)) {
			if (!xmppManager.isConnected()) {
				Intent xmppLoginIntent = new Intent("NETHOSPITAL_XMPP_LOGIN_BROADCAST_ACTION");
				xmppLoginIntent.setPackage(getPackageName());
				sendBroadcast(xmppLoginIntent);
			} else {
				connected = true;
			}
		}
		return connected;
	}

	private ChatHistoryData doBeforeSend(int chattype, String chatbody, Object item) {
		// The message is stamped with the current time; the resulting ChatHistoryData carries the
		// pkgId later used to match send results and state updates.
		org.jivesoftware.smack.packet.Message sendMessage = XmppUtils.packageMessage(my_id_server,
				to_id_server, null, chattype, chatbody, my_realname, my_head_url,
				System.currentTimeMillis(), "", 0, null);
		ChatHistoryData mText = XmppUtils.packageChatMessage(sendMessage);
		// Only types below CHAT_TYPE_SYS are stored and shown. Media with a non-null item also get
		// an upload scheduled.
		if (chattype < Params.CHAT_TYPE_SYS) {
			if (chattype != Params.CHAT_TYPE_TEXT && item != null) {
				sendUploadBrodcastByDelay(chattype, item);
			}
			insetChatHistoryWhenSend(mText);
			chatMessageList.add(mText);
		}
		// The list keeps the original and the caller gets a clone; both share the pkgId, so
		// updates are still matched by id.
		return mText.clone();
	}

	/**
	 * 延迟500毫秒发送上传广播
	 */
	private void sendUploadBrodcastByDelay(int chattype, Object item) {
		// Goes through messageHandler as UPLOAD_BROADCAST, with the chat type in arg1 and the item
		// in obj.
		Message msg = messageHandler.obtainMessage();
		msg.what = UPLOAD_BROADCAST;
		msg.arg1 = chattype;
		msg.obj = item;
		messageHandler.sendMessageDelayed(msg, 500);
	}

	private void sendUploadBrodcast(int chattype, Object item) {
		Intent uploadIntent = new Intent("NETHOSPITAL_ACTION_UPLOAD_BITMAPS");
		uploadIntent.setPackage(getPackageName());
		uploadIntent.putExtra("type", chattype);
		// The item is attached only when its class matches the chat type; otherwise the intent
		// carries just the type.
		if (chattype == Params.CHAT_TYPE_PHOTO && item instanceof ImageItem) {
			uploadIntent.putExtra("UPLOAD_PHOTO_AUDIO", (ImageItem) item);
		} else if (chattype == Params.CHAT_TYPE_AUDIO && item instanceof VoiceEntity) {
			uploadIntent.putExtra("UPLOAD_PHOTO_AUDIO", (VoiceEntity) item);
		}
		sendBroadcast(uploadIntent);
	}

	/**
	 * The message travels as a Serializable under CHAT_MESSAGE in an intent limited to this
	 * package.
	 */
	private void sendMessageBrodcast(ChatHistoryData msg) {
		try {
			Intent intent = new Intent();
			intent.setAction("NETHOSPITAL_CHAT_SENDMESSAGE_BROADCAST_ACTION");
			intent.setPackage(getPackageName());
			Bundle bundle = new Bundle();
			bundle.putSerializable("CHAT_MESSAGE", msg);
			intent.putExtras(bundle);
			sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Created during construction on the main thread, so every case runs there. REFRESH_LIST_POS
	 * jumps to the bottom, REFRESH_LIST_NO_POS keeps the scroll position, REFRESH_HISTORY ends the
	 * pull and positions for paging, and REFRESH_LIST_AUTO_POS scrolls only when the user is
	 * already near the bottom.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_LIST_POS:
				refreshChatMessageListView(true, true);
				break;
			case REFRESH_LIST_NO_POS:
				refreshChatMessageListView(false, false);
				break;
			case REFRESH_POS:
				chatListView.setSelection(msg.arg1);
				break;
			case REFRESH_HISTORY:
				mPullListView.onPullDownRefreshComplete();
				refreshChatMessageListView(false, true);
				break;
			case REFRESH_LIST_AUTO_POS:
				refreshChatMessageListView(false, false);
				refreshChatMessageListViewAuto();
				break;
			case HIDE_MICDIALOG:
				recordIndicator.dismiss();
				break;
			case SHOW_TOAST:
				String message = (String) msg.obj;
				// A toast that is still visible is reused with new text, so rapid calls replace
				// each other instead of queuing up.
				if (mToast != null && mToast.getView().isShown()) {
					mToast.setText(message);
				} else {
					mToast = Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT);
				}
				mToast.show();
				break;
			case UPLOAD_BROADCAST:
				sendUploadBrodcast(msg.arg1, msg.obj);
				break;
			}
		}
	};

	/**
	 * Passed to the adapter in initView; the adapter calls it for resend, play and long-press
	 * actions on list rows.
	 */
	private ChatListener mChatListener = new ChatListener() {
		@Override
		public void clickheadview(View view) {
		}

		@Override
		public void reSend(final ChatHistoryData msg) {
			if (msg != null) {
				// Works on a clone so the dialog's actions do not depend on the row object the
				// adapter holds.
				final ChatHistoryData cmsg = msg.clone();
				String[] items = { "重发", "取消" };
				AlertDialog.Builder dialog = new AlertDialog.Builder(ChatActivity.this);
				dialog.setTitle("选择操作");
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							isReSending = true;
							// Text is simply broadcast again. Photo and audio first need their
							// local file; when it is missing, a toast is shown and the resend
							// stops before any state change.
							if (cmsg.getChatType() == Params.CHAT_TYPE_TEXT) {
								sendMessageBrodcast(cmsg);
							} else {
								if (cmsg.getChatType() == Params.CHAT_TYPE_PHOTO) {
									ImageItem imageitem = new ImageItem();
									imageitem.setFileName(cmsg.getBody());
									if (TextUtils.isEmpty(imageitem.getFileName())
											|| imageitem.getFileName().equals("null")
											|| (!new File(imageitem.getFileName()).exists())) {
										showToast(getString(R.string.chat_error_lost_pic));
										isReSending = false;
										return;
									} else {
										imageitem.setOrientation(ImageUtils.readPictureDegree(imageitem
												.getFileName()));
										sendUploadBrodcast(cmsg.getChatType(), imageitem);
									}
								} else if (cmsg.getChatType() == Params.CHAT_TYPE_AUDIO) {
									VoiceEntity voice = XmppUtils.analyseMsgBody(cmsg.getBody(), false);
									String filepath = voice.getFileName();
									if (TextUtils.isEmpty(filepath) || filepath.equals("null")
											|| (!new File(filepath).exists())) {
										showToast(getString(R.string.chat_error_lost_voice));
										isReSending = false;
										return;
									} else {
										sendUploadBrodcast(cmsg.getChatType(), voice);
									}
								}
								// Like a fresh media send, the single resent message becomes the
								// application chat list.
								sendMessageList.clear();
								sendMessageList.add(cmsg);
								HospitalApplication.getInstance().getChatMessageList().clear();
								HospitalApplication.getInstance().getChatMessageList()
										.addAll(sendMessageList);
							}
							showToast(getString(R.string.chat_resending));
							// Marked as sending both in the store and in the list, followed by a
							// refresh without scrolling.
							SQLChatMessageDao.getInstance().updateMessageHistoryByMessage(
									cmsg.getPkgId(), null, Params.STATE_SENDING);
							sendUpdateMessage(cmsg.getPkgId(), Params.STATE_SENDING);
							break;
						case 1:
							dialog.dismiss();
							break;
						}
					}
				});
				dialog.show();
			}
		}

		// ***********************播放相关*************************************************
		@Override
		public void clickToPlay(ChatHistoryData cmsg) {

			String body = cmsg.getBody();
			if (!TextUtils.isEmpty(body)) {
				// Tapping the message that is already playing stops it; any other tap starts that
				// message.
				if ((curPlayingCmsg != null && curPlayingCmsg.getPkgId()
						.equals(cmsg.getPkgId()) && mPlayer.isPlaying())) {
					mPlayer.stop();
				} else {
					String filepath = XmppUtils.checkAudioLocalFile(body);
					// When checkAudioLocalFile finds a local file, the body is rewritten to point
					// at it and saved, so later plays skip the lookup.
					if (filepath != null) {
						body = XmppUtils.replaceAudioBody(filepath, body, 1);
						SQLChatMessageDao.getInstance().updateMessageHistoryByMessage(
								cmsg.getPkgId(), body, null);
					}
					filepath = XmppUtils.getAudioPlayPath(body);
					if (TextUtils.isEmpty(filepath)) {
						showToast(getString(R.string.chat_error_fileerror));
					} else {
						if (mPlayer.isPlaying()) {
							mPlayer.stop();
						}
						curPlayingCmsg = cmsg.clone();
						mPlayer.play(filepath);
					}
				}
			}
		}

		@Override
		public void itemLongClick(int position) {
			onItemLongClick(position);
		}
	};

	/**
	 * Each callback copies the playing flag from curPlayingCmsg onto the matching list entry and
	 * redraws the list.
	 */
	private VoicePlayer.MediaPlayerListener mPlayListener = new VoicePlayer.MediaPlayerListener() {
		@Override
		public void onCompleted() {
			if (curPlayingCmsg != null) {
				curPlayingCmsg.setShow_playing(false);
				updatePlayingInList(curPlayingCmsg);
				chatMessageListAdapter.refresh(chatMessageList);
			}
		}

		@Override
		public void onStarted() {
			if (curPlayingCmsg != null) {
				curPlayingCmsg.setShow_playing(true);
				updatePlayingInList(curPlayingCmsg);
				chatMessageListAdapter.refresh(chatMessageList);
			}
		}

		@Override
		public void onFailed() {
			if (curPlayingCmsg != null) {
				showToast(getString(R.string.chat_error_fileerror));
				curPlayingCmsg.setShow_playing(false);
				updatePlayingInList(curPlayingCmsg);
				chatMessageListAdapter.refresh(chatMessageList);
			}
		}
	};

	/**
	 * Updates only the first entry with the same pkgId; a null message or list does nothing.
	 */
	protected void updatePlayingInList(ChatHistoryData cmsg) {
		if (cmsg != null && chatMessageList != null) {
			Iterator<ChatHistoryData> iterator = chatMessageList.iterator();
			while (iterator.hasNext()) {
				ChatHistoryData msgtext = iterator.next();
				if (cmsg.getPkgId().equals(msgtext.getPkgId())) {
					msgtext.setShow_playing(cmsg.isShow_playing());
					return;
				}
			}
		}
	}

	private void insetChatHistoryWhenSend(ChatHistoryData mText) {
		SQLChatMessageDao.getInstance().insertMessageHistory(mText);
	}

	/**
	 * Recomputes playing flags and timestamp visibility before redrawing. After history loads
	 * currentPage has already advanced. With 25 records: the first load gives currentPage 2, so
	 * pos is the list size and the view shows the bottom. The second load gives currentPage 3; 25
	 * > 20, so pos 10 keeps the previous top row in place. The third gives currentPage 4; 25 is
	 * not over 30, so pos = 25 - 20 = 5 and paging stops.
	 */
	private void refreshChatMessageListView(boolean bottom, boolean updatepos) {
		updatePlayingInList(curPlayingCmsg);
		updateShowTime();
		chatMessageListAdapter.refresh(chatMessageList);

		if (bottom || updatepos) {
			int pos;
			if (!bottom && currentPage > 2) {
				if (allhistorycount > (currentPage - 1) * PAGESIZE) {
					pos = PAGESIZE;
					mPullListView.setHasMoreData(true);
				} else {
					pos = allhistorycount - (currentPage - 2) * PAGESIZE;
					mPullListView.setHasMoreData(false);
				}
			} else {
				pos = chatMessageList.size();
			}
			if (pos < 0) {
				pos = 0;
			}
			chatListView.setSelection(pos);
		}
	}

	/**
	 * Follows new messages only when the last visible row is within 3 of the end: with 30 rows,
	 * last visible 28 scrolls, last visible 20 does not.
	 */
	private void refreshChatMessageListViewAuto() {
		int count = chatMessageList.size();
		int pos = chatListView.getLastVisiblePosition();
		if (count - pos < 3) {
			chatListView.setSelection(count);
		}
	}

	/**
	 * The first message always shows its time. A later message shows it when sent more than 3600 s
	 * after the last shown time, or when sent within 300 s of now and more than 300 s after the
	 * last shown time. Flags are only ever set, never cleared.
	 */
	private void updateShowTime() {
		long lasttime = 0;
		long nowtime = System.currentTimeMillis();
		for (int i = 0; i < chatMessageList.size(); i++) {
			ChatHistoryData msg = chatMessageList.get(i);
			if (i == 0) {
				msg.setShow_time(true);
				lasttime = msg.getSendTime();
			} else if ((msg.getSendTime() - lasttime) / 1000 > 3600) {
				msg.setShow_time(true);
				lasttime = msg.getSendTime();
			}

			if ((nowtime - msg.getSendTime()) / 1000 < 300
					&& (msg.getSendTime() - lasttime) / 1000 > 300) {
				msg.setShow_time(true);
				lasttime = msg.getSendTime();
			}
		}
	}

	/**
	 * Goes through messageHandler, so recorder and player callbacks can call it from any thread.
	 */
	private void showToast(String hint) {
		Message msg = messageHandler.obtainMessage();
		msg.what = SHOW_TOAST;
		msg.obj = hint;
		messageHandler.sendMessage(msg);
	}

	public void updateState(org.jivesoftware.smack.packet.Message msg, int state) {
		if (msg != null && chatMessageList != null) {
			updateState(msg.getPacketID(), state);
		}
	}

	/**
	 * Changes only the first entry with the same pkgId; an empty id changes nothing.
	 */
	public void updateState(String pkgid, int state) {
		if (!TextUtils.isEmpty(pkgid)) {
			Iterator<ChatHistoryData> iterator = chatMessageList.iterator();
			while (iterator.hasNext()) {
				ChatHistoryData msgtext = iterator.next();
				if (pkgid.equals(msgtext.getPkgId())) {
					msgtext.setSendState(state);
					return;
				}
			}
		}
	}

	/**
	 * Updates the list entry, then redraws without moving the scroll position.
	 */
	private void sendUpdateMessage(String pkgid, int state) {
		updateState(pkgid, state);
		messageHandler.sendEmptyMessage(REFRESH_LIST_NO_POS);
	}

	private void disposePhotosFromCamera(final Intent data) {
		// The picture is whatever ImageUtils.getLastCameraPhoto returns for the photo folder;
		// nothing is sent when it returns null.
		final File file = ImageUtils.getLastCameraPhoto(Configuration.pic_dir);
		if (file != null) {
			ImageItem item = new ImageItem();
			String filePath = file.getAbsolutePath();
			// The rotation is read from the file and stored on the item so the upload carries it.
			int orientation_ = ImageUtils.readPictureDegree(filePath);

			item.setFileName(filePath);
			item.setOrientation(orientation_);

			sendMessageList.clear();
			ChatHistoryData msg = doBeforeSend(Params.CHAT_TYPE_PHOTO, item.getFileName(), item);
			sendMessageList.add(msg);
			HospitalApplication.getInstance().getChatMessageList().clear();
			HospitalApplication.getInstance().getChatMessageList().addAll(sendMessageList);

			messageHandler.sendEmptyMessage(REFRESH_LIST_POS);
		}
	}

	/**
	 * Each image becomes its own message in selection order, each with an upload scheduled 500 ms
	 * later; the whole batch then becomes the application chat list.
	 */
	private void disposePhotosFromCustomAlbum(final ArrayList<ImageItem> imageListTemp) {
		if (imageListTemp != null) {
			sendMessageList.clear();
			for (ImageItem item : imageListTemp) {
				ChatHistoryData msg = doBeforeSend(Params.CHAT_TYPE_PHOTO, item.getFileName(), item);
				sendMessageList.add(msg);
			}
			HospitalApplication.getInstance().getChatMessageList().clear();
			HospitalApplication.getInstance().getChatMessageList().addAll(sendMessageList);

			messageHandler.sendEmptyMessage(REFRESH_LIST_POS);
		}
	}

	private void setFaceGridView() {
		gridAppAdapter = new GridFaceAdapter(this, IFace.mFaceImage);
		faceGridView.setAdapter(gridAppAdapter);
		faceGridView.setVisibility(View.GONE);
		faceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes IFace.mFaceImage and IFace.mFaceImageStr in parallel, so the
				// two arrays must stay the same length and order.
				TextDisposeUtils.addImageSpan(ChatActivity.this, sendMessageEditText,
						IFace.mFaceImage[position], IFace.mFaceImageStr[position]);
			}
		});
	}

	int count = 1;

	private TextWatcher inputEditWatcher = new TextWatcher() {
		// onTextChanged方法的参数s为改变后的字符串
		// start为这一改变的字符串的开始位置
		// before 为被改变的串改变之前的串长度，如果是新增改变则前者长度为0
		// count为改变的或者增加的字符串长度
		int selectionStart;
		int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			selectionEnd = start + count;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			selectionStart = start;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When an edit pushes the text past 2000 characters, the just-inserted range from
			// selectionStart to selectionEnd is removed and the cursor is put back. Pasting 10
			// characters at position 1995 gives the range 1995 to 2005 and returns to 1995.
			// setText calls this watcher again, but by then the length is within the limit.
			if (s.length() > 2000) {
				Toast.makeText(ChatActivity.this, "你输入的字数已经超过了2000！", Toast.LENGTH_SHORT)
						.show();
				s.delete(selectionStart, selectionEnd);
				int tempSelection = selectionStart;
				sendMessageEditText.setText(s);
				sendMessageEditText.setSelection(tempSelection);
			}
		}
	};

	public boolean onItemLongClick(int position) {
		final int pos = position;
		// position indexes chatMessageList directly and is captured for the dialog. Text rows
		// offer copy then delete; other rows offer only delete, so for them index 0 deletes.
		final ChatHistoryData cmsg = chatMessageList.get(pos);
		String[] items = new String[] { "删除" };
		if (cmsg.getChatType() == Params.CHAT_TYPE_TEXT) {
			items = new String[] { "复制", "删除" };
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("选择操作");
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (cmsg != null) {
					switch (which) {
					case 0:
						if (cmsg.getChatType() == Params.CHAT_TYPE_TEXT) {
							Utils.copy(ChatActivity.this, cmsg.getBody());
						} else {
							// Deletion removes the row from the list and its record from the store
							// by pkgId, then redraws in place.
							chatMessageList.remove(pos);
							SQLChatMessageDao.getInstance().deleteMessageByPkgid(cmsg.getPkgId());
							messageHandler.sendEmptyMessage(REFRESH_LIST_NO_POS);
						}
						break;
					case 1:
						chatMessageList.remove(pos);
						SQLChatMessageDao.getInstance().deleteMessageByPkgid(cmsg.getPkgId());
						messageHandler.sendEmptyMessage(REFRESH_LIST_NO_POS);
						break;
					}
				}
			}
		});
		dialog.show();
		return false;
	}

	// *****************************广播************************************

	private BroadcastReceiver mReceiver = new AllBroadcastReceiver();

	/**
	 * Registered without a handler, so onReceive runs on the main thread alongside messageHandler.
	 */
	public class AllBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("NETHOSPITAL_CHAT_SENDRESULT_BROADCAST_ACTION")) {
					String pkgid = intent.getStringExtra("NETHOSPITAL_CHAT_SENDRESULT_PKGID");
					boolean issuccess = intent.getBooleanExtra(
							"NETHOSPITAL_CHAT_SENDRESULT_SUCCESS_FAIL", false);
					if (issuccess) {
						// After a successful resend the message is moved to the end of the list
						// and its stored time is updated, so it appears as the newest.
						if (isReSending) {
							for (int pos = 0; pos < chatMessageList.size(); pos++) {
								ChatHistoryData msgtext = chatMessageList.get(pos);
								if (msgtext.getPkgId().equals(pkgid)) {
									chatMessageList.remove(pos);
									chatMessageList.add(msgtext);
									break;
								}
							}
							SQLChatMessageDao.getInstance().updateMessageHistoryTime(pkgid);
						}

						sendUpdateMessage(pkgid, Params.STATE_SEND_SUCCESS);
						isReSending = false;
					} else {
						sendUpdateMessage(pkgid, Params.STATE_SEND_FAIL);
						isReSending = false;
					}
				} else if (intent.getAction().equals("NETHOSPITAL_CHAT_UPLOADDONE_BROADCAST_ACTION")) {

				} else if (intent.getAction().equals("NETHOSPITAL_CHAT_RECEIVEMESSAGE_BROADCAST_ACTION")) {
					ChatHistoryData mText = (ChatHistoryData) intent.getSerializableExtra("CHAT_MESSAGE");
					if (mText != null) {
						// An incoming message is appended and the view follows it only if the user
						// is near the bottom.
						chatMessageList.add(mText);
						messageHandler.sendEmptyMessage(REFRESH_LIST_AUTO_POS);
					}
				}
			}
		}
	}

	// *****************************标题相关************************************

	@Override
	protected void onClickTitleLeft() {
		// Hides the keyboard before finishing so it does not stay open over the previous screen.
		showInputMethod(false);
		finish();
	}

	@Override
	protected void onClickTitleRight() {
	}

	@Override
	protected void onClickTitleTextRight() {

	}

	@Override
	protected String getTitleText() {
		return "正畸咨询";
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {
		// Only the back button is visible; INVISIBLE keeps the space of the right-hand controls in
		// the title bar layout.
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		txtRight.setVisibility(View.INVISIBLE);
	}

	// *****************************接口************************************

	public interface ChatListener {
		/**
		 * Positions given to itemLongClick are indexes into chatMessageList.
		 */
		public void reSend(ChatHistoryData msg);

		public void clickheadview(View view);

		public void clickToPlay(ChatHistoryData cmsg);

		public void itemLongClick(int position);
	}
}
