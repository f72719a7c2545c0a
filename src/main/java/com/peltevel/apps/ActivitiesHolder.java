/*
 * Keeps one process-wide, insertion-ordered list of live BaseBindActivity instances so that code
 * can later finish a range of them by index. BaseBindActivity adds itself in onCreate and removes
 * itself in finish and onDestroy, so index 0 is the oldest entry still registered.
 */
package com.peltevel.apps;

import java.util.Vector;

/**
 * Activity的管理器<br>
 * 管理到目前为止被实例化且未被销毁Activity，便于主动销毁部分Activity
 * 
 */
public class ActivitiesHolder {
	/**
	 * 唯一實例
	 */
	private static ActivitiesHolder sInstance;
	/**
	 * 未被销毁的Activity集合
	 */
	private Vector<BaseBindActivity> mActivitys;

	private ActivitiesHolder() {
		// Vector methods lock on the vector itself, which is the same lock that
		// finsihAndRemoveSubList holds for its whole loop.
		mActivitys = new Vector<BaseBindActivity>();
	}

	/**
	 * 唯一实例获取点方法
	 * 
	 * @return
	 */
	public final static ActivitiesHolder getInstance() {
		if (sInstance == null) {
			synchronized (ActivitiesHolder.class) {
				if (sInstance == null) {
					sInstance = new ActivitiesHolder();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 添加Activity到集合
	 * 
	 * @param activity
	 * 
	 * @return
	 */
	public boolean addActivity(BaseBindActivity activity) {
		return mActivitys.add(activity);
	}

	/**
	 * 将指定位置内的Activity执行finish方法，并从集合中移除
	 * 
	 * @param minIndex
	 * @param maxIndex
	 * @return 索引参数范围越界导致未执行下列逻辑，则返回false，否则返回true
	 */
	public boolean finsihAndRemoveSubList(int minIndex, int maxIndex) {
		boolean flag = false;
		// Both bounds are inclusive. With 4 entries, (1, 3) finishes indices 3, 2 and 1 and leaves
		// index 0, while (2, 4) fails this check and returns false without touching anything.
		if (minIndex >= 0 && maxIndex >= 0 && minIndex <= maxIndex && maxIndex < mActivitys.size()) {
			synchronized (mActivitys) {
				// Walking from the top index down keeps the lower indices still to be visited
				// valid while entries are removed.
				int i = maxIndex;
				while (i >= minIndex) {
					BaseBindActivity activityTemp = mActivitys.get(i);
					mActivitys.remove(activityTemp);
					// BaseBindActivity.finish removes the activity from this holder again; since
					// it is already gone, that second removal just returns false.
					activityTemp.finish();
					i--;
				}
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 获取指定位置的Activity，越界时返回null
	 * 
	 * @param position
	 * 
	 * @return
	 */
	public BaseBindActivity getActivityAtPosition(int position) {
		BaseBindActivity activity = null;
		if (size() >= position + 1) {
			activity = mActivitys.get(position);
		}
		return activity;
	}

	/**
	 * 从集合中移除Activity
	 * 
	 * @param activity
	 * 
	 * @return
	 */
	public boolean removeActivity(BaseBindActivity activity) {
		return mActivitys.remove(activity);
	}

	/**
	 * 移除指定位置的Activity
	 * 
	 * @param position
	 * 
	 * @return
	 */
	public BaseBindActivity removeActivityAtPosition(int position) {
		return mActivitys.remove(position);
	}

	/**
	 * 获取当前存活的Activity数量
	 * 
	 * @return
	 */
	public int size() {
		return mActivitys.size();
	}
}
