/*
 * Handles Back for a web fragment on the home page. It closes the menu and logs event 51 with the
 * page the fragment reports. It then steps back through the WebView history, and removes the
 * fragment only once there is no history left.
 */
package com.peltevel.apps.taurus.keyevent;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.fragment.JumpWebFragment;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

public class KeyBackInHomeWeb  extends KeyBackInHome {

	public KeyBackInHomeWeb(HomePageActivity ctx, JumpWebFragment bindFragment) {
		super(ctx, bindFragment);
	}
	@Override
	protected boolean doEcho() {
		if (fragment != null && fragment.isAdded()) {
			mCtx.closeMenuView();
			// The cast holds because the constructor only accepts a JumpWebFragment.
			JumpWebFragment webFragment =((JumpWebFragment)fragment) ;
			Pages page = webFragment.getPage();
			if(page!=null){
				TrackHelper.track(TaurusInitializer.getApp(), TaurusTrackEvent._51_点击物理返回按钮,page );
			}
			// Tracking runs before this check, so a back step inside the page's history is logged
			// the same way as closing the fragment.
			if (webFragment.getWebView().canGoBack()) {
				webFragment.getWebView().goBack();
			} else {
				mCtx.removeOtherToShowHomepageCenterFragment(webFragment);
			}
		}
		return true;
	}


}
