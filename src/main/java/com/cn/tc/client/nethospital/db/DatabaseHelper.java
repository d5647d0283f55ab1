/*
 * Opens the app's SQLite database through ORMLite, creates the chat, sub-home and city tables, and
 * hands out one cached DAO per table. A single helper is shared through getInstance, and the DAO
 * classes reach their tables only through its getters. Upgrades drop some tables and then rebuild
 * any that are missing.
 */
package com.cn.tc.client.nethospital.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cn.tc.client.nethospital.entity.ChatHistoryData;
import com.cn.tc.client.nethospital.entity.CityData;
import com.cn.tc.client.nethospital.entity.SubHomeItem;
import com.cn.tc.client.nethospital.utils.LogUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private final static String DATABASE_NAME = "eetopin_merchant.db";

	public static DatabaseHelper mDatabaseHelper = null;
	/**
	 * Raising this number makes the framework call onUpgrade on an existing database.
	 */
	private final static int DATABASE_VERSION = 4;

	private RuntimeExceptionDao<ChatHistoryData, Integer> chatHistoryDao = null;
	private RuntimeExceptionDao<SubHomeItem, Integer> subHomeDao = null;
	private RuntimeExceptionDao<CityData, Integer> cityDataDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public synchronized static DatabaseHelper getInstance(Context ctx) {
		// Only the application context is kept, so the shared helper does not hold on to the
		// caller's context.
		ctx = ctx.getApplicationContext();
		if (mDatabaseHelper == null) {
			synchronized (DatabaseHelper.class) {
				if (mDatabaseHelper == null) {
					mDatabaseHelper = new DatabaseHelper(ctx);
				}
			}
		}
		return mDatabaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		LogUtils.i(DatabaseHelper.class.getName(), "onCreate");
		createTable();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.i(DatabaseHelper.class.getName(), "onUpgrade");
		// Moving to version 4 drops the sub-home and chat tables but keeps the city data, and
		// onCreate then recreates whatever no longer exists. For other target versions, only
		// missing tables are added.
		if (newVersion == 4) {
			dropAll(true, false);
		}
		onCreate(db, connectionSource);
	}

	public void createTable() {
		try {
			// createTableIfNotExists leaves existing tables and their rows intact, which is why
			// this also runs after upgrades. A failure is rethrown unchecked because onCreate
			// cannot throw SQLException.
			TableUtils.createTableIfNotExists(connectionSource, ChatHistoryData.class);
			TableUtils.createTableIfNotExists(connectionSource, SubHomeItem.class);
			TableUtils.createTableIfNotExists(connectionSource, CityData.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	public void dropAll(boolean chatclear,boolean citydata) {
		try {
			// The sub-home table is always dropped, and passing true as the last argument ignores
			// errors such as a missing table.
			TableUtils.dropTable(connectionSource, SubHomeItem.class, true);
			if (chatclear){
				TableUtils.dropTable(connectionSource, ChatHistoryData.class, true);
			}
			if (citydata){
				TableUtils.dropTable(connectionSource, CityData.class, true);
			}

		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	public RuntimeExceptionDao<ChatHistoryData, Integer> getChatHistoryDao() {
		if (null == chatHistoryDao) {
			chatHistoryDao = getRuntimeExceptionDao(ChatHistoryData.class);
		}
		return chatHistoryDao;
	}

	public RuntimeExceptionDao<SubHomeItem, Integer> getSubHomeDao(){
		if(null == subHomeDao){
			subHomeDao = getRuntimeExceptionDao(SubHomeItem.class);
		}
		return subHomeDao;
	}

	public RuntimeExceptionDao<CityData, Integer> getCityDataDao(){
		if(null == cityDataDao){
			cityDataDao = getRuntimeExceptionDao(CityData.class);
		}
		return cityDataDao;
	}

	/**
	 * Clearing the cached DAOs makes each getter build a new one on its next call after closing.
	 */
	@Override
	public void close() {
		super.close();
		chatHistoryDao = null;
		subHomeDao = null;
		cityDataDao = null;
	}

}
