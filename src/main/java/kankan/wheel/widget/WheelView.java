/*
 * A vertical picker that draws adapter items around a centre row and reports changes of selection.
 * Dragging feeds pixel deltas to doScroll, which turns whole item heights of scrollingOffset into
 * changes of currentItem. On release, a fast swipe starts a Scroller fling and a slow one calls
 * justify. computeScroll replays the scroller's positions through the same doScroll until it stops
 * and then snaps what remains to zero. isScrollingPerformed keeps computeScroll working from the
 * first move until the offset settles.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：中间一行为当前项，可拖动、快速滑动，松手后对齐到最近一项。
 */
public class WheelView extends View {

	private WheelAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	/**
	 * Row height in pixels (36dp); doScroll also uses it as the unit for converting the offset
	 * into items.
	 */
	private int itemHeight;
	/** 当前项偏离中线的像素，正值表示向后一项滚动 */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed;
	private int lastTouchY;
	/**
	 * Scroller y at the previous computeScroll step; it is reset to 0 before each new scroller run
	 * so the first delta is measured from zero.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private TextPaint itemPaint;
	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (36 * density);
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(16 * density);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(density);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setViewAdapter(WheelAdapter adapter) {
		viewAdapter = adapter;
		// currentItem is not changed here; only the partial scroll is cleared.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 超出范围时取最近的一项；当前项改变时通知 OnWheelChangedListener */
	public void setCurrentItem(int index) {
		scrollingOffset = 0;
		selectItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void selectItem(int index) {
		int count = itemCount();
		if (count == 0) {
			return;
		}
		// Clamps the index, so with 10 items -3 becomes 0 and 12 becomes 9. Listeners fire only on
		// a real change and receive the old and new index.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/** 滚动 delta 像素，返回是否已到首尾 */
	private boolean doScroll(int delta) {
		int count = itemCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole rows move the item. With
		// itemHeight 72, currentItem 2 and offset 20 plus delta 150 equals 170, pos becomes 4 and
		// 26 pixels are left over. The clamp stops at the first and last item.
		int pos = Math.max(0, Math.min(currentItem + scrollingOffset / itemHeight, count - 1));
		scrollingOffset -= (pos - currentItem) * itemHeight;
		// Beyond the first or last item the leftover offset is dropped, so the wheel can't be
		// pulled past its ends. Returning true lets computeScroll stop a fling there.
		boolean edge = (pos == 0 && scrollingOffset < 0) || (pos == count - 1 && scrollingOffset > 0);
		if (edge) {
			scrollingOffset = 0;
		}
		selectItem(pos);
		invalidate();
		return edge;
	}

	/** 对齐到最近一项 */
	private void justify() {
		int offset = scrollingOffset;
		int dist = -offset;
		// Under half a row, the wheel returns to the current item; otherwise it moves on to the
		// neighbour. With itemHeight 72 and offset 50, dist is 22, so doScroll reaches 72 and
		// moves to the next item with an offset of 0.
		if (Math.abs(offset) > itemHeight / 2) {
			dist = offset > 0 ? itemHeight - offset : -itemHeight - offset;
		}
		lastScrollY = 0;
		// computeScroll plays this 300 ms scroll back through doScroll.
		scroller.startScroll(0, 0, 0, dist, 300);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running fling or snap where it is.
			scroller.forceFinished(true);
			lastTouchY = y;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			isScrollingPerformed = true;
			// A finger moving up gives a positive delta, which moves toward later items.
			doScroll(lastTouchY - y);
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second. The tracker is recycled on both up and cancel, so
			// the next gesture takes a new one.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (isScrollingPerformed) {
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollY = 0;
					// The velocity is negated to match doScroll's sign. The bounds are wide, so
					// doScroll's edge result ends the fling at the ends, and computeScroll
					// justifies the offset left once the fling stops.
					scroller.fling(0, 0, 0, -velocity, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
					invalidate();
				} else {
					justify();
				}
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!isScrollingPerformed) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			if (doScroll(y - lastScrollY)) {
				scroller.forceFinished(true);
			}
			lastScrollY = y;
		} else if (scrollingOffset != 0) {
			justify();
		} else {
			isScrollingPerformed = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = viewAdapter == null ? 0 : viewAdapter.getMaximumLength();
		// Width allows about one text size per character, with at least four characters, plus
		// padding; height is visibleItems rows.
		int width = (int) (itemPaint.getTextSize() * Math.max(length, 4)) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemCount();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Half of ascent plus descent centres the text vertically on y.
		float textOffset = (itemPaint.descent() + itemPaint.ascent()) / 2;
		// One extra row on each side, so rows that are partly scrolled into view are drawn;
		// indexes outside the adapter are skipped.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			// Rows shift up by scrollingOffset, so a positive offset moves the next item toward
			// the centre.
			float y = centerY + i * itemHeight - scrollingOffset;
			itemPaint.setColor(i == 0 ? 0xFF222222 : 0xFF999999);
			CharSequence shown = TextUtils.ellipsize(viewAdapter.getItem(index), itemPaint, getWidth(),
					TextUtils.TruncateAt.END);
			canvas.drawText(shown.toString(), centerX, y - textOffset, itemPaint);
		}
		// These two lines mark the top and bottom edges of the selected row.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}
}
