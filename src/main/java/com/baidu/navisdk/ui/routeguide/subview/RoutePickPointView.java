/*
 * Runs the map point-picking screen shown during route guidance. The constructor inflates the
 * title bar layout and a hidden pick-point popup into the given container and wires the back and
 * confirm buttons. onShow registers the map observer, shows the layout and switches the guidance
 * mode, and onHide hides the layout and switches the mode back. A map tap reaching
 * handleSingleClick turns the screen position into a geo point and shows the popup there.
 * confirmPickedPoint later hands that point to PickPointManager as a via point or a new end point,
 * chosen by RGCacheStatus.sPickPointType, and destroyView detaches the layout and unregisters the
 * observer.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.control.PickPointManager;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideController;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideModeController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.ui.routeguide.subview.widget.PickPointPopup;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class RoutePickPointView extends BaseSubView implements View.OnClickListener{
	
	private ViewGroup container;
	private View rootView;
	private Activity activity;
	
	private ImageButton backButton;
	private ImageButton confirmButton;
	
	private RelativeLayout titleLayout;
	private TextView titleText;

	private boolean hasPickedPoint = false;
	private PickPointPopup pickPointPopup;
	
	/**
	 * One instance is created per view and used for both addObserver in onShow and deleteObserver
	 * in destroyView, so the removal matches what was registered.
	 */
	private BNMapObserver mapObserver = new MapObserverImpl(this);
	
	public RoutePickPointView(Activity activity, ViewGroup container, PickPointListener pickPointListener){
		this.activity = activity;
		this.listener = pickPointListener;
		this.container = container;
		
		this.rootView = JarUtils
				.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view,
						null);
		this.container.addView(rootView);
		
		pickPointPopup = new PickPointPopup(activity);
		pickPointPopup.setVisible(false);
		
		pickPointPopup.setMapController(BNMapController.getInstance().getMapController());
		this.container.addView(pickPointPopup.getView());
		//初始化title
		titleLayout = (RelativeLayout) this.container.findViewById(R.id.pickpoint_title_layout);
		titleText = (TextView) this.container.findViewById(R.id.pickpoint_title_tv);
		
		//初始化返回按钮
		backButton = (ImageButton) this.container.findViewById(R.id.btn_pickpoint_back);
		backButton.setOnClickListener(new BackClickListener(this));
		
		confirmButton = (ImageButton) this.container.findViewById(R.id.btn_confirm_pickpoint);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
	}
	
	
	@Override
	protected void onShow() {
		super.onShow();
		
		BNMapController.getInstance().addObserver(mapObserver);
		
		if (null != this.rootView) {
			this.rootView.setVisibility(View.VISIBLE);
		}
		
        RouteGuideModeController.getInstance().setMode(4);
	}

	@Override
	protected void onHide() {
		super.onHide();
		if (null != this.rootView) {
			this.rootView.setVisibility(View.INVISIBLE);
		}
		
        RouteGuideModeController.getInstance().setMode(3);
	}
	
	public void destroyView(){
		// Clearing rootView makes later onShow and onHide calls skip the visibility change. The
		// observer is removed even when the layout was already detached.
		if(container != null && rootView != null){
			container.removeView(rootView);
			rootView = null;
		}
		
		BNMapController.getInstance().deleteObserver(mapObserver);
	}
	
	
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Returns early until every styled view has been found, then picks the day or night text
	 * colour and card backgrounds. The confirm button gets only a background, not an icon.
	 */
	public void applyStyle(boolean dayStyle){
		if(backButton == null || confirmButton == null || titleLayout == null || titleText == null){
			return;
		}
		
		titleText.setTextColor(dayStyle ? 0xff333333 : 0xffb2bdc1);
		
		backButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(dayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
		backButton.setImageDrawable(JarUtils.getResources().getDrawable(dayStyle ? R.drawable.nsdk_drawable_common_ic_map_back :R.drawable.nsdk_drawable_common_ic_map_back_night));
		confirmButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(dayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
		titleLayout.setBackgroundDrawable(JarUtils.getResources().getDrawable(dayStyle ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
	}

	void handleSingleClick(MotionEvent event) {
		
		LogUtil.e("RouteGuide", "handleSingleClick START");
		GeoPoint geoPt = BNMapController.getInstance().getGeoPosByScreenPos(
				(int) event.getX(), (int) event.getY());
		RoutePlanModel routePlanModel = (RoutePlanModel) NaviDataEngine
				.getInstance().getModel("RoutePlanModel");
		routePlanModel.getPointSelectNode().setFrom(
				4);
		String strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
		// Type 1 labels the popup as a via point and type 2 as an end point. Any other type keeps
		// the generic pick-point text.
		if (RGCacheStatus.sPickPointType == 1) {
			strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
		} else if (RGCacheStatus.sPickPointType == 2) {
			strPopupText = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
		}
		if (pickPointPopup != null) {
			pickPointPopup.show(geoPt,
					strPopupText,
					null, 0, true, null);
		}
		hasPickedPoint = true;
	}
	

	final void confirmPickedPoint() {
		LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
		// Confirming needs a visible popup, so after the popup has been hidden, for example by
		// onBackClick, this returns without doing anything.
		if (pickPointPopup == null
				|| pickPointPopup.isShowing() == false) {
			return;
		}
		pickPointPopup.hide();
		// The point is read after hide(), so it is the one stored by the last show. Type 1 adds it
		// as a via point, type 2 sets it as the end point, and other types drop it.
		final GeoPoint geoPt = pickPointPopup.getGeoPoint();
		switch (RGCacheStatus.sPickPointType) {
		case 1:
			PickPointManager.getInstance().addViaPoint(geoPt);
			LogUtil.e("RouteGuide", "PICK_VIA_POINT");
			break;
		case 2:
			PickPointManager.getInstance().setEndPoint(geoPt);
			LogUtil.e("RouteGuide", "PICK_END_POINT ");
			break;
		default:
			break;
		}
	}

	final void confirmIfPicked() {
		if (hasPickedPoint == true) {
			confirmPickedPoint();
		}
	}
	
	public void onBackClick(){
		// The state machine is fed the back-button event label before the controller leaves pick
		// mode and restores normal guidance. The popup is hidden last, so a later
		// confirmPickedPoint finds nothing to send.
		RouteGuideFSM.getInstance().run(
				"[返回]按钮点击");
		RouteGuideController.getInstance().exitPickPointMode();
		RouteGuideController.getInstance().restoreNavigation();
		if (pickPointPopup != null && pickPointPopup.isShowing()) {
			pickPointPopup.hide();
		}
	}

}
