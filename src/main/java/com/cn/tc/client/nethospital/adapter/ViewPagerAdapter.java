/*
 * Pager adapter over a list of already-built views: instantiateItem adds the page's view to the
 * container and destroyItem removes it again.
 */
package com.cn.tc.client.nethospital.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 每页一个 View。refresh 后所有页重建（POSITION_NONE）。
 */
public class ViewPagerAdapter extends PagerAdapter {
	private final List<View> views = new ArrayList<View>();

	/** 复制一份，调用者之后可以改自己的列表再 refresh */
	public ViewPagerAdapter(List<View> views) {
		refresh(views);
	}

	public void refresh(List<View> listview) {
		if (listview != null) {
			this.views.clear();
			this.views.addAll(listview);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager destroy and re-create all pages after
		// notifyDataSetChanged, so refreshed views replace stale ones.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the view itself, which is what instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, so the same view must not be instantiated again while
		// it is still attached.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 移除这一页自己的 View，refresh 之后 position 可能已对应别的 View
		container.removeView((View) object);
	}
}
