/*
 * Stores and reads chat messages in the ChatHistoryData table through the shared DatabaseHelper,
 * reached via a lazily created singleton. init must run before any other method, because every
 * query goes through bHelp, which stays null until then. Single messages are updated, looked up
 * and deleted by their pkg_id column, while lists and counts match from_jid and sort by send_time.
 * All data methods are synchronized, so calls on the singleton run one at a time. Most of them
 * catch SQLException, print it and return a default.
 */
package com.cn.tc.client.nethospital.dao;

import android.content.Context;
import android.text.TextUtils;

import com.cn.tc.client.nethospital.db.DatabaseHelper;
import com.cn.tc.client.nethospital.entity.ChatHistoryData;
import com.cn.tc.client.nethospital.utils.Params;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLChatMessageDao {
	private static String TAG = SQLChatMessageDao.class.getSimpleName();

	private static SQLChatMessageDao mChatDao;
	private DatabaseHelper bHelp = null;
	private Context context;

	public static SQLChatMessageDao getInstance() {
		if (mChatDao == null) {
			mChatDao = new SQLChatMessageDao();
		}
		return mChatDao;
	}

	/**
	 * Takes its helper from DatabaseHelper.getInstance, so every DAO shares one database helper.
	 */
	public void init(Context context) {
		bHelp = DatabaseHelper.getInstance(context);
		this.context = context;
	}

	/**
	 * The pkgid is the current time in milliseconds as a decimal string, and sender account and
	 * nickname are left empty.
	 */
	public synchronized ChatHistoryData insertSysMessageHistory(String fromid, String toid, String body) {
		String pkgid = System.currentTimeMillis() + "";
		return insertSysMessageHistory(pkgid, fromid, toid, body, "", "");
	}

	/**
	 * One clock reading fills both save and send times so they match. The message is marked as
	 * sent and of the system type, stored through insertMessageHistory and then returned.
	 */
	public synchronized ChatHistoryData insertSysMessageHistory(String pkgid, String fromid, String toid, String body,
																String sender_account, String nickname) {
		ChatHistoryData mText = new ChatHistoryData();
		long nowTime = System.currentTimeMillis();
		mText.setSaveTime(nowTime);
		mText.setSendTime(nowTime);
		mText.setPkgId(pkgid);
		mText.setSendState(Params.STATE_SEND_SUCCESS);
		mText.setMsgType(Params.CHAT_MESSAGE_SYS);
		mText.setNickName(nickname);
		mText.setFromJid(fromid);
		mText.setToJid(toid);
		mText.setBody(body);
		insertMessageHistory(mText);
		return mText;
	}

	/**
	 * createOrUpdate inserts when the row's id is unset or absent, and otherwise overwrites that
	 * row.
	 */
	public synchronized void insertMessageHistory(ChatHistoryData msg) {
		RuntimeExceptionDao<ChatHistoryData, Integer> bDaoOpe = bHelp.getChatHistoryDao();
		bDaoOpe.createOrUpdate(msg);
	}

	/**
	 * Only the given columns change: an empty or null body keeps the stored body, and a null
	 * sendState keeps the stored state. A null pkgid returns false without running a query.
	 */
	public synchronized boolean updateMessageHistoryByMessage(String pkgid, String body, Integer sendState) {
		boolean result = false;
		if (pkgid != null) {
			RuntimeExceptionDao<ChatHistoryData, Integer> bDaoOpe = bHelp.getChatHistoryDao();
			UpdateBuilder<ChatHistoryData, Integer> updateBuilder = bDaoOpe.updateBuilder();
			try {
				Where<ChatHistoryData, Integer> where = updateBuilder.where();
				where.eq("pkg_id", pkgid);
				if (!TextUtils.isEmpty(body)){
					updateBuilder.updateColumnValue("body", body);
				}
				if (sendState != null) {
					updateBuilder.updateColumnValue("send_state", sendState);
				}
				updateBuilder.update();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			result = true;
		}
		return result;
	}

	/**
	 * Returns true only when the update finishes without SQLException, and false for a null pkgid.
	 */
	public synchronized boolean updateMessageHistoryTime(String pkgid) {
		boolean result = false;
		if (pkgid != null) {
			RuntimeExceptionDao<ChatHistoryData, Integer> bDaoOpe = bHelp.getChatHistoryDao();
			UpdateBuilder<ChatHistoryData, Integer> updateBuilder = bDaoOpe.updateBuilder();
			try {
				updateBuilder.updateColumnValue("save_time", System.currentTimeMillis());
				Where<ChatHistoryData, Integer> where = updateBuilder.where();
				where.eq("pkg_id", pkgid);
				updateBuilder.update();
				result = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 插入多条数据
	public synchronized boolean insertMessageList(List<ChatHistoryData> list) {
		// Each element gets its own createOrUpdate call, so an empty list writes nothing.
		RuntimeExceptionDao<ChatHistoryData, Integer> bDaoOpe = bHelp.getChatHistoryDao();
		for (int i = 0; i < list.size(); i++) {
			bDaoOpe.createOrUpdate(list.get(i));
		}
		return true;
	}

	/**
	 * Matches only from_jid against sessionId, then narrows the long count to int.
	 */
	public synchronized int getChatHistoryCount(String sessionId, String myJid) {
		long count = 0l;
		RuntimeExceptionDao<ChatHistoryData, Integer> bDaoOpe = bHelp.getChatHistoryDao();
		QueryBuilder<ChatHistoryData, Integer> qb = bDaoOpe.queryBuilder();
		try {
			Where<ChatHistoryData, Integer> where = qb.where();
			where.eq("from_jid", sessionId);
			count = qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (int) count;
	}

	/**
	 * Pages through one session oldest first. The from rows are skipped and offset is the page
	 * size, so from=20 and offset=10 return the 21st to 30th messages by send_time.
	 */
	public synchronized ArrayList<ChatHistoryData> getChatMessageHistory(String sessionId, String myJid, int from,
			int offset) {
		ArrayList<ChatHistoryData> msgArrayList = new ArrayList<ChatHistoryData>();
		RuntimeExceptionDao<ChatHistoryData, Integer> bDaoOpe = bHelp.getChatHistoryDao();
		QueryBuilder<ChatHistoryData, Integer> qb = bDaoOpe.queryBuilder();
		try {
			qb.orderBy("send_time", true).offset(from).limit(offset);
			Where<ChatHistoryData, Integer> where = qb.where();
			where.eq("from_jid", sessionId);
			List<ChatHistoryData> list = qb.query();
			msgArrayList.addAll(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return msgArrayList;
	}

	/**
	 * Uses the same from_jid filter and ascending send_time order as the paged form, without
	 * offset or limit.
	 */
	public synchronized ArrayList<ChatHistoryData> getChatMessageHistory(String sessionId, String myJid) {
		ArrayList<ChatHistoryData> msgArrayList = new ArrayList<ChatHistoryData>();
		RuntimeExceptionDao<ChatHistoryData, Integer> bDaoOpe = bHelp.getChatHistoryDao();
		QueryBuilder<ChatHistoryData, Integer> qb = bDaoOpe.queryBuilder();
		try {
			qb.orderBy("send_time", true);
			Where<ChatHistoryData, Integer> where = qb.where();
			where.eq("from_jid", sessionId);
			List<ChatHistoryData> list = qb.query();
			msgArrayList.addAll(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return msgArrayList;
	}

	// 根据标识删除特定信息
	public synchronized boolean deleteMessageByPkgid(String pkgid) {
		boolean result = false;
		RuntimeExceptionDao<ChatHistoryData, Integer> bDaoOpe = bHelp.getChatHistoryDao();
		DeleteBuilder<ChatHistoryData, Integer> deleteBuilder = bDaoOpe.deleteBuilder();

		try {
			Where<ChatHistoryData, Integer> where = deleteBuilder.where();
			where.eq("pkg_id", pkgid);

			// Removes every row with this pkg_id, not only the first.
			deleteBuilder.delete();
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	// 删除聊天记录
	public synchronized boolean deleteMessageHistory(String fromId, String toId) {
		boolean result = false;
		RuntimeExceptionDao<ChatHistoryData, Integer> bDaoOpe = bHelp.getChatHistoryDao();
		DeleteBuilder<ChatHistoryData, Integer> deleteBuilder = bDaoOpe.deleteBuilder();

		try {
			Where<ChatHistoryData, Integer> where = deleteBuilder.where();
			where.eq("from_jid", fromId).and().eq("to_jid", toId);

			// Only messages from fromId to toId match, so messages in the reverse direction are
			// kept.
			deleteBuilder.delete();
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * There is no where clause, so every row in the chat table is removed.
	 */
	public synchronized boolean deleteAllChatMessageHistory() {
		try {
			RuntimeExceptionDao<ChatHistoryData, Integer> bDaoOpe = bHelp.getChatHistoryDao();
			DeleteBuilder<ChatHistoryData, Integer> deleteBuilder = bDaoOpe.deleteBuilder();
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * queryForFirst gives null when no row has this pkg_id, so the result is false then, and also
	 * for a null pkgid.
	 */
	public synchronized boolean hasRecordedById(String pkgid) {
		boolean result = false;
		if (pkgid != null) {
			RuntimeExceptionDao<ChatHistoryData, Integer> bDaoOpe = bHelp.getChatHistoryDao();
			QueryBuilder<ChatHistoryData, Integer> qb = bDaoOpe.queryBuilder();
			try {
				Where<ChatHistoryData, Integer> where = qb.where();
				where.eq("pkg_id", pkgid);
				ChatHistoryData msg = qb.queryForFirst();
				if (msg != null) {
					result = true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
