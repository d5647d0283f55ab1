/*
 * Fills the city table first and then builds the application's lookup arrays from it, in the order
 * start-up uses. It then checks that the three structures agree: the province array, the map from
 * province name to cities, and the map from city code to districts.
 */
package com.cn.tc.client.nethospital.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.entity.CityData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start-up as InitActivity does it: the city table from assets, then the province/city/district maps. */
@RunWith(RobolectricTestRunner.class)
public class CityDataStartupTest {

	@Test
	public void cityTableLoadsIntoApplication() {
		HospitalApplication app = (HospitalApplication) RuntimeEnvironment.getApplication();
		SQLCityDataDao.getInstance().initData();
		app.initProvinceDatas();

		CityData[] provinces = app.getmProvinceDatas();
		assertEquals("浙江省", provinces[0].toString());
		assertTrue(provinces.length >= 3);
		// The city map is keyed by province name, but the district map below is keyed by city code
		// (330100). Each district carries that code as its parent_code.
		CityData hangzhou = app.getmCitisDatasMap().get("浙江省")[0];
		assertEquals("杭州市", hangzhou.getName());
		assertEquals("330100", hangzhou.getCode());
		CityData[] districts = app.getmDistrictDatasMap().get("330100");
		assertTrue(Arrays.toString(districts).contains("西湖区"));
		assertEquals("330100", districts[0].getParent_code());
		assertEquals("杭州市", SQLCityDataDao.getInstance().getDataByCode("330100").getName());
	}
}
