package com.peltevel.apps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼图：从正上方顺时针画出一段扇形，扫过的角度可以动画到某个百分比。
 */
public class ArcView extends View {
	/** Time between two steps of one percent. */
	private static final int STEP_DELAY = 10;

	private int mWidth = 0;
	private int mHeight = 0;
	private float mSweepAngle = 0;
	private Paint mPaint = new Paint();
	private RectF mRect = new RectF();

	public ArcView(Context context) {
		super(context);
		init();
	}

	public ArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.argb(0x99, 0xff, 0xff, 0xff));
	}

	/**
	 * Sets the width the view measures to. 0 keeps the normal measuring.
	 */
	public void setWidth(int width) {
		mWidth = width;
		requestLayout();
	}

	public void setHeight(int height) {
		mHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(mWidth > 0 ? mWidth : getMeasuredWidth(),
				mHeight > 0 ? mHeight : getMeasuredHeight());
	}

	/**
	 * Sweeps the arc from 0 to point percent, one percent per step. Each step sends handler a
	 * message with this what and the current percent as an Integer obj.
	 */
	public void smoothSlideSweepAngel(final Handler handler, final int what, final int point) {
		handler.post(new Runnable() {
			private int percent = 0;

			@Override
			public void run() {
				mSweepAngle = percent * 360f / 100;
				invalidate();
				handler.sendMessage(handler.obtainMessage(what, Integer.valueOf(percent)));
				if (percent < point) {
					percent++;
					handler.postDelayed(this, STEP_DELAY);
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mRect.set(0, 0, getWidth(), getHeight());
		canvas.drawArc(mRect, -90, mSweepAngle, true, mPaint);
	}
}
