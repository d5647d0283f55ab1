/*
 * Main screen: a drawer layout that holds the home fragment in the content frame and the left menu
 * fragment in the drawer. On creation it fetches customer-service account data for the logged-in
 * user, saves it to shared preferences and starts the update check. Back must be pressed twice
 * within two seconds to exit. The exit finishes every activity in the application's list, clears
 * the list and ends the process.
 */
package com.cn.tc.client.nethospital.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.fragment.LeftMenuFragment;
import com.cn.tc.client.nethospital.fragment.SubHomeFragment;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.cn.tc.client.nethospital.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: MainActivity
 * @Description: 应用主界面
 */
public class MainActivity extends FragmentActivity {
	private DrawerLayout mDrawerLayout;
	private View mDrawerMenu;
	private LeftMenuFragment leftMenuFragment;
	private SubHomeFragment mainFragment;

	/**
	 * Time in milliseconds of the last Back press that showed the prompt. It starts at 0, so the
	 * first press always shows the prompt.
	 */
	private long curTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_main_activity);

		// initView must come first, since initData closes the drawer using mDrawerMenu.
		initView();
		initData();
		
		getServiceInfo();
		updateVersion();
	}

	private void initData() {
		mainFragment = new SubHomeFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mainFragment).commit();

		leftMenuFragment = new LeftMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_drawer, leftMenuFragment).commit();

		mDrawerLayout.closeDrawer(mDrawerMenu);
	}

	private void initView() {
		mDrawerMenu = findViewById(R.id.left_drawer);
		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerLayout.setDrawerListener(mDrawerListener);
	}
	
	private void getServiceInfo(){
		// The request is skipped when no global_user_id is stored (default ""), as happens before
		// any successful login.
		String global_user_id=SharedPref.getInstance(this).getSharePrefString("global_user_id", "");
		if(!TextUtils.isEmpty(global_user_id)){
			 String url=HttpParams.getCustomerService(Configuration.HTTP_HOST + RequestMethod.getCustomerService,global_user_id);
			 RequestUtils.CreateGetRequest(url,new RequestResultListener() {
				
				@Override
				public void onResponseSuccess(String response) {
					praseJson(response);
				}
				
				@Override
				public void onResponseFail(String response) {
					
				}
			});
		}
	}
	
	/**
	 * A successful response with a business object stores the service account under the ENT_ keys.
	 * Failures show a toast directly, since this runs in the request callback rather than through
	 * a handler.
	 */
	protected void praseJson(String response) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(response);
		if (jsonObj == null) {
			HospitalApplication.showToast("网络错误！");
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JSONObject biz = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			if (jsonStauts.getStatus_code() == 0) {
				if (biz != null) {
					SharedPref.getInstance(this).putSharePrefString("ENT_GLOBAL__ID", biz.optString("global_user_id"));
					SharedPref.getInstance(this).putSharePrefString("ENT_USER_NAME", biz.optString("user_name"));
					SharedPref.getInstance(this).putSharePrefString("ENT_AVATAR", biz.optString("avatar_path"));
					SharedPref.getInstance(this).putSharePrefString("ENT_USER_ID", biz.optString("user_id"));
				}
				
			} else {
				HospitalApplication.showToast(jsonStauts.getError_msg());
							}
		}
	}
	/**
	 * Every callback is empty; the listener is attached but does nothing on drawer changes.
	 */
	private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
		@Override
		public void onDrawerStateChanged(int newState) {

		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {

		}

		@Override
		public void onDrawerOpened(View drawerView) {

		}

		@Override
		public void onDrawerClosed(View drawerView) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A Back key-down is consumed and reported as unhandled instead of reaching super. For
		// example, with curTime 0, a press at 10000 ms shows the prompt and stores 10000. A second
		// press at 11500 ms is 1500 ms later, which is within 2000, so exit runs.
		boolean ret = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			long time = System.currentTimeMillis();
			if (time - curTime > 2000) {
				HospitalApplication.showToast("再按一次返回键,退出应用");
				curTime = time;
			} else {
				exit();
			}
			ret = false;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	public void openMenu() {
		mDrawerLayout.openDrawer(mDrawerMenu);
	}

	public void closeMenu() {
		mDrawerLayout.closeDrawer(mDrawerMenu);
	}

	/**
	 * Clears the image cache, finishes every registered activity, empties the list, finishes this
	 * one, then System.exit(0) ends the process.
	 */
	private void exit() {
		Utils.clearImageCache();
		List<Activity> activityList = HospitalApplication.getInstance()
				.getActivities();
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		finish();

		System.exit(0);
		
	}
	
	private void updateVersion(){
		
		UmengUpdateAgent.setDefault(); 
		UmengUpdateAgent.setUpdateAutoPopup(true);	
		UmengUpdateAgent.setSlotId("YOUR_UMENG_SLOT_ID");
		// The strategy defaults to 3 when unset. Only 2 installs the dialog listener; forceUpdate
		// runs in every case.
		int strategy = SharedPref.getInstance(this).getSharePrefInteger("strategy", 3);
		if(strategy != 3) {
			if(strategy == 2)
				UmengUpdateAgent.setDialogListener(buttonListener);
		}
		UmengUpdateAgent.forceUpdate(this); 
		
		
	}
	
	/**
	 * Two button statuses end the application through exit; any other status does nothing.
	 */
	UmengDialogButtonListener buttonListener = new UmengDialogButtonListener() {
		@Override
		public void onClick(int status) {
			switch (status) {
			case 6:
				exit();
				break;
			case 7:
				exit();
				break;
			default:
				break;
			}
		}
	};

}
