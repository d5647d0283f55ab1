/*
 * Relays a confirm-button click to the pick-point view's confirmIfPicked, which decides whether
 * anything happens.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

/** 确认按钮：已选点时确认 */
class ConfirmClickListener implements View.OnClickListener {
	private final RoutePickPointView view;

	/**
	 * Holds only the target view; the listener keeps no state of its own.
	 */
	ConfirmClickListener(RoutePickPointView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.confirmIfPicked();
	}
}
