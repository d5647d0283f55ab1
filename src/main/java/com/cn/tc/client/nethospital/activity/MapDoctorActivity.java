/*
 * Shows the hospitals of the current city as markers on a Baidu map and pages through the doctors
 * of the selected hospital in a ViewPager below it. onCreate first draws any hospital list the
 * application already holds, or a no-data page centred on the stored location, and sends a request
 * whose answer rebuilds dataList and redraws the markers through showOverlay. Each marker's
 * z-index is its position in both dataList and listMarker, and mCurpos holds the selected one.
 * Selecting a marker goes through showMarkView, which shows the info window and any cached
 * doctors. Once the hospital request has answered, it also asks the server for that hospital's
 * doctors, and praseDoctorListJson caches the answer and shows it if that hospital is still
 * selected.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.adapter.ViewPagerAdapter;
import com.cn.tc.client.nethospital.custom.CircularImage;
import com.cn.tc.client.nethospital.dao.SQLCityDataDao;
import com.cn.tc.client.nethospital.entity.CityData;
import com.cn.tc.client.nethospital.entity.DoctorItem;
import com.cn.tc.client.nethospital.entity.HospitalItem;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;
import com.cn.tc.client.nethospital.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapDoctorActivity extends TitleBarActivity{

	/**
	 * Icons for an unselected and a selected marker; showOverlay and the marker click listener
	 * swap markers between them.
	 */
	private BitmapDescriptor bdDefault=BitmapDescriptorFactory.fromResource(R.drawable.icon_map);
	private BitmapDescriptor bdSelect=BitmapDescriptorFactory.fromResource(R.drawable.icon_map);
	private ViewPager mPagerView;
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
    private BaiduMap mBaiduMap;
    private View mMarkView;
    private InfoWindow mInfoWindow;
    /**
     * Read when the activity is constructed, before onCreate runs; initData puts an empty list
     * here if this returns null.
     */
    private ArrayList<HospitalItem> dataList=HospitalApplication.getInstance().getmHospitalList();
    private ArrayList<Marker> listMarker=new ArrayList<Marker>();
    private ArrayList<DoctorItem> doctorList;
    private List<View> listViews;
    private ViewPagerAdapter mPagerAdapter;   
    /**
     * Index of the selected hospital in dataList and listMarker, kept equal to the selected
     * marker's z-index.
     */
    private int mCurpos=0;
    /**
     * Default code, used when initData finds no city data for the current city name.
     */
    private String city_code="330100";
    private boolean iscreate=true;//医院列表请求返回前为true
    private int page=1;
    private int pagesize=20;
    private MapView mMapView;
    /**
     * Height of the marker icon in pixels, passed negated as the info window's y offset so the
     * window sits above the icon.
     */
    private int H_OFFSET;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_doctor);
		initView();
		initData();
		initViewPager();
		initBaiduMap();
		// The answer arrives through the listener and calls showOverlay again, so markers drawn
		// below from the cached list are later replaced.
		makeHospitalListRequest(city_code);
		if(dataList.size()>0){
			 showOverlay();
		}else{
			//没有数据，则在内页中显示数据为空，地图移到当前位置
			addNoDataView();
			BDLocation location=HospitalApplication.getInstance().getmLocation();
			LatLng llCurrent = new LatLng(location.getLatitude(), location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llCurrent);
			mBaiduMap.setMapStatus(u);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// With the view null, a location callback that still arrives returns at the listener's
		// first check.
		mMapView = null;
	}
	private void initViewPager() {
		 mPagerAdapter=new ViewPagerAdapter(listViews);
		 mPagerView.setAdapter(mPagerAdapter);
	}

	private void initView() {
		mPagerView=(ViewPager) findViewById(R.id.map_doctor_viewpager);
		// One view, reused by every info window; initMarkView rewrites its logo and name for each
		// selected hospital.
		mMarkView = LayoutInflater.from(getApplicationContext()).
				inflate(R.layout.map_doctor_markview_layout, null);
	}
	private void initData() {
		// Decoded only to measure the icon's height.
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icon_map);
		H_OFFSET=bitmap.getHeight();
		if(dataList==null){
			dataList=new ArrayList<HospitalItem>();
		}
		if(listViews==null){
			listViews=new ArrayList<View>();
		}
		//通过当前的城市得到城市的code
		String city=HospitalApplication.getInstance().getCurCity();
		// Looks up the city name in the local city table; with no match, city_code keeps its
		// default.
		CityData cityData = SQLCityDataDao.getInstance().getDataByName(city);
		if(cityData!=null){
			city_code=cityData.getCode();
		}
	}
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			 // map view 销毁后不在处理新接收的位置  
            if (location == null || mMapView == null)  
                return;
            // Accuracy comes from the location's radius, but the direction is the constant 100
            // rather than a value from the location.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())  
                    .direction(100).latitude(location.getLatitude())  
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
		}
		public void onReceivePoi(BDLocation poiLocation) {
           
        } 
	}
	
	private void initBaiduMap() {
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.map_bmapsView);
		mBaiduMap = mMapView.getMap();
		//加大地图比例尺
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12.0f);  
        mBaiduMap.setMapStatus(msu);
		// 开启定位图层
        mBaiduMap.setMyLocationEnabled(true); 
        //初始化定位服务
        initLocation();
        // A marker's z-index is its list position. Tapping a different marker resets the old one
        // to the default icon, shows the new info window and doctors, and moves mCurpos; for
        // example, with mCurpos 0, tapping marker 3 resets listMarker 0 and sets mCurpos to 3.
        // Tapping the selected marker again only sets its icon. Returning true consumes the click.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				marker.setIcon(bdSelect);
				if(mCurpos!=marker.getZIndex()){
					marker.setIcon(bdSelect);
					listMarker.get(mCurpos).setIcon(bdDefault);
					showMarkView(marker);
				}
				mCurpos=marker.getZIndex();
				return true;
			}
        });
		
	}
	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开GPS
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度模式
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(10000);//设置发起定位请求间隔单位 ms
        option.setIsNeedAddress(true);//设置是否反地理编码，生成对应的具体地址（地址字段）
        mLocClient.setLocOption(option);
        mLocClient.start();
	}

	/**
	 * Turns the pager into a single page that shows the no-data hint.
	 */
	private void addNoDataView() {
		TextView view=new TextView(this);
		view.setPadding(10, 10, 10, 10);
		view.setTextColor(getResources().getColor(R.color.grey));
		view.setText(R.string.no_data_hint);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		// The no-data page replaces the pages of a hospital shown before.
		listViews.clear();
		listViews.add(view);
		// Removes the pager's current child views before the adapter gets the new one-page list.
		mPagerView.removeAllViews();
		mPagerAdapter.refresh(listViews);
	}
	/**
	 * Fills the shared mark view, shows it above the marker, then shows the doctors cached under
	 * the hospital id as a string, for example id 57 under key "57".
	 */
	private void showMarkView(Marker marker) {
		initMarkView(marker.getZIndex());
		LatLng ll = marker.getPosition();//获取maker的经纬度
		// The info window shows mMarkView raised by the icon height.
		mInfoWindow = new InfoWindow(mMarkView, ll, -H_OFFSET);// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
		mBaiduMap.showInfoWindow(mInfoWindow);
		int id=dataList.get(marker.getZIndex()).getId();
		doctorList=HospitalApplication.getInstance().
				getmDoctorListMap().get(id+"");
		// With no cached list, an empty list is kept until the doctor response for this hospital
		// replaces it. The pager keeps its current pages until that response arrives.
		if(doctorList==null){
			doctorList=new ArrayList<DoctorItem>();
		}else{
			refreshDoctorView(doctorList);
		}
		if(!iscreate){
			//医院列表请求返回前直接显示已经保存的数据，之后切换markview时刷新
			makeDoctorListRequest(id);
		}
	}
	private void initMarkView(int pos) {
		HospitalItem item=dataList.get(pos);
		ImageView iv=(ImageView) mMarkView.findViewById(R.id.map_doctor_avatar);
		UniversalImageLoader.getInstance().displayImage(item.getLogo(), iv);
		TextView tv=(TextView) mMarkView.findViewById(R.id.map_doctor_name);
		tv.setText(item.getHospital_name());
	}
	
	/**
	 * 添加多个图标
	 */
	private void showOverlay() {
		// With an empty list, the map and markers stay unchanged.
		if(dataList==null||dataList.size()<=0)
			return;
		// A later list (the answer after the cached one) replaces the markers, and the first
		// hospital is selected again.
		mBaiduMap.clear();
		// mBaiduMap.clear also removes the open info window; listMarker is rebuilt so indexes
		// match the new dataList.
		listMarker.clear();
		mCurpos=0;
		for(int i=0;i<dataList.size();i++){
			LatLng ll = new LatLng(dataList.get(i).getLatitude(),dataList.get(i).getLongitude());//设置定位数据
			OverlayOptions oo = new MarkerOptions().position(ll).
					icon(i==0?bdSelect:bdDefault);
			Marker maker=(Marker) mBaiduMap.addOverlay(oo);
			// The z-index stores the list position that the click listener and showMarkView read
			// back as an index.
			maker.setZIndex(i);
			listMarker.add(maker);
		}
		//将地图移到当前的位置上
		BDLocation mLocation=HospitalApplication.getInstance().getmLocation();
		LatLng llCurrent = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llCurrent);
		mBaiduMap.setMapStatus(u);
		// Selects the first hospital, matching mCurpos 0 and the selected icon given to marker 0
		// above.
		showMarkView(listMarker.get(0));
	}

	/**
	 * 获取医院列表
	 */
	private void makeHospitalListRequest(String city_code) {
		// With an empty code, no request is sent, and iscreate stays true, so showMarkView never
		// requests doctors.
		if(!TextUtils.isEmpty(city_code)){
			String url=HttpParams.getHospitallistParams(Configuration.HTTP_HOST+RequestMethod.hibeauty_hospitals, city_code);
			RequestUtils.CreateGetRequest(this, url, new RequestResultListener(){
	
				@Override
				public void onResponseSuccess(String response) {
					// Set before parsing so the showOverlay inside praseHospitalListJson requests
					// doctors for the first hospital. After a failure, later taps request doctors
					// too.
					iscreate=false;
					praseHospitalListJson(response);
				}
	
				@Override
				public void onResponseFail(String response) {
					iscreate=false;
				}
			});
		}
	}
	
	/**
	 * 解析医院列表
	 * @param response
	 */
	protected void praseHospitalListJson(String response) {
		// The response is turned into JSON by DecryptionUtils; a null result shows a network error
		// toast and keeps the current data.
		JSONObject jsonObj=DecryptionUtils.transtoObject(response);
		if(jsonObj == null){
			HospitalApplication.showToast("网络错误！");
			return;
		} 
		JSONStatus jsonStauts=JsonUtils.getStatus(jsonObj);
		JSONArray biz=JsonUtils.getBIZOBJ_JSONArray(jsonObj);
		// Status 0 with a business array rebuilds dataList. Status 0 with no array does nothing,
		// and any other status shows the server's error message.
		if(jsonStauts.getStatus_code()==0){
			if(biz!=null){
				try {
					// If a JSONException is thrown mid-loop, dataList keeps the items parsed so
					// far and showOverlay is skipped.
					dataList.clear();
					for(int i=0;i<biz.length();i++){
							HospitalItem item=new HospitalItem(biz.getJSONObject(i));
							dataList.add(item);
					}
					showOverlay();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		 }else{
			 HospitalApplication.showToast(jsonStauts.getError_msg());
		 }
	}
	
	/**
	 * 获取医生列表
	 */
	private void makeDoctorListRequest(final int hospital_id) {
		// page and pagesize never change, so each request asks for page 1 of 20 doctors. A failed
		// request is ignored, and the pager keeps its pages.
		String url=HttpParams.getDoctorlistParams(Configuration.HTTP_HOST+RequestMethod.hibeauty_doctors, hospital_id+"", null, page, pagesize);
		RequestUtils.CreateGetRequest(this, url, new RequestResultListener(){

			@Override
			public void onResponseSuccess(String response) {
				praseDoctorListJson(response,hospital_id);
			}

			@Override
			public void onResponseFail(String response) {
				
			}
			
		});
	}
	
	/**
	 * 解析医生列表
	 * @param response
	 */
	protected void praseDoctorListJson(String response,int id) {
		JSONObject jsonObj=DecryptionUtils.transtoObject(response);
		if(jsonObj == null){
			HospitalApplication.showToast("网络错误！");
			return;
		} 
		JSONStatus jsonStauts=JsonUtils.getStatus(jsonObj);
		JSONArray biz=JsonUtils.getBIZOBJ_JSONArray(jsonObj);
		if(jsonStauts.getStatus_code()==0){
			if(biz!=null){
				try {
						// A new list is cached under the hospital id. It is shown only while that
						// hospital is still the selected one, since another may have been tapped
						// before this answer came.
						ArrayList<DoctorItem> list=new ArrayList<DoctorItem>();
						for(int i=0;i<biz.length();i++){
							DoctorItem item=new DoctorItem(biz.getJSONObject(i));
							list.add(item);
						}
						HospitalApplication.getInstance().putmDoctorListMap(id+"", list);
						// Also checks that mCurpos is within the current dataList. For example, if
						// the answer for id 57 arrives after hospital 4 with id 80 was tapped, the
						// list is only cached.
						if(mCurpos<dataList.size()&&id==dataList.get(mCurpos).getId()){
							doctorList=list;
							refreshDoctorView(doctorList);
						}
				} catch (JSONException e) {
						e.printStackTrace();
				}
			}
		}else{
			HospitalApplication.showToast(jsonStauts.getError_msg());
		}
	}
	
	/**
	 * 刷新医生列表
	 */
	private void refreshDoctorView(ArrayList<DoctorItem> datalist) {
		// A null list changes nothing, and an empty list shows the no-data page.
		if(datalist!=null){
			if(datalist.size()>0){
				listViews.clear();
				// A single holder is refilled for each inflated page; it only keeps the view
				// lookups for the current doctor.
				ViewHolder viewHolder=new ViewHolder();
				for(int i=0;i<datalist.size();i++){
					final DoctorItem item=datalist.get(i);
					View view = LayoutInflater.from(getApplicationContext()).
	    					inflate(R.layout.select_doctor_item_layout, null);
					viewHolder.headView=(CircularImage) view.findViewById(R.id.doctor_image);
	            	viewHolder.group=(TextView) view.findViewById(R.id.team);
	            	viewHolder.name=(TextView) view.findViewById(R.id.name);
	            	viewHolder.level=(TextView) view.findViewById(R.id.post);
	            	viewHolder.hospital=(TextView) view.findViewById(R.id.hospital);
	            	viewHolder.introduction=(TextView) view.findViewById(R.id.doctor_introduction);
	            	viewHolder.btnYuyue=(TextView) view.findViewById(R.id.btn_yuyue);
	            	UniversalImageLoader.getInstance().displayImage(Utils.getSmallHeadUrl(item.getAvtar()),viewHolder.headView);
	            	viewHolder.group.setText(item.getTeam());
	            	viewHolder.name.setText(item.getName());
	            	viewHolder.level.setText(item.getPost());
	            	viewHolder.hospital.setText(item.getHospital_name());
	            	viewHolder.introduction.setText(item.getIntro());
	            	// Opens QuickYuyueActivity with the tapped doctor item under the extra
	            	// "doctor".
	            	view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i=new Intent(MapDoctorActivity.this,QuickYuyueActivity.class);
							i.putExtra("doctor", item);
							startActivity(i);
						}
					});
					listViews.add(view);
				}
				mPagerView.removeAllViews();
				mPagerAdapter.refresh(listViews);
				// Starts each newly shown hospital at its first doctor.
				mPagerView.setCurrentItem(0);
			}else{
				//数据为空，显示内页为数据为空
				addNoDataView();
			}
		}
	}

	@Override
	protected void onClickTitleLeft() {
		finish();
	}
	
	@Override
	protected void onClickTitleRight() {}

	@Override
	protected void onClickTitleTextRight() {}

	@Override
	protected String getTitleText() {
		return "选择医生";
	}

	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView textright) {}

	class ViewHolder {
        CircularImage headView;
        TextView group;
        TextView name;
        TextView level;
        TextView hospital;
        TextView introduction;
        TextView btnYuyue;
    }
	
}
