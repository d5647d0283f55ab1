/*
 * A Robolectric test that takes RoutePickPointView through one run: show, map taps with different
 * pick types, confirm, back and destroy. Taps go in through BNMapController.tap. The effects are
 * checked through the popup TextView and the mode controller, PickPointManager and RouteGuideFSM
 * singletons. Those singletons keep their state between steps, so each assertion depends on the
 * steps before it running in this order.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.ui.routeguide.control.PickPointManager;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideController;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideModeController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The navigation pick-point view in an activity: shown, a map point picked and confirmed, back. */
@RunWith(RobolectricTestRunner.class)
public class RoutePickPointViewTest {

	@Test
	public void picksViaAndEndPointsThenBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		activity.setContentView(container);
		// The child indexes below rely on the constructor adding the view's root first and the
		// popup second.
		RoutePickPointView view = new RoutePickPointView(activity, container, null);
		View root = container.getChildAt(0);
		TextView popup = (TextView) container.getChildAt(1);
		view.show();
		assertEquals(View.VISIBLE, root.getVisibility());
		// show sets the mode controller to 4; hide later returns it to 3.
		assertEquals(4, RouteGuideModeController.getInstance().getMode());
		assertEquals("点击地图选择位置", ((TextView) container.findViewById(R.id.pickpoint_title_tv)).getText().toString());

		// confirm before any pick does nothing
		container.findViewById(R.id.btn_confirm_pickpoint).performClick();
		assertTrue(PickPointManager.getInstance().getViaPoints().isEmpty());

		// via point: a tap on the map shows the popup, confirm hands the point over
		RGCacheStatus.sPickPointType = 1;
		// The tap coordinates are fractional, yet the expected point is computed from 100 and 200,
		// so the view must truncate to whole pixels before converting.
		BNMapController.getInstance().tap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100.7f, 200.2f, 0));
		assertTrue(popup.isShown());
		assertEquals("设为途经点", popup.getText().toString());
		container.findViewById(R.id.btn_confirm_pickpoint).performClick();
		assertFalse(popup.isShown());
		GeoPoint via = PickPointManager.getInstance().getViaPoints().get(0);
		GeoPoint expected = BNMapController.getInstance().getGeoPosByScreenPos(100, 200);
		assertEquals(expected.getLongitudeE6(), via.getLongitudeE6());
		assertEquals(expected.getLatitudeE6(), via.getLatitudeE6());

		// end point; map taps still arrive while hidden
		view.hide();
		assertEquals(View.INVISIBLE, root.getVisibility());
		assertEquals(3, RouteGuideModeController.getInstance().getMode());
		RGCacheStatus.sPickPointType = 2;
		BNMapController.getInstance().tap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 6, 0));
		assertEquals("设为终点", popup.getText().toString());
		container.findViewById(R.id.btn_confirm_pickpoint).performClick();
		// Only the latitude is compared for the end point.
		assertEquals(BNMapController.getInstance().getGeoPosByScreenPos(5, 6).getLatitudeE6(),
				PickPointManager.getInstance().getEndPoint().getLatitudeE6());

		// another type: the generic text, confirm only closes the popup
		RGCacheStatus.sPickPointType = 0;
		BNMapController.getInstance().tap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 7, 8, 0));
		assertEquals("选择此点", popup.getText().toString());
		container.findViewById(R.id.btn_confirm_pickpoint).performClick();
		assertFalse(popup.isShown());
		// The list still holds only the first via point, because confirming with type 0 added
		// nothing.
		assertEquals(1, PickPointManager.getInstance().getViaPoints().size());

		// back: leaves pick-point mode, back to navigating, the popup closes
		BNMapController.getInstance().tap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9, 9, 0));
		container.findViewById(R.id.btn_pickpoint_back).performClick();
		// The FSM records the back click as its last event, under the button's event name.
		assertEquals("[返回]按钮点击", RouteGuideFSM.getInstance().getLastEvent());
		assertTrue(RouteGuideController.getInstance().isNavigating());
		assertFalse(popup.isShown());

		// destroyed: the view is gone and map taps no longer reach it
		view.destroyView();
		// destroyView leaves one of the two children the view added.
		assertEquals(1, container.getChildCount());
		BNMapController.getInstance().tap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9, 9, 0));
		assertFalse(popup.isShown());
	}
}
