/*
 * Keeps a region table of CityData rows, each linked to its parent by parent_code, and serves it
 * as province, city and district lists. initData fills the table once from the asset file
 * city_data.txt when it is empty. The other methods query, insert or clear the table. init must be
 * called first, since bHelp and mContext stay null until then.
 */
package com.cn.tc.client.nethospital.dao;

import android.content.Context;

import com.cn.tc.client.nethospital.db.DatabaseHelper;
import com.cn.tc.client.nethospital.entity.CityData;
import com.cn.tc.client.nethospital.utils.LogUtils;
import com.cn.tc.client.nethospital.utils.Utils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class SQLCityDataDao {
	public static SQLCityDataDao mSQLCityDataDao;
	private DatabaseHelper bHelp = null;
	private Context mContext;
	
	public void init(Context context){
		mContext = context;
		bHelp = DatabaseHelper.getInstance(context); 
	}

	
	public static SQLCityDataDao getInstance(){
		if(mSQLCityDataDao == null){
			mSQLCityDataDao = new SQLCityDataDao();
		}
		return mSQLCityDataDao;
	}
	
	public void insert(CityData item){
		bHelp.getCityDataDao().createOrUpdate(item);
	}
	
	/**
	 * The long count from the DAO is narrowed to int.
	 */
	public int getCount(){
		return (int)bHelp.getCityDataDao().countOf();
	}
	
	public ArrayList<CityData> getDataList(){
		ArrayList<CityData> datalist = new ArrayList<CityData>();
		datalist.addAll(bHelp.getCityDataDao().queryForAll());
		return datalist;
	}
	/**
	 * Provinces are the rows whose parent_code is the string "1".
	 */
	public ArrayList<CityData> getProvinceList(){
		ArrayList<CityData> datalist = new ArrayList<CityData>();
		QueryBuilder<CityData, Integer> qb = bHelp.getCityDataDao().queryBuilder();
		try {
			Where<CityData, Integer> where = qb.where();
			where.eq("parent_code", "1");
			datalist.addAll(qb.query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return datalist;
	}
	/**
	 * Children of a row are found by matching parent_code against that row's code, so passing a
	 * province code yields its cities. getDistrictList runs the same query one level down.
	 */
	public ArrayList<CityData> getCityList(String province_code){
		ArrayList<CityData> datalist = new ArrayList<CityData>();
		QueryBuilder<CityData, Integer> qb = bHelp.getCityDataDao().queryBuilder();
		try {
			Where<CityData, Integer> where = qb.where();
			where.eq("parent_code", province_code);
			datalist.addAll(qb.query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return datalist;
	}
	public ArrayList<CityData> getDistrictList(String city_code){
		ArrayList<CityData> datalist = new ArrayList<CityData>();
		QueryBuilder<CityData, Integer> qb = bHelp.getCityDataDao().queryBuilder();
		try {
			Where<CityData, Integer> where = qb.where();
			where.eq("parent_code", city_code);
			datalist.addAll(qb.query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return datalist;
	}
	/**
	 * Returns the first matching row, or null when no name matches or the query fails.
	 */
	public CityData getDataByName(String name){
		CityData item = null;
		QueryBuilder<CityData, Integer> qb = bHelp.getCityDataDao().queryBuilder();
		try {
			Where<CityData, Integer> where = qb.where();
			where.eq("name", name);
			item = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}
	public CityData getDataByCode(String code){
		CityData item = null;
		QueryBuilder<CityData, Integer> qb = bHelp.getCityDataDao().queryBuilder();
		try {
			Where<CityData, Integer> where = qb.where();
			where.eq("code", code);
			item = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}
	public void Clear(){
		try {
			bHelp.getCityDataDao().deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Seeds the table only when it is empty, so later calls leave existing rows alone. Every row
	 * from the asset file must have at least three fields, which are passed in order to the
	 * CityData constructor.
	 */
	public synchronized void initData(){
		if (bHelp.getCityDataDao().countOf() <= 0) { 
			final ArrayList<String[]> data = Utils.readAssertResource(mContext, "city_data.txt");
			if (data != null) {
				// callBatchTasks runs all the inserts as one batch instead of as separate writes.
				bHelp.getCityDataDao().callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						long start = System.currentTimeMillis();
						
						for (String[] item : data) {
							insert(new CityData(item[0],item[1],item[2]));
						}
						
						LogUtils.d("","shc initDataFirstTime time="+(System.currentTimeMillis() - start));
						
						return null;
					}
				});
			}
		}
	}

}
