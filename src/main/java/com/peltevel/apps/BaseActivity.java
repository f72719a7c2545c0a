/*
 * Base FragmentActivity that reports resume and pause to the MobclickAgent and TCAgent analytics
 * agents, and splits onCreate into an onInit hook followed by an onInitView hook. It tracks
 * whether fragment transactions are currently allowed, between onResumeFragments and
 * onSaveInstanceState. It also shows queued dialogs one at a time: each dialog shown from the
 * queue gets a dismiss listener that pulls and shows the next one.
 */
package com.peltevel.apps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.peltevel.apps.util.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Activity基类<br>
 * 目前主要是初始化数据及集成友盟、Tendcloud统计<br>
 * 注：请以这个类为基础Activity基类<br>
 * 
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Set to this activity in onCreate before the init hooks run.
	 */
	protected Context mContext;
	/**
	 * Fragment事件处理的异步执行者
	 */
	protected Executor fragmentExecutor = Executors.newSingleThreadExecutor();
	/**
	 * 按顺序显示对话框的队列
	 */
	private Queue<Dialog> mOrderDialogQueue = new LinkedList<Dialog>();
	/**
	 * 临时存储正在显示的Dialog
	 */
	private Dialog mTemOrderDialog = null;

	/***
	 * 按顺序显示Dialog的OnDismissListener
	 */
	private final DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Dismissing the current queued dialog is what advances the queue to the next one.
			showDialogInOrder();
		}
	};

	/**
	 * baseActivity的生命周期是否是已经执行过onResumeFragments
	 */
	private volatile boolean mIsFragmentsResume = false;

	/**
	 * 取出队首元素并显示
	 */
	private final void showDialogInOrder() {
		// An empty queue leaves mTemOrderDialog null, so the next addAndShowDialogInOrder call
		// shows its dialog at once.
		mTemOrderDialog = mOrderDialogQueue.poll();
		if (mTemOrderDialog != null && !mTemOrderDialog.isShowing()) {
			mTemOrderDialog.setOnDismissListener(mOnDismissListener);
			mTemOrderDialog.show();
		}
	}

	/**
	 * 添加对话框并尝试以次序方式显示
	 * 
	 * @param dialog
	 */
	public final void addAndShowDialogInOrder(Dialog dialog) {
		mOrderDialogQueue.add(dialog);
		// Example: adding A and then B shows A and leaves B queued, and dismissing A then shows B.
		if (mTemOrderDialog != null && mTemOrderDialog.isShowing()) {
			// 不理会
		} else {
			showDialogInOrder();
		}
	}

	/**
	 * 当前的BaseActivity是否处于onResumeFragments之后的状态，onSaveInstanceState之后则为false
	 * 
	 * @return
	 */
	public boolean isFragmentsResume() {
		return mIsFragmentsResume;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment != null) {
			Logger.d("onAttachFragment", fragment.getClass().getSimpleName() + "附加到" + getClass().getSimpleName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// Subclasses get mContext set and the saved state passed to data setup before view setup.
		onInit(savedInstanceState);
		onInitView(savedInstanceState);
	}

	/**
	 * 初始化数据
	 * 
	 * @param savedInstanceState
	 */
	protected void onInit(Bundle savedInstanceState) {

	}

	/**
	 * 初始化布局
	 */
	protected void onInitView(Bundle savedInstanceState) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Set here and cleared in onSaveInstanceState. The field is volatile so that threads such
		// as fragmentExecutor read the latest value.
		mIsFragmentsResume = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mIsFragmentsResume = false;
	}
}
