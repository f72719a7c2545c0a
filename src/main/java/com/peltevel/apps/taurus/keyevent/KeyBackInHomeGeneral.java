/*
 * Handles Back while a secondary fragment is shown over the home page. It closes the menu, maps
 * the fragment's concrete type to a tracking page, and logs event 51 when a page was found. It
 * then asks the activity to remove the fragment and show the home centre fragment again. The press
 * is consumed even when the fragment is missing or detached, in which case nothing else happens.
 */
package com.peltevel.apps.taurus.keyevent;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.fragment.AboutSugarFragment;
import com.peltevel.apps.taurus.component.activity.fragment.CollectionsTabHostFragment;
import com.peltevel.apps.taurus.component.activity.fragment.OrdersQueryFragment;
import com.peltevel.apps.taurus.component.activity.fragment.PersonalInfoFragment;
import com.peltevel.apps.taurus.component.activity.fragment.StyleSettingFragment;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

public class KeyBackInHomeGeneral  extends KeyBackInHome {

	public KeyBackInHomeGeneral(HomePageActivity ctx, BaseFragment bindFragment) {
		super(ctx, bindFragment);
	}

	@Override
	protected boolean doEcho() {
		// A null or detached fragment skips all work, yet the method still returns true, so the
		// activity does not handle this press itself.
		if (fragment != null && fragment.isAdded()) {
			mCtx.closeMenuView();
			Pages  page = null;
			if(fragment instanceof   CollectionsTabHostFragment){
				CollectionsTabHostFragment temp = (CollectionsTabHostFragment) fragment;
				// Only tabs 0 and 1 map to a page. Any other index leaves page null, which skips
				// tracking, but the fragment is still removed below.
				switch (temp.getCollectionsViewpager().getCurrentItem()) {
				case 0:
					page = Pages.我的收藏页面穿衣日志;
					break;
				case 1:
					page = Pages.我的收藏页面欲望清单;
					break;
				default:
					break;
				}
			}else if(fragment instanceof   AboutSugarFragment){
				page = Pages.关于天气衣报;
			}else  if(fragment instanceof   OrdersQueryFragment){
				page = Pages.我的订单页面;
			}else  if(fragment instanceof   StyleSettingFragment){
				page = Pages.风格测试着装状态;
			}else  if(fragment instanceof   PersonalInfoFragment){
				page = Pages.个人资料页面;
			}
			if(page!=null){
				TrackHelper.track(TaurusInitializer.getApp(), TaurusTrackEvent._51_点击物理返回按钮,page );
			}
			// Removal happens whether or not a page was tracked, so fragment types missing from
			// the chain above are still closed.
			mCtx.removeOtherToShowHomepageCenterFragment(fragment);
		}
		return true;
	}


}
