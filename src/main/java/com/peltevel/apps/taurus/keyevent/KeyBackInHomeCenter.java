/*
 * Handles Back on the home centre screen. A nonzero horizontal scroll of the sliding view means a
 * side panel is open, and that panel is closed. A scroll of zero means the plain home page, which
 * applies a press-twice-to-exit rule. Every path logs event 51 with the page it picked and
 * consumes the press.
 */
package com.peltevel.apps.taurus.keyevent;

import android.widget.Toast;

import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.util.TrackSlidingHelper;

public class KeyBackInHomeCenter  extends KeyBackInHome {
	/**
	 * Static, so the timestamp survives handler instances. Starting at 0 makes the first press
	 * always fall into the toast branch.
	 */
	private static long BACK_PRESSED_LAST_TIME = 0l;//上次按下BACK键的时间


	public KeyBackInHomeCenter(HomePageActivity ctx) {
		super(ctx, null);
	}

	@Override
	protected boolean doEcho() {
		Pages page = null;
		// A negative scroll is logged as the menu page and a positive one as the keyword list.
		// Both just close the panel.
		if(mCtx.getSlidingViewScrollx() < 0){
			page = Pages.菜单页面; 
			mCtx.closeMenuView();
			TrackSlidingHelper.trackSlidingClose(mCtx.getCacheWhichHomepage(), mCtx);
		}else if(mCtx.getSlidingViewScrollx() > 0){
			page = Pages.关键字列表;
			mCtx.closeMenuView();
			TrackSlidingHelper.trackSlidingClose(mCtx.getCacheWhichHomepage(), mCtx);
		} else {
			page = Pages.主页街拍图;
			// Example: a press at t=10000 shows the toast and records 10000. A press at 11500 (gap
			// 1500 ≤ 2000) finishes the activity. A press at 12500 instead (gap 2500) shows the
			// toast again and resets the timestamp.
			if (System.currentTimeMillis() - BACK_PRESSED_LAST_TIME > 2000) {
				Toast.makeText(mCtx, mCtx.getString(R.string.prompt_back), Toast.LENGTH_SHORT).show();
				BACK_PRESSED_LAST_TIME  = System.currentTimeMillis();
			} else {
				mCtx.finish();
				TrackHelper.track(mCtx, TrackEvent._53_连按两次物理返回按钮退出应用);
			}
		}
		if(page!=null){
			TrackHelper.track(TaurusInitializer.getApp(), TaurusTrackEvent._51_点击物理返回按钮,page );
		}
		return true;
	}

}
