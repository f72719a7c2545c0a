/*
 * Gives each quiz step fragment a callback, set through a setter, for reaching the parent
 * StyleQuizFragment. Subclasses call it in onInitView, so it must be set before then.
 */
package com.peltevel.apps.taurus.ui.fragment;

import com.peltevel.apps.BaseFragment;

/**
 * 风格测试2-4的基类
 */
public class StyleQuizXBaseFragment extends BaseFragment{
	
	public interface OnStyleQuizXFragmentListener {
		public StyleQuizFragment styleQuizFragmentWraper();
	}
	protected OnStyleQuizXFragmentListener mOnStyleQuizXFragmentListener;
	
	public void setOnStyleQuizFragmentListener(OnStyleQuizXFragmentListener onStyleQuizXFragmentListener) {
		mOnStyleQuizXFragmentListener = onStyleQuizXFragmentListener;
	}
}
