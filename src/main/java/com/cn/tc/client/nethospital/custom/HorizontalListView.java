/*
 * Places every adapter view side by side in one row and scrolls them horizontally by an offset
 * driven by drag gestures. An adapter change only sets a flag and requests layout; onMeasure then
 * rebuilds every child from the adapter and measures it, and onLayout clamps the offset and
 * positions the children left to right. setSelection records a position for the next layout to
 * scroll into view. A tap is mapped to the child under its x coordinate and reported through
 * performItemClick.
 */
package com.cn.tc.client.nethospital.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：条目从左到右排开，可左右拖动，点击回调 OnItemClickListener。
 * 条目不多（已选图片），所以不回收 View，数据变化时整体重建。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set by the observer and by setAdapter, and cleared in onMeasure once the children have been
	 * rebuilt.
	 */
	private boolean mDataChanged;
	/** 横向滚动距离 */
	private int mOffset;
	/** setSelection 要滚到可见的位置，-1 表示没有 */
	private int mSelection = -1;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// brings later items into view; onLayout clamps the result.
				mOffset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only x is tested. Children were added in adapter order, so index i is also
					// the adapter position.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering ensures the old adapter's changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// The offset is reset so new data starts at its first item.
		mOffset = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** 滚动使 position 可见；超出范围（如空列表时的 -1）则忽略 */
	@Override
	public void setSelection(int position) {
		if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
			mSelection = position;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// convertView is always null, so every rebuild creates fresh views for all items.
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// Children without params get wrap-content width and full height.
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout adds the child without requesting another layout while measuring
				// is already in progress.
				addViewInLayout(child, -1, lp, true);
			}
		}
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed width is measured exactly; wrap or match widths are measured unbounded, so
			// each child takes its natural width.
			child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			// The row is as tall as its tallest child; padding is added and the parent's limit
			// applied through resolveSize below.
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The width simply follows what the parent offers.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
			// Example: a 300 px inner width with 100 px children and selection 4 gives total 500,
			// so the offset becomes at least 200 (right edge visible) and at most 400 (left edge
			// visible).
			if (i == mSelection) {
				// 让该条目的右边贴着可见区右边
				mOffset = Math.max(mOffset, total - (r - l - getPaddingLeft() - getPaddingRight()));
				mOffset = Math.min(mOffset, total - getChildAt(i).getMeasuredWidth());
			}
		}
		// A selection is used by one layout pass only.
		mSelection = -1;
		// Clamps the offset to 0 to (total minus inner width), e.g. 0 to 200 for the example
		// above; when the content is narrower than the view, max(0, …) wins and the row stays at
		// the left.
		mOffset = Math.max(0, Math.min(mOffset, total - (r - l - getPaddingLeft() - getPaddingRight())));
		int x = getPaddingLeft() - mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child is positioned, including those outside the visible area.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the detector; onDown returning true keeps the rest of the gesture
		// coming here.
		return mGesture.onTouchEvent(event);
	}
}
