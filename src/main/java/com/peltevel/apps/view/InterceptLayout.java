package com.peltevel.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that lets its listener see, and take, every touch before the children do.
 */
public class InterceptLayout extends RelativeLayout {

	public interface OnInterceptListener {
		/**
		 * @return true to take the touch from the children
		 */
		boolean onIntercept(MotionEvent ev);
	}

	private OnInterceptListener onInterceptListener;

	public InterceptLayout(Context context) {
		super(context);
	}

	public InterceptLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnInterceptListener(OnInterceptListener onInterceptListener) {
		this.onInterceptListener = onInterceptListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (onInterceptListener != null) {
			return onInterceptListener.onIntercept(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
