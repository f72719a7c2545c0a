/*
 * Hosts the events web page through JumpWebFragment. The constructor passes a target path and type
 * built in a static helper. Opening an item adds extra detail data and a tracking call through a
 * ViewItemJump that is created lazily. The fragment adjusts HomePageActivity when it is the host,
 * and sharing the page also logs a share event.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.os.Bundle;

import com.peltevel.apps.config.Env;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.sns.Share;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackSharePageEntity;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.web.ViewItemJump;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventsFragment extends JumpWebFragment {
	public EventsFragment() {
		super(getParams(), Pages.活动页面);
	}

	/**
	 * Static because it is evaluated as a super() argument, before any instance state exists.
	 */
	private static LinkedHashMap<String, String> getParams() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// In debug builds ts is the current millisecond, so every load gets a new URL. Otherwise
		// millis / 3,600,000 gives whole hours, so 7,200,000 ms gives 2 and the URL stays the same
		// for a whole hour.
		params.put("to" , "/m/taurus_events/index.html?ts=" + ( Env.isDebug() ? System.currentTimeMillis() : System.currentTimeMillis() / (1000 * 60 * 60)));
		params.put("type", "events");
		return params;
	}
	
	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.fragment_name_for_track_events);
	}
	
	@Override
	protected ViewItemJump obtainViewItemJump() {
		// Created once and cached in the inherited field, so later calls reuse the same instance.
		if (viewItemJump == null) {
			viewItemJump = new ViewItemJump(mContext) {
				
				@Override
				protected Map<String, Object> beforeJumpToItemDetail(Item item) {
					Map<String , Object> itemDetailExtra = new HashMap<String, Object>();
					// The same value goes into the extras and into the tracking call, so both
					// report the same entry code.
					int ITEM_DETAIL_PV_FLAG = 7;
					itemDetailExtra.put("参数名_查看商品入口代码", ITEM_DETAIL_PV_FLAG);
					itemDetailExtra.put("不同页面进入单品详情页带的参数", EventsFragment.this.pagePath);
					// A null pagePath is tracked as "", but the extras map above stores it
					// unchanged, possibly null.
					TrackHelper.track(EventsFragment.this.mContext,TaurusTrackEvent._58_点击查看商品,item._id,ITEM_DETAIL_PV_FLAG,EventsFragment.this.pagePath != null ? EventsFragment.this.pagePath : "");
					return itemDetailExtra;
				}
			};
		}
		return viewItemJump;
	}
	
	@Override
	protected void onDo(Bundle savedInstanceState) {
		super.onDo(savedInstanceState);
		// The instanceof check lets the fragment run under other hosts without a
		// ClassCastException.
		if (mContext instanceof HomePageActivity) {
			((HomePageActivity)mContext).setCanSliding(false, false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mContext instanceof HomePageActivity) {
			((HomePageActivity)mContext).setWhichPage(15);
		}
	}
	
	@Override
	protected void shareWebView() {
		super.shareWebView();
		// The share event carries the page path and the city code, with a default when none is
		// set.
		Object[] obj = new Object[2];
		obj[0]=pagePath;
		obj[1]=AppIdDataHelper.getCityCodeOrDefault();
		TrackSharePageEntity tspe = new TrackSharePageEntity(
				TrackSharePageEntity.SharePageTrackEvent.活动分享, obj);
		// Calls super first, then builds the share from the loaded pageInfo's image, text, title
		// and URL.
		Share share = new Share(mContext, pageInfo.shareImageUrl,
				pageInfo.shareTextSinaWeibo, pageInfo.pageTitle,
				pageInfo.shareUrl, tspe);

		share.show();
	}
}
