/*
 * Keeps the line indicator's measuring and page tracking but draws a dot per page, making the
 * view's height equal to the dot diameter.
 */
package com.cn.tc.client.nethospital.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 圆点式页码指示：与 LinePageIndicator 相同，只是每页画一个圆点（直径为 lineWidth）。
 */
public class CirclePageIndicator extends LinePageIndicator {

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Replaces the parent's 12 dp line and 4 dp gap with 7 dp dots and 6 dp gaps.
		mLineWidth = 7 * density;
		mGapWidth = 6 * density;
	}

	@Override
	protected float getThickness() {
		return mLineWidth;
	}

	@Override
	protected void drawItem(Canvas canvas, float x, float y, Paint paint) {
		// x is the item's left edge, so the centre is shifted right by the radius.
		canvas.drawCircle(x + mLineWidth / 2f, y, mLineWidth / 2f, paint);
	}
}
