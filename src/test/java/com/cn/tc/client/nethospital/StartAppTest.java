/*
 * Builds the app from its launcher through AppRunner and checks where start-up ends. The first
 * test uses the normal server and expects the home page with its grid. The second points the HTTP
 * host at a closed local port, so every start-up request fails, and expects the network-error
 * toast while the app still moves on to MainActivity.
 */
package com.cn.tc.client.nethospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.cn.tc.client.nethospital.activity.InitActivity;
import com.cn.tc.client.nethospital.activity.MainActivity;
import com.cn.tc.client.nethospital.utils.Configuration;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

	@Test
	public void withNoServerShowsNetworkErrorAndStillOpensHomePage() {
		AppRunner.pointAtThisMachine();
		// Nothing listens on port 9 of the loopback here, so InitActivity's requests fail instead
		// of getting server data.
		Configuration.HTTP_HOST = "http://127.0.0.1:9/";
		try {
			Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
			assertEquals(MainActivity.class, AppRunner.next(init).getClass());
			assertEquals("当前网络不可用,请检查网络!", AppRunner.waitFor(new Callable<CharSequence>() {
				public CharSequence call() {
					return ShadowToast.getTextOfLatestToast();
				}
			}));
		} finally {
			// The reset from the start of the test is repeated in finally, so it runs even when an
			// assertion above throws.
			AppRunner.pointAtThisMachine();
		}
	}
}
