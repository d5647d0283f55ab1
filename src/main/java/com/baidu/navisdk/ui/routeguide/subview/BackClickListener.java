/*
 * Relays a back-button click to the pick-point view's onBackClick; it holds only that view.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

/** 返回按钮 */
class BackClickListener implements View.OnClickListener {
	/**
	 * Set once in the constructor; every click is forwarded to this same view.
	 */
	private final RoutePickPointView view;

	BackClickListener(RoutePickPointView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.onBackClick();
	}
}
