/*
 * Base for the home activity's back-key handlers. The final echo() returns false when there is no
 * activity, and swallows the press while the sliding view is still scrolling. Only after both
 * checks does it hand the press to the subclass's doEcho().
 */
package com.peltevel.apps.taurus.keyevent;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;

public abstract class KeyBackInHome implements KeyBack {

	protected HomePageActivity mCtx;
	protected BaseFragment fragment;

	public KeyBackInHome(HomePageActivity ctx, BaseFragment bindFragment) {
		mCtx = ctx;
		this.fragment = bindFragment;
	}

	protected abstract boolean doEcho();

	/**
	 * 为<code>true</code>时表示方法内部已处理Back键，无需activity再处理。<br>
	 * 为<code>false</code>时表示不处理，需要activity自行处理
	 */
	@Override
	public final boolean echo() {
		if (mCtx == null) {
			return false;
		} else {
			/** 如果页面正在滑动，此时需等待滑动结束后再进行其他操作 */
			if (!mCtx.isSlidingViewScrollFinished()) {
				// Returning true here consumes the press without acting, so nothing closes or
				// finishes until the scroll has settled.
				return true;
			}
			return doEcho();
		} 
	}
	


}
