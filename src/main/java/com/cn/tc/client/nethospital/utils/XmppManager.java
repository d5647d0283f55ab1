/*
 * Keeps one XMPP connection for the whole process as a singleton. Callers set the listeners and
 * credentials, then call connectXMPP and then login; every new connection gets the conflict
 * listener and the chat-message PacketListener. A daemon timer pings the server and reports
 * repeated failures to the IMservice listener. sendChatMessage sends one message at a time on a
 * single-thread executor and confirms each with a ping round trip. disconnectXMPP stops the pinger
 * before it closes the socket.
 */
package com.cn.tc.client.nethospital.utils;

import android.os.Handler;
import android.os.Looper;

import com.cn.tc.client.nethospital.service.IMservice;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * 维护到 Configuration.XMPP_SERVER 的一条 XMPP 连接：连接、登录、在线状态、心跳和消息发送。
 * 重连由 IMservice 负责。
 */
public class XmppManager {

	private static final String TAG = "XmppManager";

	/**
	 * Created lazily under the class lock by getInstance; the private constructor means there is
	 * never more than one.
	 */
	private static XmppManager mInstance;

	/**
	 * Replaced by each connectXMPP call that finds no live connection. The ping task and the send
	 * task each copy it to a local, so a later replacement doesn't switch them to another
	 * connection partway through.
	 */
	private XMPPConnection connection;
	private IMservice.IMListener imListener;
	private PacketListener packetListener;
	private String userName;
	private String password;
	private String chatServer;
	private Timer pingTimer;
	/**
	 * A single thread, so messages go out and get their callbacks strictly in the order they were
	 * submitted.
	 */
	private ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Holds the packet IDs that are queued or in flight. An ID is removed just before its listener
	 * is called, so a repeat send of the same message is dropped until then.
	 */
	private final Set<String> sending = Collections.synchronizedSet(new HashSet<String>());

	public interface SendMessageListener {
		void disconnected(Message msg);

		void sendSuccessful(Message msg);

		void sendFailed(Message msg);
	}

	private XmppManager() {
	}

	public static synchronized XmppManager getInstance() {
		if (mInstance == null) {
			mInstance = new XmppManager();
		}
		return mInstance;
	}

	public void init(IMservice.IMListener listener) {
		imListener = listener;
	}

	public void setPacketListener(PacketListener listener) {
		packetListener = listener;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setChatServer(String server) {
		chatServer = server;
	}

	/** "@域名/资源"，登录前为 "@" + XMPP_SERVER */
	public String getChatServer() {
		return chatServer != null ? chatServer : "@" + Configuration.XMPP_SERVER;
	}

	public XMPPConnection getXmppConnection() {
		return connection;
	}

	public boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	/** 每次新建连接，服务器地址可能已切换；连接失败统一抛 XMPPException，IMservice 据此定时重连 */
	public synchronized void connectXMPP() throws XMPPException {
		// Returns early while the connection is live, so repeated calls don't open a second
		// socket; a dropped connection is replaced with a fresh XMPPTCPConnection.
		if (isConnected()) {
			return;
		}
		ConnectionConfiguration config = new ConnectionConfiguration(Configuration.XMPP_SERVER, 5222,
				Configuration.XMPP_SERVER);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// Smack's reconnection and automatic presence are both off, so the connection stays down
		// after a drop and presence is sent only through setOnlineStatus.
		config.setReconnectionAllowed(false);
		config.setSendPresence(false);
		connection = new XMPPTCPConnection(config);
		connection.addConnectionListener(connectionListener);
		// Registered before connect so no incoming message is missed; packetListener receives only
		// Message packets.
		connection.addPacketListener(packetListener, new PacketTypeFilter(Message.class));
		try {
			connection.connect();
		} catch (XMPPException e) {
			throw e;
		} catch (Exception e) {
			throw new XMPPException.XMPPErrorException("connect to " + Configuration.XMPP_SERVER + " failed",
					new XMPPError(XMPPError.Condition.remote_server_not_found), e);
		}
	}

	/** 用 Smack 默认资源登录 */
	public void login() throws XMPPException, SmackException, IOException {
		// Must follow a successful connectXMPP, which creates the connection used here.
		connection.login(userName, password);
	}

	public void setOnlineStatus(boolean online) {
		if (isConnected()) {
			try {
				// Skipped when not connected, and a skipped presence is never replayed later.
				connection.sendPacket(new Presence(online ? Presence.Type.available : Presence.Type.unavailable));
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 心跳：delay 秒后开始，每 period 秒 ping 一次服务器，连续失败 maxFailures 次后通知 pingFailed 并停止。
	 */
	public synchronized void startPingThread(long delay, long period, final int maxFailures) {
		// Cancels any earlier timer so only one pinger runs. Delay and period are in seconds; for
		// example startPingThread(10, 30, 3) pings at 10, 40 and 70 s and can report failure at 70
		// s at the earliest.
		stopPingThread();
		// Captured once, so the task keeps pinging this connection even if connectXMPP later
		// installs another.
		final XMPPConnection conn = connection;
		// A daemon thread, so the timer doesn't keep the process alive.
		pingTimer = new Timer("xmpp-ping", true);
		pingTimer.schedule(new TimerTask() {
			private int failures = 0;

			@Override
			public void run() {
				boolean ok = false;
				try {
					ok = conn.isConnected() && PingManager.getInstanceFor(conn).pingMyServer(false);
				} catch (SmackException.NotConnectedException e) {
					ok = false;
				}
				// Any success resets the count, so only consecutive failures matter; with
				// maxFailures 3, the sequence fail, fail, ok, fail leaves failures at 1.
				failures = ok ? 0 : failures + 1;
				if (failures >= maxFailures) {
					// Cancels this task before notifying, so pingFailed fires once. The listener
					// runs on the timer thread, not the main thread.
					cancel();
					imListener.pingFailed();
				}
			}
		}, delay * 1000, period * 1000);
	}

	private synchronized void stopPingThread() {
		if (pingTimer != null) {
			pingTimer.cancel();
			pingTimer = null;
		}
	}

	/**
	 * 按顺序发送；发送后 ping 服务器，收到回应即表示服务器已按序处理该消息。
	 * 每条消息只回调一次：未连接或无回应 disconnected，服务器返回错误 sendFailed，否则 sendSuccessful。
	 * 已在发送、尚未回调的消息不再发送。
	 */
	public void sendChatMessage(final Message msg, final SendMessageListener listener) {
		// Set.add returns false for an ID that is already pending, so a duplicate call neither
		// queues a send nor calls back.
		if (!sending.add(msg.getPacketID())) {
			return;
		}
		sendExecutor.execute(new Runnable() {
			@Override
			public void run() {
				XMPPConnection conn = connection;
				// Checked inside the task so that it reflects the connection at send time, after
				// the sends queued before it.
				if (conn == null || !conn.isAuthenticated()) {
					sending.remove(msg.getPacketID());
					listener.disconnected(msg);
					return;
				}
				// Created before sending, so an error reply carrying this packet ID can't arrive
				// before something is collecting it.
				PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(msg.getPacketID()));
				try {
					conn.sendPacket(msg);
					// The ping follows the message on the same stream, so by the time the pong
					// arrives any error reply to the message is already collected. pollResult
					// doesn't wait, so a null reply means no error came.
					boolean acked = PingManager.getInstanceFor(conn).pingMyServer(false);
					Packet reply = collector.pollResult();
					sending.remove(msg.getPacketID());
					if (!acked) {
						listener.disconnected(msg);
					} else if (reply != null && reply.getError() != null) {
						listener.sendFailed(msg);
					} else {
						listener.sendSuccessful(msg);
					}
				} catch (SmackException.NotConnectedException e) {
					sending.remove(msg.getPacketID());
					listener.disconnected(msg);
				} finally {
					collector.cancel();
				}
			}
		});
	}

	public void disconnectXMPP() {
		// Stopped first so that the deliberate close isn't counted as ping failures that would end
		// in pingFailed.
		stopPingThread();
		XMPPConnection conn = connection;
		if (conn != null && conn.isConnected()) {
			try {
				conn.disconnect();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}

	/** 断开并清除登录信息（退出登录时） */
	public void uninitXMPP() {
		disconnectXMPP();
		// After this, getChatServer falls back to the default "@" + XMPP_SERVER form, and login
		// needs new credentials set.
		userName = null;
		password = null;
		chatServer = null;
	}

	/** 同一账号在别处登录时服务器以 conflict 流错误关闭连接 */
	private AbstractConnectionListener connectionListener = new AbstractConnectionListener() {
		@Override
		public void connectionClosedOnError(Exception e) {
			LogUtils.d(TAG, "connectionClosedOnError " + e);
			// Only a conflict close is handled here; any other error is only logged.
			if (e instanceof XMPPException.StreamErrorException
					&& "conflict".equals(((XMPPException.StreamErrorException) e).getStreamError().getCode())) {
				stopPingThread();
				// Posting to the main looper runs loginConflict on the main thread, whatever
				// thread Smack calls this callback from.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						imListener.loginConflict();
					}
				});
			}
		}
	};
}
