/*
 * Draws a centred row of short horizontal segments, one per page of the attached ViewPager, using
 * the selected paint for the current page. setViewPager must be given a pager that has an adapter
 * before this view is measured, because getCount reads from it. The current page is tracked
 * through onPageSelected. All three page events are passed on to the optional listener, so the
 * caller registers this view on the pager and its own listener here.
 */
package com.cn.tc.client.nethospital.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.cn.tc.client.nethospital.R;

/**
 * ViewPager 的页码指示：每页一条短线，当前页高亮。调用者把它设为 ViewPager 的 OnPageChangeListener，
 * 它再把页面事件转给 setOnPageChangeListener 设置的监听。
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	protected final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Length of one segment in pixels; the dot subclass uses it as the diameter.
	 */
	protected float mLineWidth;
	/**
	 * Space between neighbouring items; there is none after the last one.
	 */
	protected float mGapWidth;
	/**
	 * Index of the highlighted page, taken from the pager and updated by onPageSelected.
	 */
	protected int mCurrentPage;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mLineWidth = 12 * density;
		mGapWidth = 4 * density;
		// The stroke width sets the line thickness and, through getThickness, the view's height.
		setStrokeWidth(2 * density);
		mPaintUnselected.setColor(0xFFBBBBBB);
		mPaintSelected.setColor(getResources().getColor(R.color.color_btn_bg));
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
		requestLayout();
		invalidate();
	}

	public void setGapWidth(float gapWidth) {
		mGapWidth = gapWidth;
		requestLayout();
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mPaintSelected.setStrokeWidth(strokeWidth);
		mPaintUnselected.setStrokeWidth(strokeWidth);
		requestLayout();
		invalidate();
	}

	public void setUnselectedColor(int color) {
		mPaintUnselected.setColor(color);
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/** 页数变化后调用 */
	public void notifyDataSetChanged() {
		// Reads mViewPager, so calling this before setViewPager throws NullPointerException.
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	protected int getCount() {
		// Needs the pager to have an adapter at measure and draw time.
		return mViewPager.getAdapter().getCount();
	}

	/** 指示条的高度 */
	protected float getThickness() {
		return mPaintSelected.getStrokeWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Items plus the gaps between them, e.g. 3 pages at density 1.0 give 3 × 16 − 4 = 44 px;
		// with zero pages the result is minus one gap.
		float width = count * (mLineWidth + mGapWidth) - mGapWidth;
		// Rounding up keeps a fractional width or thickness from losing its last pixel.
		setMeasuredDimension(resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) Math.ceil(getThickness()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		float step = mLineWidth + mGapWidth;
		// The left start that centres the row, e.g. a 100 px view and a 44 px row start at 28.
		float left = (getWidth() - (count * step - mGapWidth)) / 2f;
		// Items are drawn on the vertical middle, and a line's stroke spreads evenly above and
		// below it.
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float x = left + i * step;
			drawItem(canvas, x, y, i == mCurrentPage ? mPaintSelected : mPaintUnselected);
		}
	}

	/**
	 * Hook for subclasses; x is the item's left end and y its vertical centre.
	 */
	protected void drawItem(Canvas canvas, float x, float y, Paint paint) {
		canvas.drawLine(x, y, x + mLineWidth, y, paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Events are forwarded only when a listener has been set.
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a settled page selection moves the highlight; scrolling between pages does not.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
