/*
 * View pager that ignores leftward drags. Both handlers record downX on each down event. On a move
 * whose x is left of downX, they return false without calling ViewPager. Rightward moves and all
 * other actions go to ViewPager as usual.
 */
package com.peltevel.apps.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPage extends ViewPager {

	private float moveX;
	private float downX;
	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyViewPage(Context context) {
		super(context);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isUsed = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			isUsed = super.onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = ev.getX();
			// For example, after a down at x=200, a move to 150 is dropped, while a move to 250
			// passes to the pager.
			if (moveX >= downX) {
				isUsed = super.onInterceptTouchEvent(ev);
			} else {
				isUsed = false;
			}
			break;
		default:
			isUsed = super.onInterceptTouchEvent(ev);
		}
		return isUsed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isUsed = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			isUsed = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = ev.getX();
			// The same check as in onInterceptTouchEvent, using the downX recorded by whichever
			// handler saw the down event last.
			if (moveX >= downX) {
				isUsed = super.onTouchEvent(ev);
			} else {
				isUsed = false;
			}
			break;
		default:
			isUsed = super.onTouchEvent(ev);
		}
		return isUsed;
	}

}
