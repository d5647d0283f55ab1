// Stand-in for the Baidu Navi SDK (no registry serves it): base of the route-guide sub views; show/hide call onShow/onHide.
package com.baidu.navisdk.ui.routeguide.subview;

public abstract class BaseSubView {
	public interface PickPointListener {
	}

	protected PickPointListener listener;

	public void show() {
		onShow();
	}

	public void hide() {
		onHide();
	}

	protected void onShow() {
	}

	protected void onHide() {
	}
}
