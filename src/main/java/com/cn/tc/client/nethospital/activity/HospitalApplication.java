/*
 * Process-wide setup and shared state for the app. onCreate stores the instance for getInstance
 * and showToast, then sets up the preferences, the image loader, three database helpers, the map
 * SDK and a default uncaught-exception handler, creates the plain request queue and starts
 * location updates. The rest holds caches that screens read and fill: chat target and messages,
 * open activities, province, city and district lists loaded from the city database, hospital and
 * doctor lists, and the located city. Most getters create an empty value on first use; the three
 * city data getters return null until initProvinceDatas runs.
 */
package com.cn.tc.client.nethospital.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.dao.SQLChatMessageDao;
import com.cn.tc.client.nethospital.dao.SQLCityDataDao;
import com.cn.tc.client.nethospital.dao.SQLSubHomeDao;
import com.cn.tc.client.nethospital.entity.ChatHistoryData;
import com.cn.tc.client.nethospital.entity.CityData;
import com.cn.tc.client.nethospital.entity.DoctorItem;
import com.cn.tc.client.nethospital.entity.HospitalItem;
import com.cn.tc.client.nethospital.utils.LogUtils;
import com.cn.tc.client.nethospital.utils.MyCrashHandler;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;
import com.cn.tc.client.nethospital.volley.MultiPartStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class HospitalApplication extends Application {

	/**
	 * Set in onCreate; the static helpers such as showToast depend on it, so they work only after
	 * the application has been created.
	 */
	private static HospitalApplication application;
	public static int screenWith;//屏幕宽度

	public static SharedPref mSharedPref;
	private RequestQueue mRequestQueue;//普通请求队列
	private RequestQueue mMultiPartRequestQueue;//上传文件请求队列

	private LinkedList<ChatHistoryData> chatMessageList;
	private String chat_current_to;
	private ProgressDialog loadDataProgressDialog;//网络请求时显示加载框
	private ArrayList<Activity> mActivities;
	/**
	 * Context the current dialog was built for; showProgressDlg builds a new dialog only when a
	 * different context is passed.
	 */
	private Context mCurContext;

	protected  CityData[] mProvinceDatas;//省
	protected  Map<String, CityData[]> mCitisDatasMap;//省中的市
	protected  Map<String, CityData[]> mDistrictDatasMap;//每个市中的区县
	/**
	 * Default city returned by getCurCity until a location fix with a city name arrives.
	 */
	private String mLocCity = "杭州市";//当前所在城市
	private ArrayList<HospitalItem> mHospitalList;
	private Map<String, ArrayList<DoctorItem>> mDoctorListMap;

	private LocationClient mLocClient;
	private BDLocation mLocation;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		mSharedPref = SharedPref.getInstance(getApplicationContext());
		UniversalImageLoader.getInstance().init(getApplicationContext());// 初始化图片加载容器
		SQLSubHomeDao.getInstance().init(getApplicationContext());// 初始化数据库访问
		SQLChatMessageDao.getInstance().init(getApplicationContext());// 初始化聊天信息数据库访问
		SQLCityDataDao.getInstance().init(getApplicationContext());// 初始化城市区列表数据库访问
		SDKInitializer.initialize(this);// 初始化地图配置环境
		initCrashHandler();// 初始化错误收集器
		// 创建请求队列
		getRequestQueue();
		initLocation();//初始化并启动定位服务
	}

	/**
	 *初始化并启动定位服务
	 */
	private void initLocation() {
		// Asks for GPS, bd09ll coordinates, a fix every 1000 ms and address details so fixes carry
		// a city name; the listener stops the client after the first fix that has a city.
		mLocClient = new LocationClient(this);
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	/**
	 *初始化进度框
	 */
	public void initProgressDlg(Activity activity) {
		// Builds a dialog bound to the given activity; showProgressDlg replaces it when called
		// with another context.
		loadDataProgressDialog = new ProgressDialog(activity);
		loadDataProgressDialog.setMessage(getString(R.string.processing));
	}

	/**
	 *初始化错误收集器
	 */
	private void initCrashHandler() {
		MyCrashHandler crashHandler = MyCrashHandler
				.getInstance(getApplicationContext());
		// Replaces the default handler for uncaught exceptions in every thread of the process.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	public static HospitalApplication getInstance() {
		return application;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * 
	 * Returns the current request queue or lazily initialize the request queue.
	 * 
	 * @return A request queue for the network calls
	 * 
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * 
	 * Returns the current request queue or lazily initialize the request queue.
	 * 
	 * @return A request queue for the network calls
	 * 
	 */
	public RequestQueue getMultiPartRequestQueue() {
		// Separate queue built on MultiPartStack for file uploads, created on first call rather
		// than in onCreate.
		if (mMultiPartRequestQueue == null) {
			mMultiPartRequestQueue = Volley.newRequestQueue(
					getApplicationContext(), new MultiPartStack());
		}
		return mMultiPartRequestQueue;
	}

	public static void showToast(int resId) {
		showToast(application.getString(resId));
	}

	/**
	 * Uses the application as the toast context, so it can be called from places without an
	 * activity.
	 */
	public static void showToast(String text) {
		Toast toast = Toast
				.makeText(application, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public String getChatTo() {
		return chat_current_to;
	}

	public void setChatTo(String chat_current_to) {
		this.chat_current_to = chat_current_to;
	}

	public LinkedList<ChatHistoryData> getChatMessageList() {
		if(chatMessageList == null) {
			chatMessageList = new LinkedList<ChatHistoryData>();
		}
		return chatMessageList;
	}
	/**
	 *获取当前应用的activity列表
	 */
	public ArrayList<Activity> getActivities() {
		if(mActivities == null) {
			mActivities = new ArrayList<Activity>();
		}
		return mActivities;
	}

	public CityData[] getmProvinceDatas() {
		return mProvinceDatas;
	}

	public Map<String, CityData[]> getmCitisDatasMap() {
		return mCitisDatasMap;
	}

	public Map<String, CityData[]> getmDistrictDatasMap() {
		return mDistrictDatasMap;
	}

	/**
	 * Any current dialog is cancelled first. Example: called with activity A and true, it builds a
	 * dialog for A and shows it; called again with A and false, it cancels that dialog; called
	 * with activity B, it builds a new one for B. A null context does nothing.
	 */
	public void showProgressDlg(Context con, boolean isshow) {
		if(con == null) {
			return;
		}
		if(loadDataProgressDialog != null) {
			loadDataProgressDialog.cancel();
		}
		if(mCurContext != con) {
			loadDataProgressDialog = new ProgressDialog(con);
			loadDataProgressDialog.setMessage(getString(R.string.processing));
			mCurContext = con;
		}
		if(isshow) {
			if(!loadDataProgressDialog.isShowing()) {
				loadDataProgressDialog.show();
			}
		} else {
			loadDataProgressDialog.cancel();
		}
	}

	/**
	 *从数据库获取城市数据
	 */
	public void initProvinceDatas() {
		// Loads only while no provinces are cached, so later calls reuse the arrays; an empty
		// database yields an empty array and the next call queries again. Cities and districts are
		// read one query per parent, so loading takes 1 + provinces + cities queries.
		if(mProvinceDatas == null || mProvinceDatas.length<=0 ) {
			if(mCitisDatasMap == null) {
				mCitisDatasMap = new HashMap<String, CityData[]>();
			}
			if(mDistrictDatasMap == null) {
				mDistrictDatasMap = new HashMap<String, CityData[]>();
			}
			ArrayList<CityData> provinceList = SQLCityDataDao.getInstance().getProvinceList();
			mProvinceDatas = new CityData[provinceList.size()];
			for (int i=0; i< provinceList.size(); i++) {
				mProvinceDatas[i] = provinceList.get(i);
				ArrayList<CityData> cityList = SQLCityDataDao.getInstance().getCityList(provinceList.get(i).getCode());
				CityData[] cityNames = new CityData[cityList.size()];
				for (int j=0; j < cityList.size(); j++) {
					cityNames[j] = cityList.get(j);
					ArrayList<CityData> districtList = SQLCityDataDao.getInstance().getDistrictList(cityList.get(j).getCode());
					CityData[] distrinctNameArray = new CityData[districtList.size()];
					for (int k=0; k<districtList.size(); k++) {
						distrinctNameArray[k] = districtList.get(k);
					}
					// Keyed by city code, so cities with the same name keep their own districts.
					mDistrictDatasMap.put(cityNames[j].getCode(), distrinctNameArray);
				}
				// Keyed by province name.
				mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
			}
		}
	}

	public ArrayList<HospitalItem> getmHospitalList() {
		if(mHospitalList == null) {
			mHospitalList = new ArrayList<HospitalItem>();
		}
		return mHospitalList;
	}

	public Map<String, ArrayList<DoctorItem>> getmDoctorListMap() {
		if(mDoctorListMap == null) {
			mDoctorListMap = new HashMap<String, ArrayList<DoctorItem>>();
		}
		return mDoctorListMap;
	}

	/**
	 * A second put with the same key replaces the earlier list.
	 */
	public void putmDoctorListMap(String key, ArrayList<DoctorItem> list) {
		if(mDoctorListMap == null) {
			mDoctorListMap = new HashMap<String, ArrayList<DoctorItem>>();
		}
		mDoctorListMap.put(key, list);
	}

	public String getCurCity() {
		return mLocCity;
	}

	public BDLocation getmLocation() {
		// Before the first fix this returns an empty BDLocation rather than null.
		if(mLocation == null) {
			mLocation = new BDLocation();
		}
		return mLocation;
	}

	/**
	 * Created in initLocation and kept in a field so the registered listener stays referenced.
	 */
	private MyLocationListenner myListener;

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix without a city (the location failed) keeps the default city, and the client
			// goes on trying.
			if (location == null || TextUtils.isEmpty(location.getCity())) {
				return;
			}
			// Stopped on the first fix with a city, so later moves are not tracked.
			mLocClient.stop();
			mLocation = location;
			mLocCity = location.getCity();
			LogUtils.d("", "city="+location.getCity()+",citycode="+location.getCityCode());
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
