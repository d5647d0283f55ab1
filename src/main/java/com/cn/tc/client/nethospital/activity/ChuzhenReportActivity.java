/*
 * Shows a first-visit report fetched for the mobile number kept in shared preferences. onCreate
 * binds the views, then initData reads the number, creates empty photo and X-ray lists and sends a
 * GET request. On success praseReportDetailJson maps each element of the business array to an Item
 * tree, and setReportText walks that tree depth first, appending text to one TextView and filling
 * the two picture lists. The two image views open a gallery with the list each one owns, so a tap
 * before the response arrives finds an empty list and only shows a toast.
 */
package com.cn.tc.client.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.DhcItemDict;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.entity.PictureItem;
import com.cn.tc.client.nethospital.http.HttpParams;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.http.RequestMethod;
import com.cn.tc.client.nethospital.http.RequestUtils;
import com.cn.tc.client.nethospital.interfaces.RequestResultListener;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:初诊报告
 */
public class ChuzhenReportActivity extends TitleBarActivity {

	private TextView nodtaTextView;// 暂无数据的标示
	private TextView reportTxt;//报告内容显示
	private ImageView viewPhoto; // 查看图
	private ImageView viewXray; // 查看X光片
	/**
	 * Filled from the children of the photo item and passed to the gallery as the "datalist"
	 * extra.
	 */
	private ArrayList<PictureItem> photolist;  
	private ArrayList<PictureItem> xraylist;
	/**
	 * Read from shared preferences under "MOBILE"; an empty string when nothing is stored, and it
	 * is still sent in the request.
	 */
	private String mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chuzhen_report_activity);
	
		initView();
		initData();
	}
	
	@Override
	protected void onClickTitleLeft() {
		this.finish();
	}

	@Override
	protected void onClickTitleRight() {
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.fisrt_visit_report);
	}

	@Override
	protected void onClickTitleTextRight() {	
	}
	
	@Override
	protected void initTitleBtn(ImageView left, ImageView right, TextView txtRight) {
		
	}
	

	private void initView(){
		nodtaTextView = (TextView) findViewById(R.id.chuzhen_no_data_txt);
		reportTxt = (TextView) findViewById(R.id.chuzhen_report);
		viewPhoto = (ImageView) findViewById(R.id.chuzhen_photo);
		viewXray = (ImageView) findViewById(R.id.chuzhen_xray);
		// The activity handles both clicks itself; its onClick tells them apart by view id.
		viewPhoto.setOnClickListener(this);
		viewXray.setOnClickListener(this);
	}
	
	private void initData() {
		mobile = SharedPref.getInstance(this).getSharePrefString("MOBILE", "");
		// Created before the request is sent, because the response handler and onClick both use
		// these lists.
		photolist = new ArrayList<PictureItem>();
		xraylist = new ArrayList<PictureItem>();
		loadReportDetail();
	}
	
	private void loadReportDetail() {
		// HttpParams joins the host, the method path and the mobile number into the GET URL.
		String reqUrl = HttpParams.getReportDetailParams(Configuration.HTTP_HOST + RequestMethod.loadReportDetail, mobile);
		RequestUtils.CreateGetRequest(ChuzhenReportActivity.this, reqUrl, new RequestResultListener() {
			@Override
			public void onResponseSuccess(String resposeStr) {
				praseReportDetailJson(resposeStr);
			}

			// A failed request is ignored: no toast, and the no-data label is left as it is.
			@Override
			public void onResponseFail(String resposeStr) {
			}
		});
	}

	private void praseReportDetailJson(String resposeStr) {
		// A null result means the response could not be turned into JSON, and it is reported as a
		// network error.
		JSONObject jsonObj = DecryptionUtils.transtoObject(resposeStr);
		if (jsonObj == null) {
			HospitalApplication.showToast(getResources()
					.getString(R.string.dialog_no_net_title));
		} else {
			JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
			JSONArray biz = JsonUtils.getBIZOBJ_JSONArray(jsonObj);
			// Only status 0 renders the report; any other code shows the server's error message
			// and leaves the text unchanged.
			if (jsonStauts.getStatus_code() == 0) {
				if (biz == null) {
					nodtaTextView.setVisibility(View.VISIBLE);
				} else {
					try {
						Gson gson = new Gson();
						for (int i = 0; i < biz.length(); i++) {
							// Gson maps each element onto Item by field name, so dhcItemDict and
							// subExaminationItems must match the JSON keys; a missing key leaves
							// its field null.
							Item codeItem = gson.fromJson(biz.getJSONObject(i).toString(), Item.class);
							setReportText(codeItem);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					nodtaTextView.setVisibility(View.GONE);
				}

			} else {
				HospitalApplication.showToast(jsonStauts.getError_msg());
			}
		}
	}
	
	/**
	 * Renders one item and then its children into reportTxt. Text is only appended and never
	 * cleared. Items named as photo or X-ray add no text; their children fill the gallery lists
	 * instead. An item without a dict adds nothing, as in savePhoto and saveXray.
	 */
	private void setReportText(Item codeItem) {
		reportTxt.setTextColor(getResources().getColor(R.color.black));
		if (codeItem.dhcItemDict == null) {
			return;
		}
		if (codeItem.dhcItemDict.getItemName().equals("照片")) {
			// photolist is cleared only when this item has children, so the last photo item with
			// children decides what the gallery shows.
			if (codeItem.subExaminationItems.length > 0) {
				photolist.clear();
				for (int i = 0; i < codeItem.subExaminationItems.length; i++) {
					savePhoto(codeItem.subExaminationItems[i]);
				}
			}
		} else if (codeItem.dhcItemDict.getItemName().equals("X光片")) {
			if (codeItem.subExaminationItems.length > 0) {
				xraylist.clear();
				for (int i = 0; i < codeItem.subExaminationItems.length; i++) {
					saveXray(codeItem.subExaminationItems[i]);
				}
			}
		} else {
			
			if (!TextUtils.isEmpty(codeItem.dhcItemDict.getDefaultValue())) {
				// Type 0 items start a new block after a blank line.
				if (codeItem.dhcItemDict.getItemType() == 0) {
					reportTxt.append("\n");
					reportTxt.append("\n");
				}
				String itemName = codeItem.dhcItemDict.getItemName();
				String inputValue = codeItem.dhcItemDict.getDefaultValue();
				if (itemName.equals("其它")) {
					itemName = "";
				}
				if (inputValue.equals("on")) {
					inputValue = "";
				}
				// The code is concatenated with an empty string, so the value is compared with the
				// code's string form; a value of "12" for item code 12 is dropped.
				if (codeItem.dhcItemDict.getDefaultValue().equals(codeItem.dhcItemDict.getItemCode() + "")) {
					inputValue = "";
				}
				// Example: name "Tooth" with value "on" appends "Tooth\t"; name "其它" with value
				// "gap" appends "gap\t".
				reportTxt.append(itemName + inputValue + "\t");

			} else {
				if (codeItem.dhcItemDict.getItemType() == 0) {
					reportTxt.append("\n");
					reportTxt.append("\n");
				}
				reportTxt.append(codeItem.dhcItemDict.getItemName() + "\t");
			}

			// Type 1 items end their line, so their children start on a new line; children of
			// other types follow on the same line after a tab.
			if (codeItem.dhcItemDict.getItemType() == 1) {
				reportTxt.append("\n");
			}
			// Only text items recurse here; the photo and X-ray branches handle their children
			// themselves.
			for (int i = 0; i < codeItem.subExaminationItems.length; i++) {
				setReportText(codeItem.subExaminationItems[i]);
			}
		}
	}

	private void savePhoto(Item codeItem) {
		if (codeItem.dhcItemDict != null) {
			// The child's item name and default value are passed to PictureItem in that order, one
			// entry per child.
			photolist.add(new PictureItem(codeItem.dhcItemDict.getItemName(), codeItem.dhcItemDict.getDefaultValue()));
		}

	}
	
	private void saveXray(Item codeItem) {
		if (codeItem.dhcItemDict != null) {
			xraylist.add(new PictureItem(codeItem.dhcItemDict.getItemName(), codeItem.dhcItemDict.getDefaultValue()));
		}
	}
	
	@Override
	public void onClick(View view) {
		// The parent's onClick runs first for every click, before the id switch.
		super.onClick(view);
		Intent intent = null;
		switch (view.getId()) {
		case R.id.chuzhen_photo: //照片
			if (photolist != null && photolist.size() > 0) {
				intent = new Intent(this, GalleryActivity.class);
				intent.putParcelableArrayListExtra("datalist", photolist);
				startActivity(intent);
			} else {
				HospitalApplication.showToast(R.string.no_data_hint);
			}
			break;
		case R.id.chuzhen_xray: //X光
			if (xraylist != null && xraylist.size() > 0) {
				intent = new Intent(this, GalleryActivity.class);
				intent.putParcelableArrayListExtra("datalist", xraylist);
				startActivity(intent);
			} else {
				HospitalApplication.showToast(R.string.no_data_hint);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Gson target for one report node: a dictionary entry plus nested child nodes that mirror the
	 * JSON tree.
	 */
	class Item{
		DhcItemDict dhcItemDict;
		Item[] subExaminationItems;
	}

}
