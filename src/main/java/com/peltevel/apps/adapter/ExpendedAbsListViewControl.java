/*
 * Counts consecutive idle scroll states, allowing loading on the first idle and refusing it on
 * repeated ones. getInstance returns a new object on each call, so every caller keeps its own
 * count.
 */
package com.peltevel.apps.adapter;

import android.widget.AbsListView.OnScrollListener;

/**
 * 
 * 
 * ExpendedAbsGridView和ExpendedAbsListView的加载控制工具
 */
public class ExpendedAbsListViewControl {
	/**
	 * 连续处于IDLE状态的计数，大于1次时不再允许加载
	 */
	private int itemLoadCount = 0;

	private ExpendedAbsListViewControl() {
	}

	/**
	 * 获取工具实例
	 * 
	 * @return
	 */
	public static ExpendedAbsListViewControl getInstance() {
		return new ExpendedAbsListViewControl();
	}

	/**
	 * 是否可以继续加载
	 * 
	 * @param scrollState
	 *            {@link AbsListView#onScrollStateChanged(AbsListView, int)}
	 *            ：scrollState为IDLE则计数器+1，否则清零；计数大于1则禁止加载
	 * @return
	 */
	public boolean canLoad(int scrollState) {
		boolean loadFlag;
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE: {
			itemLoadCount++;
			break;
		}
		default:
			itemLoadCount = 0;
			break;
		}

		// Trace: IDLE gives count 1 and true, a second IDLE gives 2 and false, and any other state
		// resets the count to 0 and gives true.
		if (itemLoadCount > 1) {
			loadFlag = false;
		} else {
			loadFlag = true;
		}
		return loadFlag;
	}

	/**
	 * 清理控制
	 */
	public void clean() {
		itemLoadCount = 0;
	}
}
