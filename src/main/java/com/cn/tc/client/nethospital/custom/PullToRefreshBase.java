/*
 * Stacks a header, the content view made by the subclass and a footer vertically, with header and
 * footer starting at zero height. onInterceptTouchEvent claims a vertical drag once it passes the
 * touch slop, the drag direction is enabled and the content is ready at that end. onTouchEvent
 * then sets the header or footer height to half the drag, switches its hint between pull and
 * release, and on release either starts a refresh and calls the listener or collapses it. A
 * refreshing header or footer stays open, and no new pull starts, until the matching complete
 * method is called.
 */
package com.cn.tc.client.nethospital.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;

/**
 * 下拉刷新 / 上拉加载的容器：头部、可刷新的 View、尾部竖直排列。
 * 在顶部下拉（或在底部上拉）超过头（尾）的高度后松手，回调 OnRefreshListener，
 * 直到调用 onPullDownRefreshComplete / onPullUpRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 拖动距离与头尾露出高度之比 */
	private static final float FRICTION = 2.0f;

	protected T mRefreshableView;
	private LoadingLayout mHeader;
	private LoadingLayout mFooter;
	private OnRefreshListener<T> mListener;
	/**
	 * Pull-down refresh starts on and pull-up loading starts off until the setters change them.
	 */
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mHasMoreData = true;
	private final int mTouchSlop;
	/**
	 * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; every drag distance is measured
	 * from it.
	 */
	private float mDownY;
	/** 正在拖动的头或尾，未拖动时为 null */
	private LoadingLayout mPulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context, true);
		mFooter = new LoadingLayout(context, false);
		// Called from the constructor, so a subclass's own fields are not yet initialised while it
		// runs.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 hides the header until onPull sets its height; the content takes all remaining
		// space through weight 1.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Checked on every move before a downward drag is claimed for the header.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * Checked on every move before an upward drag is claimed for the footer.
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
	}

	/** 滚动到底自动加载：调用者都传 false，未实现 */
	public void setScrollLoadEnabled(boolean enabled) {
	}

	/** false 时头尾显示“没有更多数据”，松手不再回调 */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		ILoadingLayout.State state = hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA;
		// A header or footer that is refreshing keeps its state; finish applies mHasMoreData to it
		// when the refresh completes.
		if (mHeader.getState() != ILoadingLayout.State.REFRESHING) {
			mHeader.setState(state);
		}
		if (mFooter.getState() != ILoadingLayout.State.REFRESHING) {
			mFooter.setState(state);
		}
	}

	public void onPullDownRefreshComplete() {
		finish(mHeader);
	}

	public void onPullUpRefreshComplete() {
		finish(mFooter);
	}

	private void finish(LoadingLayout layout) {
		// Completing when not refreshing does nothing, so a repeated call is ignored.
		if (layout.getState() == ILoadingLayout.State.REFRESHING) {
			layout.setState(mHasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
			// Collapses back to zero height.
			layout.onPull(0);
		}
	}

	private boolean isRefreshing() {
		return mHeader.getState() == ILoadingLayout.State.REFRESHING
				|| mFooter.getState() == ILoadingLayout.State.REFRESHING;
	}

	/** 开始加载：露出整个头（尾）并回调 */
	private void startRefreshing(LoadingLayout layout) {
		layout.setState(ILoadingLayout.State.REFRESHING);
		// Opens to the content's declared height so the progress bar and hint are fully visible.
		layout.onPull(layout.getContentSize());
		if (mListener != null) {
			if (layout == mHeader) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Each new gesture starts unclaimed, and returning false lets ACTION_DOWN reach the
			// content.
			mPulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			// No new pull starts while either end is loading; the whole gesture stays with the
			// content.
			if (isRefreshing()) {
				break;
			}
			float dy = ev.getY() - mDownY;
			// A positive dy means the finger moved down from where it was pressed.
			if (dy > mTouchSlop && mPullRefreshEnabled && isReadyForPullDown()) {
				mPulling = mHeader;
			} else if (dy < -mTouchSlop && mPullLoadEnabled && isReadyForPullUp()) {
				mPulling = mFooter;
			}
			break;
		}
		// Once this is true, the rest of the gesture is taken from the content and comes to
		// onTouchEvent.
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches not claimed by a pull are declined.
		if (mPulling == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Example: a 200 px downward drag while pulling the header opens it 100 px; a drag
			// back past the start point is floored at 0.
			float offset = Math.max(0, (mPulling == mHeader ? 1 : -1) * (ev.getY() - mDownY) / FRICTION);
			mPulling.onPull(offset);
			// Without more data the state stays NO_MORE_DATA, so the release below only collapses.
			if (mHasMoreData) {
				// Reaching the full content height switches to release-to-refresh, and shrinking
				// below it switches back to the pull hint.
				mPulling.setState(offset >= mPulling.getContentSize() ? ILoadingLayout.State.RELEASE_TO_REFRESH
						: ILoadingLayout.State.PULL_TO_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is treated like a release, so a cancelled drag at full height also
			// starts loading.
			if (mPulling.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				startRefreshing(mPulling);
			} else {
				if (mHasMoreData) {
					mPulling.setState(ILoadingLayout.State.RESET);
				}
				mPulling.onPull(0);
			}
			// Clears the claim so the next gesture starts fresh.
			mPulling = null;
			break;
		}
		return true;
	}

	/**
	 * 头部和尾部：按拖动距离露出（onPull），文字和进度条随状态变化。
	 */
	static class LoadingLayout extends FrameLayout implements ILoadingLayout {
		/**
		 * Selects the default hint text; the content gravity was chosen from it as well.
		 */
		private final boolean mIsHeader;
		private final View mContent;
		private final TextView mHint;
		private final ProgressBar mProgress;
		/**
		 * NONE only until the constructor sets RESET.
		 */
		private State mState = State.NONE;

		LoadingLayout(Context context, boolean isHeader) {
			super(context);
			mIsHeader = isHeader;
			// Inflated with this view as parent so it gets FrameLayout params, which the next line
			// casts.
			mContent = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_loading_layout, this, false);
			// 头部从下往上露出，尾部从上往下露出
			((FrameLayout.LayoutParams) mContent.getLayoutParams()).gravity = isHeader ? Gravity.BOTTOM : Gravity.TOP;
			addView(mContent);
			mHint = (TextView) mContent.findViewById(R.id.pull_to_refresh_hint);
			mProgress = (ProgressBar) mContent.findViewById(R.id.pull_to_refresh_progress);
			setState(State.RESET);
		}

		@Override
		public void setState(State state) {
			mState = state;
			// The progress bar is shown only while refreshing.
			mProgress.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
			int text;
			switch (state) {
			case RELEASE_TO_REFRESH:
				text = R.string.pull_to_refresh_release;
				break;
			case REFRESHING:
				text = R.string.pull_to_refresh_loading;
				break;
			case NO_MORE_DATA:
				text = R.string.pull_to_refresh_no_more_data;
				break;
			default:
				// RESET, PULL_TO_REFRESH and NONE share the direction-specific pull hint.
				text = mIsHeader ? R.string.pull_to_refresh_header_hint : R.string.pull_to_refresh_footer_hint;
				break;
			}
			mHint.setText(text);
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public int getContentSize() {
			// Returns the height declared in the inflated layout, so that layout must give a fixed
			// size; WRAP_CONTENT or MATCH_PARENT would come back as a negative constant.
			return mContent.getLayoutParams().height;
		}

		@Override
		public void onPull(float pullOffset) {
			// Sets this layout's own height inside the parent LinearLayout, truncating fractional
			// pixels; the content keeps its full height and the part outside is not shown.
			getLayoutParams().height = (int) pullOffset;
			requestLayout();
		}
	}
}
