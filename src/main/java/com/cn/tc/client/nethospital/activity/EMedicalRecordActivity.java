/*
 * Shows an electronic medical record as seven swipeable tabs, one EMediaFragment for each section.
 * onCreate registers the activity in the application's activity list, builds the title bar, the
 * pager and the tab strip, then sends a GET request with the stored mobile number and user name.
 * On success praseJson fills the first three fragments with text fields and the last four with
 * lists parsed from JSON arrays. It then sets the adapter again so the pager rebuilds its pages.
 * The fragments array and the adapter's title array share positions, so both must keep the same
 * order and length.
 */
package com.cn.tc.client.nethospital.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.custom.PagerSlidingTabStrip;
import com.cn.tc.client.nethospital.entity.EMediaItem;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.fragment.EMediaFragment;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMedicalRecordActivity extends FragmentActivity {
	
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	/**
	 * Indexed like MyPagerAdapter.TITLES: positions 0 to 2 hold text sections, 3 to 6 hold list
	 * sections.
	 */
	private EMediaFragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HospitalApplication.getInstance().getActivities().add(this);
		setContentView(R.layout.emedical_record_activity);
		// initView must come first, because initData sets the adapter on pager and binds tabs,
		// both of which initView looks up.
		initView();
		initData();
		makeRequest();
	}

	private void initView() {
		initTitleBar();
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
	}

	private void initData() {
		// Seven fragments to match the seven tab titles, since getItem returns them by position.
		fragments = new EMediaFragment[7];
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = new EMediaFragment();
		}
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// 4 dp converted to pixels for this screen; at a density of 2.0 that is 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
	}
	
	protected void initTitleBar() {
		View titlebar = findViewById(R.id.title_bar);
		// Without a title bar in the layout, no title or back button is set up.
		if (titlebar != null) {
			TextView titleText = (TextView) titlebar
					.findViewById(R.id.title_text);
			titleText.setText("电子病历");
			ImageView btnLeft = (ImageView) titlebar.findViewById(R.id.title_btn_left);
			FrameLayout rightLayout = (FrameLayout) titlebar.findViewById(R.id.title_framelayout_right);
			// INVISIBLE hides the right-hand slot but keeps its space in the layout.
			rightLayout.setVisibility(View.INVISIBLE);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
	}
	
	private void makeRequest() {
		String userphone = SharedPref.getInstance(this).getSharePrefString("MOBILE", "");
		// Missing preferences fall back to empty strings, which are still sent.
		String username = SharedPref.getInstance(this).getSharePrefString("user_name", "");
		String loadItemUrl = HttpParams.getHiBeautyMedical(Configuration.HTTP_HOST
				+ RequestMethod.loadMedical, userphone, username);
		RequestUtils.CreateGetRequest(EMedicalRecordActivity.this, loadItemUrl,
				new RequestResultListener() {
					@Override
					public void onResponseSuccess(String resposeStr) {
						praseJson(resposeStr);
					}

					@Override
					public void onResponseFail(String resposeStr) {
					}
				});
	}
	
	protected void praseJson(String resposeStr) {
		JSONObject jsonObj = DecryptionUtils.transtoObject(resposeStr);
		if (jsonObj == null) {
			HospitalApplication.showToast(getResources().getString(R.string.dialog_no_net_title));
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JSONObject biz = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
			// Only status 0 fills the fragments; a null business object fills nothing, and the
			// pages keep their initial state.
			if (jsonStauts.getStatus_code() == 0) {
				if (biz != null) {
					try {
						// optString returns an empty string for a missing key and "null" for a
						// JSON null, and checkEmptyString turns both into the no-data text.
						String chiefcompaint = biz.optString("chiefComplaint");
						fragments[0].setData(checkEmptyString(chiefcompaint));
						String illness = biz.optString("historyOfPresentIllness");
						fragments[1].setData(checkEmptyString(illness));
						String gohistory = biz.optString("pastHistory");
						fragments[2].setData(checkEmptyString(gohistory));

						// optJSONArray returns null for a missing or non-array value, which
						// getItemList turns into an empty list.
						JSONArray checkList = biz.optJSONArray("checkList");
						fragments[3].setData(getItemList(checkList));
						JSONArray diagnosisList = biz.optJSONArray("diagnosisList");
						fragments[4].setData(getItemList(diagnosisList));
						JSONArray treatmentList = biz.optJSONArray("treatmentList");
						fragments[5].setData(getItemList(treatmentList));
						JSONArray planList = biz.optJSONArray("planList");
						fragments[6].setData(getItemList(planList));
						// Runs only after all seven fragments have their data; an exception while
						// parsing any list skips the refresh.
						refreshUI();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else {
				HospitalApplication.showToast(jsonStauts.getError_msg());
			}
		}
	}
	
	private String checkEmptyString(String str) {
		String value = str;
		// Example: "" or "null" becomes the no-data text, while "Toothache" is returned unchanged.
		if (TextUtils.isEmpty(str) || str.equals("null")) {
			value = getResources().getString(R.string.no_data_hint);
		}
		return value;
	}

	private void refreshUI() {
		// Setting the same adapter again, together with getItemPosition returning POSITION_NONE,
		// makes the pager recreate its pages so the new data shows.
		pager.setAdapter(adapter);
	}
	
	/**
	 * Keeps the array order. Null results from Gson are skipped, and a missing array gives an empty
	 * list.
	 */
	private ArrayList<EMediaItem> getItemList(JSONArray array) throws JsonSyntaxException, JSONException {
		ArrayList<EMediaItem> items = new ArrayList<EMediaItem>();
		Gson gson = new Gson();
		for (int i = 0; array != null && i < array.length(); i++) {
			EMediaItem mItem = gson.fromJson(array.getJSONObject(i)
					.toString(), EMediaItem.class);
			if (mItem != null) {
				items.add(mItem);
			}
		}
		return items;
	}
	
	public class MyPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * Order must match the fields praseJson writes into fragments 0 to 6.
		 */
		private final String[] TITLES = { "主诉", "现病史", "既往史", "检查", "诊断",
				"处理", "治疗计划" };
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so a refresh does not reuse the old pages.
			return POSITION_NONE;
		}
	}
	
}
