/*
 * Builds one clickable text tab per ViewPager page inside a horizontally scrolling row and draws
 * an underline that slides between tabs as the pager scrolls. setViewPager creates the tabs from
 * the adapter's page titles and installs its own page listener on the pager. The scroll callback
 * stores the page and fraction, which onDraw uses to interpolate the underline.
 */
package com.cn.tc.client.nethospital.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;

/**
 * 可横向滚动的标签栏：标题取自 adapter 的 getPageTitle，点标签翻页，下划线跟随 ViewPager 滑动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabs;
	private final Paint mPaint = new Paint();
	private final int mIndicatorHeight;
	private final int mTabPadding;
	/**
	 * Page at the left of the current scroll position.
	 */
	private int mPosition;
	/**
	 * Fraction of the way toward the next page, from 0 to 1.
	 */
	private float mOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the tab row to the strip's width when the tabs are narrower than
		// it.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and the underline is drawn there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		mIndicatorHeight = (int) (3 * density);
		mTabPadding = (int) (16 * density);
		mPaint.setColor(getResources().getColor(R.color.color_btn_bg));
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(final ViewPager pager) {
		// Clearing first lets setViewPager be called again without duplicating tabs.
		mTabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Weight 1 shares any spare width equally among the tabs when the row is stretched.
			mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		mPosition = pager.getCurrentItem();
		// setOnPageChangeListener replaces the pager's single listener, so any listener set on the
		// pager earlier is dropped.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mPosition = position;
				mOffset = positionOffset;
				View tab = mTabs.getChildAt(position);
				if (tab != null) {
					// 让当前标签大致居中
					smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
				}
				invalidate();
			}
		});
		// Redraws so the underline shows under the current tab straight away.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabs.getChildAt(mPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabs.getChildAt(mPosition + 1);
		// Each edge moves toward the next tab's by the scroll fraction, e.g. 0.25 moves it a
		// quarter of the way.
		if (next != null && mOffset > 0) {
			left += mOffset * (next.getLeft() - left);
			right += mOffset * (next.getRight() - right);
		}
		// A bar mIndicatorHeight tall along the strip's bottom, between the interpolated edges.
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
	}
}
