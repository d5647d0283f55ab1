/*
 * Builds a province, city and district picker from three wheels, with the district wheel
 * optionally hidden. Region data comes from the application object as a province array, cities
 * keyed by province name, and districts keyed by city code; the three mCurrent fields hold the
 * selection that every method reads or writes. The constructor inflates the layout and runs init,
 * which binds the wheels, fills them with the first entries, and then restores the selection saved
 * under CITY_CODE and AREA_CODE. Turning the province wheel rebuilds the city and district wheels,
 * turning the city wheel rebuilds the district wheel, and each change sends the callback a
 * space-separated name string.
 */
package com.cn.tc.client.nethospital.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.dao.SQLCityDataDao;
import com.cn.tc.client.nethospital.entity.CityData;
import com.cn.tc.client.nethospital.interfaces.CallbackListener;
import com.cn.tc.client.nethospital.utils.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 当前类注释: 选择城市的弹出框
 */

public class CityWheelView extends RelativeLayout implements OnWheelChangedListener {

    /**
     * Current selection; updateCities and updateAreas overwrite it from wheel positions, and the
     * city or district may be a placeholder with code "0" and an empty name.
     */
    protected CityData mCurrentProvice;
    protected CityData mCurrentCity;
    protected CityData mCurrentDistrict;

    //从Application获取的省市数据
    protected CityData[] mProvinceDatas = HospitalApplication.getInstance().getmProvinceDatas();
    /**
     * Cities are keyed by province name and districts by city code, so two cities with the same
     * name keep their own districts.
     */
    protected Map<String, CityData[]> mCitisDatasMap = HospitalApplication.getInstance().getmCitisDatasMap();
    protected Map<String, CityData[]> mDistrictDatasMap = HospitalApplication.getInstance().getmDistrictDatasMap();

    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;

    private CallbackListener mCallback;

    private Context mContext;

    private View mView;

    /**
     * Unboxed in the constructor and in getStr, so it must not be null; when true the district
     * wheel is gone and getStr leaves the district name out.
     */
    private Boolean isHideDistinct;

    public CityWheelView(Context context, Boolean hideDistinct) {
        super(context);
        this.mContext = context;
        this.isHideDistinct = hideDistinct;

        // Inflated without a parent, so the layout params given to addView below decide its size:
        // full width, wrapped height.
        mView = LayoutInflater.from(mContext).inflate(R.layout.wheel_view_city, null);

        final WheelView disctictView = (WheelView) mView.findViewById(R.id.id_district);
        if (hideDistinct) {
            disctictView.setVisibility(View.GONE);
        } else {
            disctictView.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        this.addView(mView, params);
        init();
    }

    /**
     * 初始化
     */
    public static CityWheelView getInstance(final Context context, final Boolean hideDistinct, final CallbackListener callback) {
        // The callback is set only after the constructor has run init, so changes raised while the
        // wheels are filled reach no callback.
        final CityWheelView wheelView = new CityWheelView(context, hideDistinct);
        wheelView.setListener(callback);
        return wheelView;
    }

    /**
     * 设置回调
     *
     */
    private void setListener(final CallbackListener callback) {
        mCallback = callback;
    }

    /**
     * Order matters: the wheels must be found before listeners and adapters use them, and
     * initCurrData runs last so the saved selection overrides the first-entry defaults from
     * setUpData. initCurrData only changes the fields; initPos moves the wheels to match them.
     */
    public void init() {
        setUpViews();
        setUpListener();

        setUpData();

        initCurrData();
    }

    /**
     * With no saved city code this picks the first province, its first city and that city's first
     * district. Otherwise it looks both codes up in the full code table, finds the province that
     * owns the city, and keeps that triple only if it is consistent.
     */
    private void initCurrData() {
        if (mProvinceDatas != null && mProvinceDatas.length > 0) {
            final String citycode = SharedPref.getInstance(mContext).getSharePrefString("CITY_CODE", "");
            final String areacode = SharedPref.getInstance(mContext).getSharePrefString("AREA_CODE", "");
            // A saved area code of "0" means no district, the same placeholder updateAreas uses
            // for a city without districts.
            if (areacode.equals("0")) {
                mCurrentDistrict = new CityData();
                mCurrentDistrict.setCode("0");
                mCurrentDistrict.setName("");
            }

            if (TextUtils.isEmpty(citycode)) {
                mCurrentProvice = mProvinceDatas[0];
                mCurrentCity = mCitisDatasMap.get(mCurrentProvice.getName())[0];
                mCurrentDistrict = itemOrNone(mDistrictDatasMap.get(mCurrentCity.getCode()), 0);
            } else {
                final ArrayList<CityData> alldata = SQLCityDataDao.getInstance().getDataList();

                // Because of the else-if, a row that matches the city code is never also taken as
                // the district; rows that match neither code leave the fields as earlier steps set
                // them.
                for (final CityData item : alldata) {
                    if (item.getCode().equals(citycode)) {
                        mCurrentCity = item;
                    } else if (item.getCode().equals(areacode)) {
                        mCurrentDistrict = item;
                    }
                }

                if (mCurrentCity == null || mCurrentDistrict == null) {
                    return;
                }

                for (final CityData item : mProvinceDatas) {
                    if (item.getCode().equals(mCurrentCity.getParent_code())) {
                        mCurrentProvice = item;
                        break;
                    }
                }

                // The triple is kept only when the city's parent is the province and the district
                // is either the "0" placeholder or a child of the city; a district whose parent
                // code is another city falls through to the defaults below.
                if (mCurrentProvice != null && mCurrentCity != null && mCurrentDistrict != null) {
                    if (mCurrentCity.getParent_code().equals(mCurrentProvice.getCode())) {
                        if (mCurrentDistrict.getCode().equals("0")) {
                            return;
                        } else if (mCurrentDistrict.getParent_code().equals(mCurrentCity.getCode())) {
                            return;
                        }
                    }
                }

                // Fallback used when no province owns the saved city or the saved codes disagree.
                mCurrentProvice = mProvinceDatas[0];
                mCurrentCity = mCitisDatasMap.get(mCurrentProvice.getName())[0];
                mCurrentDistrict = itemOrNone(mDistrictDatasMap.get(mCurrentCity.getCode()), 0);
            }
        }
    }

    /**
     * 回调
     */
    private void doCallback() {
        if (mCallback != null) {
            mCallback.callback(getStr());
        }
    }

    /**
     * 当前类注释: 返回选择内容
     *
     * @return
     */
    private String getStr() {
        // Each present name is followed by a space except the district's, so province P and city C
        // with a hidden district give "P C "; a placeholder district adds an empty name.
        final StringBuilder builder = new StringBuilder();
        if (mCurrentProvice != null) {
            builder.append(mCurrentProvice.getName() + " ");
        }

        if (mCurrentCity != null) {
            builder.append(mCurrentCity.getName() + " ");
        }

        if (!isHideDistinct && mCurrentDistrict != null) {
            builder.append(mCurrentDistrict.getName());
        }

        return builder.toString();
    }

    /**
     * 初始化页面的控件
     */
    private void setUpViews() {
        mViewProvince = (WheelView) mView.findViewById(R.id.id_province);
        mViewCity = (WheelView) mView.findViewById(R.id.id_city);
        mViewDistrict = (WheelView) mView.findViewById(R.id.id_district);
    }

    /**
     * 当前类注释: 设置监听事件
     */
    private void setUpListener() {

        // One listener serves all three wheels, and onChanged tells them apart by identity.
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
    }

    /**
     * 初始化默认位置
     *
     * @param currcity
     */
    public void initPos(final String currcity) {
        // currcity is only tested for emptiness: when both it and the saved CITY_CODE are empty,
        // the selection resets to the first entries. Each index stays 0 when no equal entry is
        // found, and with no province data the method falls back to setUpData.
        if (mProvinceDatas != null && mProvinceDatas.length > 0) {
            int ppos = 0;
            int cpos = 0;
            int dpos = 0;

            // 设置默认到当前位置
            if (TextUtils.isEmpty(currcity)) {
                final String citycode = SharedPref.getInstance(mContext).getSharePrefString("CITY_CODE", "");
                if (TextUtils.isEmpty(citycode)) {
                    mCurrentProvice = mProvinceDatas[0];
                    mCurrentCity = mCitisDatasMap.get(mCurrentProvice.getName())[0];
                    mCurrentDistrict = itemOrNone(mDistrictDatasMap.get(mCurrentCity.getCode()), 0);

                    mViewProvince.setCurrentItem(ppos);
                    mViewCity.setCurrentItem(cpos);
                    mViewDistrict.setCurrentItem(dpos);
                    return;
                }
            }

            // All three indexes are computed before any wheel moves, because moving a parent wheel
            // runs onChanged, which rebuilds the child wheel and overwrites mCurrentCity and
            // mCurrentDistrict with its first entries.
            for (int i = 0; i < mProvinceDatas.length; i++) {
                if (mProvinceDatas[i].equals(mCurrentProvice)) {
                    ppos = i;
                    break;
                }
            }

            final CityData[] cities = mCitisDatasMap.get(mCurrentProvice.getName());
            if (cities != null) {
                for (int i = 0; i < cities.length; i++) {
                    if (cities[i].equals(mCurrentCity)) {
                        cpos = i;
                        break;
                    }
                }

                final CityData[] districts = mDistrictDatasMap.get(mCurrentCity.getCode());
                if (districts != null) {
                    for (int i = 0; i < districts.length; i++) {
                        if (districts[i].equals(mCurrentDistrict)) {
                            dpos = i;
                            break;
                        }
                    }

                    // Parent first, then child: each later call reselects the child after the
                    // parent's change has reset it to 0.
                    mViewProvince.setCurrentItem(ppos);
                    mViewCity.setCurrentItem(cpos);
                    mViewDistrict.setCurrentItem(dpos);
                    return;
                }
            }
        } else {
            setUpData();
        }
    }

    // 当前类注释:  数据
    private void setUpData() {
        // Null data becomes empty containers, so the lookups and adapters below see empty data
        // rather than null.
        if (mCitisDatasMap == null) {
            mCitisDatasMap = new HashMap<String, CityData[]>();
        }
        if (mDistrictDatasMap == null) {
            mDistrictDatasMap = new HashMap<String, CityData[]>();
        }
        if (mProvinceDatas == null) {
            mProvinceDatas = new CityData[0];
        }

        initProvinceDatas();

        // Only the province adapter is set here; updateCities and updateAreas build the city and
        // district adapters from the current wheel positions.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<CityData>(mContext, mProvinceDatas));
        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        updateCities();
        updateAreas();
    }

    /**
     * 当前类注释:  适配省市区数据
     */
    public void initProvinceDatas() {

        // Defaults to the first province, its first city and that city's first district (or the
        // "0" placeholder when it has none), but only when all three sources are non-empty.
        if (mProvinceDatas != null && mProvinceDatas.length > 0 && mCitisDatasMap != null && mCitisDatasMap.size() > 0 && mDistrictDatasMap != null && mDistrictDatasMap.size() > 0) {
            // Requires the first province's name to map to a non-empty city array, because index 0
            // is read without a check.
            mCurrentProvice = mProvinceDatas[0];
            mCurrentCity = mCitisDatasMap.get(mCurrentProvice.getName())[0];
            mCurrentDistrict = itemOrNone(mDistrictDatasMap.get(mCurrentCity.getCode()), 0);
        }
    }

    /**
     * 当前类注释:  适配省市数据
     */
    public void loadProvinceDatas() {

        // Runs only when no province array is present. It loads every province, city and district
        // from SQLCityDataDao, fills cities by province name and districts by city code, and
        // selects the first of each as it goes. Both maps must already be non-null, which
        // setUpData ensures.
        if (mProvinceDatas == null || mProvinceDatas.length <= 0) {
            final ArrayList<CityData> provinceList = SQLCityDataDao.getInstance().getProvinceList();

            mProvinceDatas = new CityData[provinceList.size()];

            for (int i = 0; i < provinceList.size(); i++) {
                if (i == 0) {
                    mCurrentProvice = provinceList.get(0);
                }
                mProvinceDatas[i] = provinceList.get(i);

                final ArrayList<CityData> cityList = SQLCityDataDao.getInstance().getCityList(provinceList.get(i).getCode());
                final CityData[] cityNames = new CityData[cityList.size()];

                for (int j = 0; j < cityList.size(); j++) {
                    if (i == 0 && j == 0) {
                        mCurrentCity = cityList.get(0);
                    }
                    cityNames[j] = cityList.get(j);

                    final ArrayList<CityData> districtList = SQLCityDataDao.getInstance().getDistrictList(cityList.get(j).getCode());
                    final CityData[] distrinctNameArray = new CityData[districtList.size()];

                    for (int k = 0; k < districtList.size(); k++) {
                        if (i == 0 && j == 0 && k == 0) {
                            mCurrentDistrict = districtList.get(0);
                        }
                        distrinctNameArray[k] = districtList.get(k);
                    }

                    mDistrictDatasMap.put(cityNames[j].getCode(), distrinctNameArray);
                }
                mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
            }
        }
    }

    @Override
    public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
        // A province change rebuilds cities and districts, a city change rebuilds districts, and a
        // district change reads the entry at newValue from the current city's array; the callback
        // then fires in every case, after the fields have been updated.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            mCurrentDistrict = mDistrictDatasMap.get(mCurrentCity.getCode())[newValue];
        }

        doCallback();
    }

    private void updateAreas() {
        if (mCitisDatasMap != null && mCitisDatasMap.size() > 0) {
            // The city is taken by the city wheel's index within the current province's list; a
            // province with no cities gives the "0" placeholder city. A city with no district array
            // gets an empty wheel and the "0" placeholder district.
            final int pCurrent = mViewCity.getCurrentItem();
            // For example, a city wheel at index 2 with cities [A, B, C] selects C.
            mCurrentCity = itemOrNone(mCitisDatasMap.get(mCurrentProvice.getName()), pCurrent);
            CityData[] areas = mDistrictDatasMap.get(mCurrentCity.getCode());

            if (areas == null) {
                areas = new CityData[0];
            }

            if (areas.length > 0) {
                mCurrentDistrict = areas[0];
            } else {
                mCurrentDistrict = new CityData();
                mCurrentDistrict.setCode("0");
                mCurrentDistrict.setName("");
            }

            mViewDistrict.setViewAdapter(new ArrayWheelAdapter<CityData>(mContext, areas));
            mViewDistrict.setCurrentItem(0);
        }
    }

    private void updateCities() {
        if (mProvinceDatas != null && mProvinceDatas.length > 0) {
            // The wheel index reads straight from mProvinceDatas, the same array the province
            // adapter shows, so the position and the data stay aligned.
            final int pCurrent = mViewProvince.getCurrentItem();
            mCurrentProvice = mProvinceDatas[pCurrent];
            CityData[] cities = mCitisDatasMap.get(mCurrentProvice.getName());

            if (cities == null) {
                cities = new CityData[0];
            }

            mViewCity.setViewAdapter(new ArrayWheelAdapter<CityData>(mContext, cities));

            // updateAreas is called directly, so the districts follow the new province even when
            // the city wheel was already at 0 and raises no change.
            mViewCity.setCurrentItem(0);
            updateAreas();
        }
    }

    /**
     * The entry at index, or, when the array is missing or too short, the "0" placeholder with an
     * empty name that stands for "no city" or "no district".
     */
    private static CityData itemOrNone(final CityData[] items, final int index) {
        if (items != null && items.length > index) {
            return items[index];
        }
        final CityData none = new CityData();
        none.setCode("0");
        none.setName("");
        return none;
    }

    /**
     * Getters return the live selection fields; the city or district may be the "0" placeholder.
     */
    public CityData getCurrProvice() {
        return mCurrentProvice;
    }

    public CityData getCurrCity() {
        return mCurrentCity;
    }

    public CityData getCurrDistrict() {
        return mCurrentDistrict;
    }

}
