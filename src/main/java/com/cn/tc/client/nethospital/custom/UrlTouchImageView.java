/*
 * Shows one image full-screen and lets the user zoom and pan it. A horizontal progress bar is
 * layered above it for network loads. setUrl gives both the image view and the bar to
 * UniversalImageLoader. The inner TouchImageView keeps one Matrix and a running mScale relative to
 * the fit-center layout. Pinch and drag gestures change the matrix, and applyMatrix then pulls the
 * image back so no gap shows. A new drawable, a size change or a double tap resets the matrix to
 * fit-center.
 */
package com.cn.tc.client.nethospital.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cn.tc.client.nethospital.utils.UniversalImageLoader;

/**
 * 大图查看：显示网址或本地路径的图片（网络图片加载时显示进度），双指缩放、单指拖动、双击复原。
 */
public class UrlTouchImageView extends FrameLayout {

	/**
	 * Upper zoom limit relative to fit-center. The lower limit is 1, so the image never shrinks
	 * below fit-center.
	 */
	private static final float MAX_SCALE = 4f;

	private final TouchImageView mImageView;
	private final ProgressBar mProgressBar;

	public UrlTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new TouchImageView(context);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The bar stays GONE here. Making it visible and updating it is left to the image loader
		// it is handed to.
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setVisibility(View.GONE);
		// 40dp side margins converted to pixels for the current screen density.
		int margin = (int) (40 * getResources().getDisplayMetrics().density);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		lp.setMargins(margin, 0, margin, 0);
		addView(mProgressBar, lp);
	}

	public void setUrl(String url) {
		UniversalImageLoader.getInstance().displayImage(url, mImageView, mProgressBar);
	}

	/** 以 fit-center 为基准缩放（1 到 MAX_SCALE 倍）和平移的 ImageView */
	private static class TouchImageView extends ImageView {
		private final Matrix mMatrix = new Matrix();
		/**
		 * Product of all applied pinch factors since the last fitCenter. It is kept in [1,
		 * MAX_SCALE] by onScale.
		 */
		private float mScale = 1f;
		private final ScaleGestureDetector mScaleDetector;
		private final GestureDetector mGestureDetector;

		TouchImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// The factor is clamped so that mScale * factor stays within [1, MAX_SCALE].
					// At mScale 3 a pinch factor of 1.5 is cut to 4/3, which gives exactly 4.
					float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
					mScale *= factor;
					mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					applyMatrix();
					return true;
				}
			});
			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					// Scroll distances are the finger's movement reversed, so they are negated to
					// move the image with the finger.
					mMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					fitCenter();
					return true;
				}
			});
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			super.setImageDrawable(drawable);
			fitCenter();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			fitCenter();
		}

		private void fitCenter() {
			Drawable d = getDrawable();
			// Before the first layout the width is 0, and some drawables report no intrinsic size.
			// onSizeChanged calls this again once a real size exists.
			if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
				return;
			}
			mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			// The fit-center matrix is the new zoom baseline, so the scale count restarts at 1.
			mScale = 1f;
			setImageMatrix(mMatrix);
		}

		/** 图片比控件小的方向居中，比控件大的方向不留空白 */
		private void applyMatrix() {
			Drawable d = getDrawable();
			if (d != null) {
				// The drawable's bounds are mapped through the current matrix to find where the
				// image now lies on screen. The correction offsets are then added to the same
				// matrix.
				RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				mMatrix.mapRect(r);
				mMatrix.postTranslate(clamp(r.left, r.right, getWidth()), clamp(r.top, r.bottom, getHeight()));
			}
			setImageMatrix(mMatrix);
		}

		private static float clamp(float start, float end, int size) {
			// If the image fits along this axis it is centred. With start 10, end 110 and size
			// 200, the offset is (200 − 110 − 10)/2 = 40, which moves it to 50–150.
			if (end - start <= size) {
				return (size - end - start) / 2f;
			}
			// If the image is larger and its leading edge has moved inward, it is moved back to 0.
			// If its trailing edge has moved inward, it is moved out to the view edge.
			if (start > 0) {
				return -start;
			}
			return end < size ? size - end : 0;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			mScaleDetector.onTouchEvent(event);
			mGestureDetector.onTouchEvent(event);
			// Always consuming the event keeps the whole gesture stream coming, which both
			// detectors need.
			return true;
		}
	}
}
