package com.cn.tc.client.nethospital.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Environment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.AppRunner;
import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.AlbumSelectActivity;
import com.cn.tc.client.nethospital.activity.ChatActivity;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.activity.ImageViewActivity;
import com.cn.tc.client.nethospital.activity.PhotosSelectActivity;
import com.cn.tc.client.nethospital.activity.MainActivity;
import com.cn.tc.client.nethospital.adapter.ChatPersonalMsgAdapter;
import com.cn.tc.client.nethospital.custom.PullToRefreshListView;
import com.cn.tc.client.nethospital.dao.SQLChatMessageDao;
import com.cn.tc.client.nethospital.entity.ChatHistoryData;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.IFace;
import com.cn.tc.client.nethospital.utils.MD5Util;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.XmppManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** J36/J37/B2: the consultation chat over prosody, the agent kefu01 being a plain Smack client here. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * The agent-side connection, set by agentOnline or, in the login-elsewhere test, by a second
	 * login to the user's own account; tearDown disconnects it.
	 */
	private XMPPTCPConnection agent;
	/**
	 * The listener adds to this queue from Smack's reader thread while agentGets polls from the
	 * test thread, so a LinkedBlockingQueue carries the handoff and keeps arrival order.
	 */
	private final BlockingQueue<Message> toAgent = new LinkedBlockingQueue<Message>();

	@After
	public void tearDown() throws Exception {
		// Runs even when a test failed midway, so the next test begins without an app-side XMPP
		// session.
		XmppManager.getInstance().uninitXMPP();
		// JUnit makes a new instance per test, so agent is still null when the test never
		// connected one.
		if (agent != null && agent.isConnected()) {
			agent.disconnect();
		}
	}

	@Test
	public void textWithFaceReachesAgentTurnsSentAndStaysInHistory() throws Exception {
		// The agent connects before the user logs in, so its listener is in place when the first
		// message goes out.
		agentOnline();
		MainActivity home = loggedIn();
		ChatActivity chat = openChatFrom(home);
		AppRunner.type(chat, R.id.messageText, "牙套松了");
		((EditText) chat.findViewById(R.id.messageText)).setSelection(4);
		AppRunner.click(chat, R.id.chat_btn_face);
		((GridView) chat.findViewById(R.id.chat_gridview_face)).performItemClick(null, 0, 0);
		AppRunner.click(chat, R.id.send);

		Message m = agentGets();
		assertEquals("牙套松了" + IFace.mFaceImageStr[0], m.getBody());
		// The app attaches its metadata as Jive properties: type 0 for text, the sender's display
		// name, and a send_time held as a Long.
		Map<String, Object> p = JivePropertiesManager.getProperties(m);
		assertEquals(0, p.get("type"));
		assertEquals("小陈", p.get("name"));
		assertTrue(p.get("send_time") instanceof Long);
		assertEquals(myJid(), m.getFrom());
		// Send state 0 means sent; it is checked both on screen and in the stored row.
		waitState(chat, 0);
		assertEquals(0, myRows().get(0).getSendState());

		// Ten quick sends in a row; the wait below passes only once all eleven stored rows read
		// state 0.
		for (int i = 1; i <= 10; i++) {
			AppRunner.type(chat, R.id.messageText, "第" + i + "条");
			AppRunner.click(chat, R.id.send);
		}
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (ChatHistoryData r : myRows()) {
					if (r.getSendState() != 0) {
						return false;
					}
				}
				// Eleven is the face message plus the ten numbered ones.
				return myRows().size() == 11;
			}
		}));
		// each text reached the agent once and in order: a last one sent after them all arrives after any repeat
		AppRunner.type(chat, R.id.messageText, "完");
		AppRunner.click(chat, R.id.send);
		// The loop's update step appends each body after it is taken, the end marker included,
		// which is why the expected string ends in a space; a duplicate or reordered delivery
		// shows up as a mismatch.
		StringBuilder got = new StringBuilder();
		for (String body = ""; !body.equals("完"); got.append(body).append(' ')) {
			body = agentGets().getBody();
		}
		assertEquals("第1条 第2条 第3条 第4条 第5条 第6条 第7条 第8条 第9条 第10条 完 ", got.toString());

		// history: the last ten, and the older one on pull-down
		chat.finish();
		// Reopening reloads history; of the twelve stored rows only the newest ten appear.
		final ChatActivity again = openChatFrom(home);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(again).size() == 10;
			}
		}));
		// Index 9 is the bottom row, so the page runs oldest first with the end marker last.
		assertEquals("完", rows(again).get(9).getBody());
		// The pull is made with the list scrolled to its first row, as on a phone.
		list(again).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = again.findViewById(R.id.chat_msg_list);
		// A down near the top, two moves 795 pixels lower and an up, 50 ms apart, make a drag long
		// enough to trigger the pull-down load.
		float[] ys = { 5, 300, 800, 800 };
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, acts[i], 100, ys[i], 0));
		}
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Twelve is the ten already shown plus the two older rows loaded by the pull.
				return rows(again).size() == 12;
			}
		}));
		// The oldest row, now on top, is the first message: the text with the face.
		assertEquals(m.getBody(), rows(again).get(0).getBody());

		// system notices: a recycled row shows its own notice; the conversation's history can be deleted
		String to = myRows().get(0).getToJid();
		ArrayList<ChatHistoryData> notices = new ArrayList<ChatHistoryData>();
		notices.add(SQLChatMessageDao.getInstance().insertSysMessageHistory(myJid(), to, "通知一"));
		notices.add(SQLChatMessageDao.getInstance().insertSysMessageHistory(myJid(), to, "通知二"));
		// The adapter is refilled with only the two notices, dropping the chat rows.
		adapter(again).refresh(notices);
		// getView for position 1 receives the view made for position 0 as its convertView, so the
		// check shows a reused row is rebound to its own notice rather than keeping the first
		// one's text.
		View row = adapter(again).getView(1, adapter(again).getView(0, null, list(again)), list(again));
		assertEquals("通知二", ((TextView) row.findViewById(R.id.chat_system_message)).getText().toString());
		// Deleting the whole conversation returns true and leaves a count of zero for this pair of
		// JIDs.
		assertTrue(SQLChatMessageDao.getInstance().deleteMessageHistory(myJid(), to));
		assertEquals(0, SQLChatMessageDao.getInstance().getChatHistoryCount(myJid(), to));
	}

	@Test
	public void photosFromCameraAndAlbumAndVoiceAreUploadedAndTheirUrlsSent() throws Exception {
		// Registers MediaStub under the media authority so the album screen's queries and the
		// media scan reach it.
		Robolectric.buildContentProvider(MediaStub.class).create("media");
		agentOnline();
		ChatActivity chat = openChat();
		AppRunner.click(chat, R.id.chat_btn_add);
		AppRunner.click(chat, R.id.chat_btn_camera);
		// No camera runs; the test takes the capture intent the screen started and plays the
		// camera's part by writing a file at its EXTRA_OUTPUT path.
		Intent cam = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// A short fixed byte array written as the photo; only byte-for-byte equality after the
		// upload is checked.
		byte[] jpg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		File shot = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(shot.toPath(), jpg);
		// The result carries no data, as from a camera that wrote to EXTRA_OUTPUT, so the screen
		// must read the file from the path it chose.
		shadowOf(chat).receiveResult(cam, Activity.RESULT_OK, null);
		// Advances the main looper's clock by 600 ms so delayed posts in the send path run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Message photo = agentGets();
		assertEquals(1, JivePropertiesManager.getProperty(photo, "type"));
		assertTrue(photo.getBody(), photo.getBody().matches("http://127\\.0\\.0\\.1:\\d+/files/im_.*\\.jpg"));
		// Downloads the URL and compares it with the bytes written, showing the upload carried the
		// file unchanged.
		assertArrayEquals(jpg, fetch(photo.getBody()));
		waitState(chat, 0);
		ChatPersonalMsgAdapter a = adapter(chat);
		// Builds the first row's view and taps its picture, which must open the full-screen
		// viewer.
		a.getView(0, null, list(chat)).findViewById(R.id.chat_raw_photo).performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(shot.getAbsolutePath(), view.getStringExtra("url")); // the sender's row keeps its local file

		// J37: 相册 → the album → one photo → back → 完成
		byte[] jpg2 = { (byte) 0xFF, (byte) 0xD8, 9, 8, 7, (byte) 0xFF, (byte) 0xD9 };
		// The album image sits in the same folder as the camera shot; setting image makes
		// MediaStub.query return one row for it.
		MediaStub.image = shot.getParent() + "/album_1.jpg";
		Files.write(Paths.get(MediaStub.image), jpg2);
		AppRunner.click(chat, R.id.chat_btn_add);
		AppRunner.click(chat, R.id.chat_btn_photo);
		Intent toAlbum = shadowOf(chat).getNextStartedActivityForResult().intent;
		// Each hop between screens is built by hand, with the intent first passed through a Parcel
		// so the receiving activity gets a copy.
		final Activity album = Robolectric.buildActivity(AlbumSelectActivity.class, parceled(toAlbum)).setup().get();
		final ListView albums = (ListView) album.findViewById(R.id.album_select_listview);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return albums.getAdapter() != null && albums.getAdapter().getCount() == 1;
			}
		}));
		// Opens the only album, which starts the photo grid for a result.
		albums.performItemClick(null, 0, 0);
		Intent toPhotos = shadowOf(album).getNextStartedActivityForResult().intent;
		Activity photos = Robolectric.buildActivity(PhotosSelectActivity.class, parceled(toPhotos)).setup().get();
		((GridView) photos.findViewById(R.id.photos_select_gridview)).performItemClick(null, 0, 0);
		// Back from the grid after picking one photo; its result goes to the album screen, whose
		// confirm button then returns the choice to the chat.
		AppRunner.click(photos, R.id.title_btn_left);
		shadowOf(album).receiveResult(toPhotos, shadowOf(photos).getResultCode(), parceled(shadowOf(photos).getResultIntent()));
		AppRunner.click(album, R.id.title_btn_right);
		shadowOf(chat).receiveResult(toAlbum, shadowOf(album).getResultCode(), parceled(shadowOf(album).getResultIntent()));
		final ChatActivity c0 = chat;
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows on screen: the camera photo and the album photo.
				return rows(c0).size() == 2;
			}
		}));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Message photo2 = agentGets();
		assertArrayEquals(jpg2, fetch(photo2.getBody()));

		// Switches the input bar from text to the hold-to-talk button.
		AppRunner.click(chat, R.id.chat_btn_audio_text);
		View rec = chat.findViewById(R.id.chat_btn_record);
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Holds the button for 1.3 s of real time; the sent duration below must be at least 1000,
		// so a shorter hold would fail that check.
		Thread.sleep(1300);
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		final ChatActivity c = chat;
		ChatHistoryData voice = AppRunner.waitFor(new Callable<ChatHistoryData>() {
			public ChatHistoryData call() {
				ArrayList<ChatHistoryData> r = rows(c);
				// Returns the newest row only once its chat type is 2, the voice type, so waitFor
				// keeps polling until the recording has been added.
				return r.get(r.size() - 1).getChatType() == 2 ? r.get(r.size() - 1) : null;
			}
		});
		assertNotNull("no voice row, toast: " + ShadowToast.getTextOfLatestToast(), voice);
		// A voice row's body holds comma-separated fields with the local file path second.
		String path = voice.getBody().split(",")[1];
		assertTrue(path.endsWith(".amr"));
		// Known bytes go into the .amr file before the send path is allowed to run, so the
		// download can be compared with them.
		byte[] amr = "#!AMR\n<".getBytes("ISO-8859-1");
		Files.write(Paths.get(path), amr); // the MediaRecorder shadow records nothing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Message sent = agentGets();
		assertEquals(2, JivePropertiesManager.getProperty(sent, "type"));
		// The limit of -1 keeps every field, empty ones included, so the fields are the uploaded
		// URL, an empty second field and the duration in milliseconds.
		String[] f = sent.getBody().split(",", -1);
		assertTrue(sent.getBody(), f[0].endsWith(".amr") && f[1].isEmpty() && Long.parseLong(f[2]) >= 1000);
		assertArrayEquals(amr, fetch(f[0]));
	}

	@Test
	public void agentMessageNotifiesWhenChatClosedAndShowsInOpenChat() throws Exception {
		// The agent comes online but the chat is not opened, so an incoming message must raise a
		// notification rather than a row on screen.
		agentOnline();
		MainActivity home = loggedIn();
		byte[] amr = "#!AMR\nvoice".getBytes("ISO-8859-1");
		// Places the voice file in the file server's folder, taken from the nethospital.stubs.dir
		// property or a /tmp default, so the app can download it from HTTP_HOST plus
		// files/agent.amr.
		Files.write(Paths.get(System.getProperty("nethospital.stubs.dir", "/tmp/nethospital-stubs"), "files", "agent.amr"), amr);
		// A type 2 voice message whose body is URL, empty field, 2000 ms: the same layout the app
		// itself sends.
		agentSays(Configuration.HTTP_HOST + "files/agent.amr,,2000", 2);

		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls the shadow NotificationManager until at least one notification has been posted.
		Notification n = AppRunner.waitFor(new Callable<Notification>() {
			public Notification call() {
				return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
			}
		});
		assertNotNull(n);
		assertEquals("[语音]", shadowOf(n).getContentText().toString());
		// Fires the notification's PendingIntent, which must open the chat screen.
		n.contentIntent.send();
		ChatActivity chat = AppRunner.next(home);
		ChatHistoryData v = rows(chat).get(rows(chat).size() - 1);
		assertEquals(2, v.getMsgType());
		// The app downloaded the voice to the local path in the body's second field and saved
		// exactly the served bytes.
		assertArrayEquals(amr, Files.readAllBytes(Paths.get(v.getBody().split(",")[1])));
		// Registers 2000 ms of media info for that path so ShadowMediaPlayer can prepare and play
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.getBody().split(",")[1]), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ChatPersonalMsgAdapter a = adapter(chat);
		// Taps the playback area of the newest row; that row's playing flag must then be set.
		a.getView(a.getCount() - 1, null, list(chat)).findViewById(R.id.chat_tmp_bk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows(chat).get(a.getCount() - 1).isShow_playing());

		// A text arriving while the chat is open goes straight onto the screen.
		agentSays("请明天来复诊", 0);
		final ChatActivity c = chat;
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRunner.describe(c).contains("请明天来复诊");
			}
		}));
	}

	@Test
	public void screenChecksOfflineFailureResendAndDelete() throws Exception {
		agentOnline();
		ChatActivity chat = openChat();
		// Sending with an empty input must toast and send nothing.
		AppRunner.click(chat, R.id.send);
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		// over 2000 characters: the toast, and exactly the text just put in is taken out again
		EditText input = (EditText) chat.findViewById(R.id.messageText);
		// Builds 2000 copies of one character by replacing the NUL characters of a new char array.
		String full = new String(new char[2000]).replace('\0', '字');
		// Inserting 2001 characters at once trips the limit and the whole insertion is taken out,
		// leaving the field empty.
		input.getText().insert(0, full + "多");
		assertEquals("你输入的字数已经超过了2000！", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());
		input.setText(full);
		// Reset so the next assertion sees only a toast made by this step.
		ShadowToast.reset();
		input.append("多");
		assertEquals("你输入的字数已经超过了2000！", ShadowToast.getTextOfLatestToast());
		assertEquals(full, input.getText().toString());
		// 1999 characters with the caret at the end: the test expects the face's text to push past
		// 2000, so the face is refused and the text stays as it was.
		input.setText(full.substring(1));
		input.setSelection(1999);
		ShadowToast.reset();
		AppRunner.click(chat, R.id.chat_btn_face);
		((GridView) chat.findViewById(R.id.chat_gridview_face)).performItemClick(null, 0, 0);
		assertEquals("你输入的字数已经超过了2000！", ShadowToast.getTextOfLatestToast());
		assertEquals(full.substring(1), input.getText().toString());

		// offline: the message fails; back online: IMservice logs in again and the failed row is resent
		AppRunner.network(false);
		AppRunner.type(chat, R.id.messageText, "在吗");
		AppRunner.click(chat, R.id.send);
		waitState(chat, 1);
		AppRunner.network(true);
		// Waits for the app's background service to log in again after the network returns.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return XmppManager.getInstance().getXmppConnection().isAuthenticated();
			}
		}));
		ChatPersonalMsgAdapter a = adapter(chat);
		View row = a.getView(a.getCount() - 1, null, list(chat));
		// Tapping the failure mark opens a dialog whose item 0 resends the row.
		row.findViewById(R.id.chat_text_fail_text).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("在吗", agentGets().getBody());
		waitState(chat, 0);

		// Lays the list out at 480 by 800 so it creates child views, and the long click goes to a
		// real child rather than an adapter-made view.
		list(chat).layout(0, 0, 480, 800);
		row = list(chat).getChildAt(list(chat).getChildCount() - 1);
		// The long click's dialog lists copy then delete; item 1 removes the row from the screen
		// and from storage.
		row.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 复制, 删除
		shadowOf(Looper.getMainLooper()).idle();
		// The resent message was the only row, so adapter and store are both empty now.
		assertEquals(0, a.getCount());
		assertTrue(myRows().isEmpty());
	}

	@Test
	public void loginElsewhereLogsOutLocally() throws Exception {
		// No agent here: the second connection logs in with this same user's account.
		loggedIn();
		String me = XmppManager.getInstance().getXmppConnection().getUser();
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		agent = new XMPPTCPConnection(cfg); // the same account on another phone
		agent.connect();
		// The user name is the JID's local part and the password is the 32-character MD5 of
		// AppRunner.PASSWORD in lower case, the form this login needs.
		agent.login(me.substring(0, me.indexOf('@')), MD5Util.MD5(AppRunner.PASSWORD, 32).toLowerCase(), "Smack");
		// Being logged in elsewhere makes the app clear global_user_id in shared preferences,
		// which is how the local logout shows.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPref.getInstance(RuntimeEnvironment.getApplication()).getSharePrefString("global_user_id", "").isEmpty();
			}
		}));
		// The toast names the hour and minute of the other login, two digits each.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("您的账号于\\d\\d:\\d\\d在其他设备登录"));
	}

	// ---- helpers ----

	/** Stand-in for the phone's media provider: one image in one album; scans keep file URIs. */
	public static class MediaStub extends ContentProvider {
		/**
		 * Path of the single image to report, or null for none; static so the test can set it on
		 * the instance Robolectric built.
		 */
		static String image;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// The one row has five values in the caller's column order, so it fits only queries
			// asking for five columns, since MatrixCursor rejects a row of another length; with no
			// image the cursor is empty.
			MatrixCursor c = new MatrixCursor(cols);
			if (image != null) {
				c.addRow(new Object[] { 1, image, "b1", "Camera", 0 });
			}
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The agent kefu01 as a plain Smack client, with Smack's default resource like the app (gaps.md §12). */
	private void agentOnline() throws Exception {
		// Plain TCP to the local server with TLS turned off.
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		agent = new XMPPTCPConnection(cfg);
		// The listener is added before connect and login so no message to the agent is missed.
		agent.addPacketListener(new PacketListener() {
			public void processPacket(Packet p) {
				toAgent.add((Message) p);
			}
		}, new PacketTypeFilter(Message.class));
		agent.connect();
		agent.login("kefu01", "kefu2015", "Smack");
	}

	private Message agentGets() {
		// A null result from waitFor is treated as nothing having arrived.
		Message m = AppRunner.waitFor(new Callable<Message>() {
			public Message call() {
				return toAgent.poll();
			}
		});
		// The latest toast goes into the failure message to show why the app may not have sent.
		assertNotNull("the agent got nothing, toast: " + ShadowToast.getTextOfLatestToast(), m);
		return m;
	}

	private void agentSays(String body, int type) throws Exception {
		// Addressed to the user's JID, with the same three Jive properties the app attaches to its
		// own messages.
		Message m = new Message(myJid(), Message.Type.chat);
		m.setBody(body);
		JivePropertiesManager.addProperty(m, "type", type);
		JivePropertiesManager.addProperty(m, "send_time", System.currentTimeMillis());
		JivePropertiesManager.addProperty(m, "name", "客服小美");
		agent.sendPacket(m);
	}

	private static String myJid() {
		return XmppManager.getInstance().getXmppConnection().getUser();
	}

	/** Logs in as a new user and waits until IMservice has logged in to prosody (B2). */
	private static MainActivity loggedIn() throws Exception {
		XmppManager.getInstance().uninitXMPP(); // an earlier test's session would be taken as this user's
		// Marks external storage as mounted before the app starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRunner.network(true);
		MainActivity home = AppRunner.startLoggedIn(AppRunner.newAccount("小陈"));
		// Waits for the XMPP session; the assertion after it fails the test if login never
		// completes.
		AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return XmppManager.getInstance().getXmppConnection() != null
						&& XmppManager.getInstance().getXmppConnection().isAuthenticated();
			}
		});
		assertTrue(XmppManager.getInstance().getXmppConnection().isAuthenticated());
		return home;
	}

	private static ChatActivity openChat() throws Exception {
		return openChatFrom(loggedIn());
	}

	/** The home grid's 正畸咨询 tile. */
	private static ChatActivity openChatFrom(Activity home) {
		GridView grid = (GridView) home.findViewById(R.id.sub_home_gridview);
		// Clicks grid position 1 and takes the next started activity as the chat.
		grid.performItemClick(null, 1, 1);
		ChatActivity chat = AppRunner.next(home);
		// The chat counts as ready once the application records this agent's JID, the account name
		// joined to getChatServer, as its current chat partner.
		final String agent = "kefu01" + XmppManager.getInstance().getChatServer();
		assertEquals(agent, AppRunner.waitFor(new Callable<String>() {
			public String call() {
				return agent.equals(HospitalApplication.getInstance().getChatTo()) ? agent : null;
			}
		}));
		return chat;
	}

	private static ListView list(ChatActivity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.chat_msg_list)).getRefreshableView();
	}

	private static ChatPersonalMsgAdapter adapter(ChatActivity chat) {
		return (ChatPersonalMsgAdapter) list(chat).getAdapter();
	}

	private static ArrayList<ChatHistoryData> rows(ChatActivity chat) {
		// Idles the main looper first so posted adapter updates are applied before reading.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<ChatHistoryData> r = new ArrayList<ChatHistoryData>();
		for (int i = 0; i < adapter(chat).getCount(); i++) {
			r.add((ChatHistoryData) adapter(chat).getItem(i));
		}
		return r;
	}

	private static ArrayList<ChatHistoryData> myRows() {
		// Reads the user's rows straight from the store, apart from what the screen shows.
		return SQLChatMessageDao.getInstance().getChatMessageHistory(myJid(), null);
	}

	/** Waits until the newest row on screen has the send state (0 sent, 1 failed). */
	private static void waitState(final ChatActivity chat, final int state) {
		// Only the newest row is checked, so earlier rows may be in any state.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ArrayList<ChatHistoryData> r = rows(chat);
				return !r.isEmpty() && r.get(r.size() - 1).getSendState() == state;
			}
		}));
	}

	/** Intents between activities are copies on a phone; Robolectric hands over the same objects. */
	private static Intent parceled(Intent i) {
		// Writes the intent to a parcel, rewinds and reads it back, giving a separate copy holding
		// only what survived marshalling; the parcel is recycled afterwards.
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole response body, and try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
