/*
 * Wraps a plain ListView in the pull-to-refresh base and tells the base when the list sits at its
 * top or bottom edge. The base uses these two checks to decide whether a drag should start a
 * pull-down refresh or a pull-up load instead of scrolling the list.
 */
package com.cn.tc.client.nethospital.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 包着 ListView 的下拉刷新 / 上拉加载控件。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The attrs argument is not passed on, so XML attributes apply to the outer control and
		// not to this inner list.
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		// A list with no adapter or no rows has nothing to scroll, so both pull directions are
		// always allowed.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Position 0 being visible is not enough, because the first row may be partly scrolled
		// off. Its top must also reach the top padding, meaning the list is fully at the top.
		View first = mRefreshableView.getChildAt(0);
		return mRefreshableView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// The last child on screen must be the adapter's last row, and its bottom must lie inside
		// the bottom padding. With 20 rows, pull-up is allowed only when getLastVisiblePosition()
		// is 19 and that row is fully shown.
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		return mRefreshableView.getLastVisiblePosition() == adapter.getCount() - 1 && last != null
				&& last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
