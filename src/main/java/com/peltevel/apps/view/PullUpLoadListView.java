/*
 * Makes a list view that watches its own scrolling and, once the user nears the last adapter row,
 * calls the registered listener once; the caller must pass false to setCanLoadFlag before another
 * load can fire.
 */
package com.peltevel.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullUpLoadListView extends ListView implements AbsListView.OnScrollListener {

	private OnPullUpLoadListener mOnPullUpLoadListener;
	private int mLasttVisibleItem;
	private boolean mCanLoadFlag;// 加载更多有数据 标志

	public PullUpLoadListView(Context context) {
		super(context);
		init();
	}

	public PullUpLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullUpLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mLasttVisibleItem = 0;
		mCanLoadFlag = false;

		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 不计算 listview 的头部和底部
		int headerCount = getHeaderViewsCount();
		int footerCount = getFooterViewsCount();

		// Example: with one header and one footer, first 10, visible 10 and total 22 give last 18
		// and total 20, so 18 + 2 reaches 20 and a load fires.
		int lastVisiblePosition = firstVisibleItem + visibleItemCount
				- (headerCount + footerCount);// 不计算头部和底部
		int totaItemCount = totalItemCount - (headerCount + footerCount);// 不计算头部和底部

		if (mOnPullUpLoadListener != null && !mCanLoadFlag && totaItemCount > 0) {
			if ((lastVisiblePosition + 2) >= totaItemCount) {// 判断滑动到 底部
				// The flag is set before the callback, so later scroll events skip this block
				// until the caller clears it.
				setCanLoadFlag(true);// 标志是否能加载
				mOnPullUpLoadListener.onPullUpLoad();
			}
		}
	}

	public void setCanLoadFlag(boolean canLoadFlag) {
		mCanLoadFlag = canLoadFlag;
	}

	public void setOnPullUpLoadListener(OnPullUpLoadListener l) {
		mOnPullUpLoadListener = l;
	}

	public interface OnPullUpLoadListener {
		public void onPullUpLoad();
	}
}
