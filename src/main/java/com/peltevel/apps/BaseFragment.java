/*
 * Base support Fragment that splits setup into hooks: onCreateView delegates to onInitView, and
 * onActivityCreated runs onInitViewAttribute and then onDo. It records whether its view has been
 * destroyed, and offers an activity-style showDialog built on overridable onCreateDialog methods.
 */
package com.peltevel.apps;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基本的Fragment
 * 
 */
public class BaseFragment extends Fragment {
	/**
	 * {@link #onDestroyView()} 回调决定
	 */
	private boolean mDestroyViewFlag;
	protected Activity mContext;

	/**
	 * 获取Fragment的名称（TAG）<br>
	 * 
	 * @return
	 */
	public String getFragmentName() {
		return getClass().getName();
	}

	public boolean ismDestroyViewFlag() {
		return mDestroyViewFlag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onInitViewAttribute(savedInstanceState);
		onDo(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	protected Dialog onCreateDialog(int id) {
		return null;
	}

	protected Dialog onCreateDialog(int id, Bundle args) {
		return onCreateDialog(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cleared when a view is built and set in onDestroyView, so the flag reports whether the
		// current view is gone.
		mDestroyViewFlag = false;
		return onInitView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mDestroyViewFlag = true;
	}

	protected void onDo(Bundle savedInstanceState) {

	}

	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	protected void onInitViewAttribute(Bundle savedInstanceState) {

	}

	protected void showDialog(int id) {
		showDialog(id, null);
	}

	protected void showDialog(int id, Bundle args) {
		Dialog mDialog = onCreateDialog(id, args);
		// Subclasses must override an onCreateDialog variant to return a dialog for this id,
		// because the result is shown without a null check.
		mDialog.show();
	}
}
