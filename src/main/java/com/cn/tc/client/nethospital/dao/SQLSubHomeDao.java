/*
 * Stores and lists SubHomeItem rows in the shared database through a lazily created singleton.
 * init must run before any other call so that bHelp is set.
 */
package com.cn.tc.client.nethospital.dao;

import android.content.Context;

import com.cn.tc.client.nethospital.db.DatabaseHelper;
import com.cn.tc.client.nethospital.entity.SubHomeItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLSubHomeDao {

	public static SQLSubHomeDao mSQLSubHomeDao;
	private DatabaseHelper bHelp = null;
	private Context mContext;

	public void init(Context context){
		mContext = context;
		bHelp = DatabaseHelper.getInstance(context);
	}

	public static SQLSubHomeDao getInstance(){
		if(mSQLSubHomeDao == null){
			mSQLSubHomeDao = new SQLSubHomeDao();
		}
		return mSQLSubHomeDao;
	}
	/**
	 * createOrUpdate replaces a row with the same id instead of adding a duplicate.
	 */
	public void insert(SubHomeItem item){
		bHelp.getSubHomeDao().createOrUpdate(item);
	}

	public List<SubHomeItem> getDataList(){
		List<SubHomeItem> datalist = new ArrayList<SubHomeItem>();
		datalist.addAll(bHelp.getSubHomeDao().queryForAll());
		return datalist;
	}

	public long countof(){
		return bHelp.getSubHomeDao().countOf();
	}

	/**
	 * Deletes every SubHomeItem row, printing any SQLException rather than passing it on.
	 */
	public void Clear(){
		try {
			bHelp.getSubHomeDao().deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
