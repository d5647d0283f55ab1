package com.cn.tc.client.nethospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.cn.tc.client.nethospital.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app from its launcher to the home page, printed as a person sees it. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void startsFromLauncherToHomePage() {
		Activity home = AppRunner.startApp();
		assertEquals(MainActivity.class, home.getClass());
		assertNotNull(home.findViewById(R.id.sub_home_gridview));
		System.out.println(AppRunner.describe(home));
	}
}
