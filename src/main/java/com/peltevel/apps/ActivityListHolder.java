/*
 * Keeps one process-wide, ordered list of Activity instances that callers add and remove by
 * reference or by index. It can also finish a contiguous range of them in one call. getInstance
 * creates the single instance lazily with double-checked locking.
 */
package com.peltevel.apps;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Vector;

public class ActivityListHolder {

	private Vector<Activity> mActivityVector;

	private ActivityListHolder() {
		mActivityVector = new Vector<Activity>();
	}

	private static ActivityListHolder sInstance = null;

	public static final ActivityListHolder getInstance() {
		if (sInstance == null) {
			synchronized (ActivityListHolder.class) {
				if (sInstance == null) {
					sInstance = new ActivityListHolder();
				}
			}
		}
		return sInstance;
	}

	public boolean addActivity(Activity activity) {
		return this.mActivityVector.add(activity);
	}

	/**
	 * 指定一个Activity的列表，开始退出指定范围所有的activity
	 */
	public boolean finsihAndRemoveSubList(final int start, final int end) {
		// Negative or reversed bounds return false without finishing anything.
		boolean result = false;
		if (start >= 0 && end >= 0 && start <= end) {
			// Holding the list's lock makes the finish loop and the removal one step against other
			// Vector calls.
			synchronized (mActivityVector) {
				// Walks from end down to start, so start 1 and end 3 finish indices 3, 2, 1. An
				// end at or beyond size() makes get throw IndexOutOfBoundsException.
				for (int i = end; i >= start; i--) {
					Activity activity = mActivityVector.get(i);
					activity.finish();
				}
				// copy the range first so removal does not invalidate the view being checked
				result = mActivityVector.removeAll(new ArrayList<Activity>(mActivityVector.subList(start, end + 1)));
			}
		}
		return result;
	}

	/**
	 * 获取指定位置的Activity
	 */
	public Activity getActivityAtPosition(final int position) {
		return mActivityVector.get(position);
	}

	public boolean removeActivity(Activity activity) {
		return this.mActivityVector.remove(activity);
	}
	
	public Activity removeActivityAtPosition(final int position) {
		return mActivityVector.remove(position);
	}

	public int size() {
		return this.mActivityVector.size();
	}
}
