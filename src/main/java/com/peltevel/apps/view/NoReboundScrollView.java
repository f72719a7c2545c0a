package com.peltevel.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that does not bounce. While the user drags down past the top it reports the pulled
 * distance, and on release it says so, so the page can stretch a view instead.
 */
public class NoReboundScrollView extends ScrollView {

	public interface OverScrollTinyListener {
		/**
		 * @param endY the finger's move since the last event
		 * @param oldY minus the distance pulled past the top, 0 when not past it
		 */
		void scrollDistance(int endY, int oldY);

		void scrollLoosen();
	}

	private static final int NONE = -1;

	private OverScrollTinyListener overScrollTinyListener;
	/** The finger's y when the content reached its top during this drag. */
	private int mTopY = NONE;
	private int mLastY;

	public NoReboundScrollView(Context context) {
		super(context);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public NoReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void setOverScrollTinyListener(OverScrollTinyListener overScrollTinyListener) {
		this.overScrollTinyListener = overScrollTinyListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTopY = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (getScrollY() == 0) {
				if (mTopY == NONE) {
					mTopY = y;
				}
				if (overScrollTinyListener != null) {
					overScrollTinyListener.scrollDistance(y - mLastY, Math.min(0, mTopY - y));
				}
			} else {
				mTopY = NONE;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTopY = NONE;
			if (overScrollTinyListener != null) {
				overScrollTinyListener.scrollLoosen();
			}
			break;
		}
		mLastY = y;
		return super.onTouchEvent(ev);
	}
}
