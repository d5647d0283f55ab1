/*
 * Shows a stored orthodontic treatment plan as a scrolling list of labelled rows, and plays the
 * plan's animation in a WebView on request. onCreate finds the views and sets up the WebView, then
 * reads the cached plan JSON from SharedPref. praseJson walks a fixed order of sections and
 * appends a bold header, detail rows and a grey divider for each one to the vertical layout. Three
 * helpers turn the differently shaped arrays into rows. The GIF address saved during parsing is
 * used later by onClick.
 */
package com.cn.tc.client.nethospital.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.JSONStatus;
import com.cn.tc.client.nethospital.http.JsonUtils;
import com.cn.tc.client.nethospital.utils.DecryptionUtils;
import com.cn.tc.client.nethospital.utils.SharedPref;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhengjiActivity extends TitleBarActivity{
	/**
	 * Receives every row and divider in the order praseJson adds them; initView forces it to
	 * vertical orientation.
	 */
	private LinearLayout layout;
	private ImageView paly_img;
	private WebView gifWebView;
	/**
	 * Filled from the plan's "GIF" field during parsing and read by onClick when the play button
	 * is pressed.
	 */
	private String gifUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhengji_activity);
		// initView has to run first, because parsing appends straight into layout and would hit a
		// null field otherwise.
		initView();
		initData();
	}
	
	private void initView() {
		layout = (LinearLayout) findViewById(R.id.zhengji_plan);
		layout.setOrientation(LinearLayout.VERTICAL);
		paly_img = (ImageView) findViewById(R.id.play);
		// The activity itself is the listener, and clicks are routed to onClick below.
		paly_img.setOnClickListener(this);
		
		initWebView();
	}

	private void initWebView(){
		gifWebView = (WebView) findViewById(R.id.webViewGif);
		
		// 如果android的 SDK version >= 11 就是Android 3.0以上会有此方法
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 只对Android 3.0以上生效
			gifWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		gifWebView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings setting = gifWebView.getSettings();
		// From KitKat on, the page is laid out at its wide viewport and zoomed out to fit. Older
		// versions use a single column with zoom turned off.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			setting.setUseWideViewPort(true);
			setting.setLoadWithOverviewMode(true);
		}else{
			setting.setSupportZoom(false);
			setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}
	}
	private void initData() {
 		// An empty default means no plan is cached; in that case nothing is parsed and the list
 		// stays empty.
 		String responseObj = SharedPref.getInstance(this).getSharePrefString("treatment_plan_json", "");
 		if(!TextUtils.isEmpty(responseObj)){
			praseJson(responseObj);
		}	
	}
	
	private void praseJson(String responseObj) {
	// A null result means the cached text could not be turned into JSON, so only a toast is shown.
	JSONObject jsonObj = DecryptionUtils.transtoObject(responseObj);
	if (jsonObj == null) {
		HospitalApplication.showToast(getResources().getString(
				R.string.dialog_no_net_title));
		return;
	}
	
	JSONStatus jsonStauts = JsonUtils.getStatus(jsonObj);
	JSONObject biz = JsonUtils.getBIZOBJ_JSONObject(jsonObj);
	// Status code 0 is the success case. Any other code shows the server's error message instead.
	// A success with no business object adds nothing.
	if (jsonStauts.getStatus_code() == 0) {
		if(biz !=null){
			// Plain string fields become one bold row each, with the value trimmed. A missing key
			// gives an empty value rather than an error.
			layout.addView(createBoldView("临床情况", biz.optString("临床情况").trim()));
			addLineBelowDescr();
			layout.addView(createBoldView("患者主诉", biz.optString("患者主诉").trim()));
			addLineBelowDescr();
			layout.addView(createBoldView("治疗的牙弓", biz.optString("治疗的牙弓").trim()));
			addLineBelowDescr();
			layout.addView(createBoldView("间隙", biz.optString("间隙").trim()));
			addLineBelowDescr();
			JSONArray crowd = biz.optJSONArray("拥挤");
			// The bold header is added even when the array is missing, so the section still
			// appears with no detail rows.
			layout.addView(createBoldView("拥挤", ""));
			if(crowd !=null){
				parseCrowdJson(crowd);
			}
			addLineBelowDescr();
			JSONArray baya = biz.optJSONArray("拔牙");
			layout.addView(createBoldView("拔牙", ""));
			if(baya !=null){
				parseJsonArray(baya);
			}
			addLineBelowDescr();
			JSONArray yiwei = biz.optJSONArray("牙齿移动限制");
			layout.addView(createBoldView("牙齿移动限制", ""));
			if(yiwei !=null){
				parseJsonArray(yiwei);
			}
			addLineBelowDescr();
			JSONArray relation = biz.optJSONArray("矢状向关系");
			layout.addView(createBoldView("矢状向关系", ""));
			if(relation !=null){
				parseRelationJson(relation);
			}
			addLineBelowDescr();
			// Free-text fields use the vertical item layout, which puts the value under its label.
			layout.addView(createVerticalView("覆盖", biz.optString("覆盖").trim()));
			addLineBelowDescr();
			JSONArray fuyahe = biz.optJSONArray("覆牙合");
			layout.addView(createBoldView("覆牙合", ""));
			if(fuyahe !=null){
				parseRelationJson(fuyahe);
			}
			addLineBelowDescr();
			JSONArray fujian = biz.optJSONArray("附件");
			layout.addView(createBoldView("附件", ""));
			if(fujian !=null){
				parseJsonArray(fujian);
			}
			addLineBelowDescr();
			JSONArray yaohe = biz.optJSONArray("咬合导板");
			layout.addView(createBoldView("咬合导板", ""));
			if(yaohe !=null){
				parseRelationJson(yaohe);
			}
			addLineBelowDescr();
			JSONArray zhongxian = biz.optJSONArray("中线");
			layout.addView(createBoldView("中线", ""));
			if(zhongxian !=null){
				parseRelationJson(zhongxian);
			}
			addLineBelowDescr();
			JSONArray jiaozhi = biz.optJSONArray("联合矫治");
			layout.addView(createBoldView("联合矫治", ""));
			if(jiaozhi !=null){
				parseRelationJson(jiaozhi);
			}
			addLineBelowDescr();
			JSONArray baochiqi = biz.optJSONArray("保持器");
			layout.addView(createBoldView("保持器", ""));
			if(baochiqi !=null){
				parseJsonArray(baochiqi);
			}
			addLineBelowDescr();
			layout.addView(createVerticalView("特殊说明", biz.optString("特殊说明").trim()));
			addLineBelowDescr();
			// Kept for onClick; an absent key leaves an empty string here.
			gifUrl =  biz.optString("GIF").trim();
		}
	} else {	
		HospitalApplication.showToast(jsonStauts.getError_msg());
	}
}

	
	/**
	 * Expects element 0 to hold the upper-jaw array and element 1 the lower-jaw array, each under
	 * its own key. Each row value joins the first key of every item with that key's value, one
	 * item per line. If element 0 fails, the catch adds nothing. If element 1 fails, the upper row
	 * has already been added and stays.
	 */
	private void parseCrowdJson(JSONArray crowd){
		try {
			JSONArray upper_jaw = crowd.getJSONObject(0).getJSONArray("解除上颌");
			String firstContent="";
			for(int i=0;i<upper_jaw.length();i++){
				JSONObject obj=upper_jaw.getJSONObject(i);
				Iterator<String> it =obj.keys();
				if (it.hasNext()) {
					String keyStr = it.next();
					firstContent+=keyStr+obj.optString(keyStr)+"\n";
				}
			}
			layout.addView(createHorizontalView("解除上颌", firstContent));
			
			JSONArray lower_jaw = crowd.getJSONObject(1).getJSONArray("解除下颌");
			firstContent="";
			for(int i=0;i<lower_jaw.length();i++){
				JSONObject obj=lower_jaw.getJSONObject(i);
				Iterator<String> it = obj.keys();
				if (it.hasNext()) {
					String keyStr = it.next();
					firstContent+=keyStr+obj.optString(keyStr)+"\n";
				}
			}
			layout.addView(createHorizontalView("解除下颌", firstContent));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each item's first key becomes a row label, and its array of single-key objects becomes the
	 * row text. For example, [{"A":[{"x:":"1  2"},{"y":""}]}] gives the row A with the text "x:1
	 * 2\ny\n". A JSONException stops the loop, but rows already added stay on screen.
	 */
	private void parseRelationJson(JSONArray relation){
		try {
			for(int i=0;i<relation.length();i++){
				JSONObject obj = relation.getJSONObject(i);
				Iterator<String> it =obj.keys();
				if (it.hasNext()) {
					String keyStr = it.next();
					JSONArray jsonArray = obj.getJSONArray(keyStr);
					if(jsonArray != null){
						String firstContent = "";
						for(int n=0;n<jsonArray.length();n++){
							JSONObject obj2=jsonArray.getJSONObject(n);
							Iterator<String> it2 =obj2.keys();
							if (it2.hasNext()) {
								String keyStr2 = it2.next();
								// Replaces each run of spaces or apostrophes with a single space.
								// Any colon in the key is dropped so that only one colon sits
								// between key and value.
								String keyValue = obj2.optString(keyStr2).replaceAll("[' ']+", " ");
								if (keyValue == null || keyValue.equals("")) {
									firstContent+=keyStr2+"\n";
								}else{
									firstContent+=keyStr2.replace(":","")+ ":" + keyValue+"\n";
								}
							}
						}
						layout.addView(createHorizontalView(keyStr, firstContent));
					}else{
						return;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one row per item, using only the first key of each item. All spaces are removed from
	 * the value, so {"k":"a b"} becomes the row k / ab.
	 */
	private void parseJsonArray(JSONArray array) {
		 try {
			for(int i=0;i<array.length();i++){
				JSONObject obj=array.getJSONObject(i);
				Iterator<String> it =obj.keys();
				if (it.hasNext()) {
					String keyStr = it.next();
					String keyValue = obj.optString(keyStr).replace(" ", "");
					layout.addView(createHorizontalView(keyStr, keyValue));
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	private View createHorizontalView(String leftContent, String rightContent) {
		View view = LayoutInflater.from(ZhengjiActivity.this).inflate(R.layout.zhengjihorizontalview_item,
				null);
		TextView txtContent1 = (TextView) view.findViewById(R.id.horizontal_itemview1);
		TextView txtContent2 = (TextView) view.findViewById(R.id.horizontal_itemview2);
		txtContent1.setText(leftContent);
		txtContent2.setText(rightContent);
		return view;
	}
	
	/**
	 * Uses the same item layout as createHorizontalView but draws the left label in fake bold,
	 * which marks the section headers.
	 */
	private View createBoldView(String leftContent, String rightContent) {
		View view = LayoutInflater.from(ZhengjiActivity.this).inflate(R.layout.zhengjihorizontalview_item,
				null);
		TextView txtContent1 = (TextView) view.findViewById(R.id.horizontal_itemview1);
		TextView txtContent2 = (TextView) view.findViewById(R.id.horizontal_itemview2);
		txtContent1.getPaint().setFakeBoldText(true);
		txtContent1.setText(leftContent);
		txtContent2.setText(rightContent);
		return view;
	}
	
	private View createVerticalView(String content1, String content2) {
		View view = LayoutInflater.from(ZhengjiActivity.this).inflate(R.layout.zhengjiverticalview_item,
				null);
		TextView txtContent1 = (TextView) view.findViewById(R.id.vertical_itemview1);
		TextView txtContent2 = (TextView) view.findViewById(R.id.vertical_itemview2);
		txtContent1.setText(content1);
		txtContent2.setText(content2);
		return view;
	}
	
	/**
	 * A 1-pixel-high grey rule spanning the width. The margins are in raw pixels: 20 on the left
	 * and right and 10 above.
	 */
	private void addLineBelowDescr() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.height = 1;
		lp.setMargins(20, 10, 20, 0);
		View imgDiv = new View(this);
		imgDiv.setBackgroundColor(getResources().getColor(R.color.color_line_grey));
		imgDiv.setLayoutParams(lp);
		layout.addView(imgDiv);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.play:
			// Swaps the play overlay for the GIF area and loads a small HTML page whose image
			// source is gifUrl. The same address is used as the base URL.
			findViewById(R.id.layout_play).setVisibility(View.INVISIBLE);
			findViewById(R.id.layout_gif).setVisibility(View.VISIBLE);
			String data = "<HTML><Div align=\"center\"  margin=\"0px\"><IMG src=\""
					+ gifUrl + "\"\" margin=\"0px\"/></Div>";
			gifWebView.loadDataWithBaseURL(gifUrl, data, "text/html",
					"utf-8", null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onClickTitleLeft() {
		// The left title button simply closes this screen.
		finish();
	}

	@Override
	protected void onClickTitleRight() {
		
	}

	@Override
	protected void onClickTitleTextRight() {
		
	}

	@Override
	protected String getTitleText() {
		// The other title-bar hooks are left empty, so this title is the only title-bar
		// customisation.
		return getString(R.string.zhengji);
	}

	@Override
	protected void initTitleBtn(ImageView btnLeft, ImageView btnRight,
			TextView btnTextRight) {
		
	}
}
