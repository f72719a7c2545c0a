/*
 * Shows the brand selection web page through JumpWebFragment. When the page runs, it locks the
 * home screen's sliding, tracks taps on items with their brand and id, and supplies share
 * listeners for the "wxsession" and "wxtimeline" targets built from the loaded pageInfo.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.os.Bundle;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.share.SelectedBrandShareClickListener;
import com.peltevel.apps.taurus.share.WebViewShareClickListener;
import com.peltevel.apps.taurus.ui.HomePageActivity;

/**
 * 精选品牌页面
 */
public class SelectedBrandFragment extends JumpWebFragment {

	public SelectedBrandFragment(){
		// ts is the current time in whole hours since the epoch, so the URL changes once an hour.
		// For example, 7,200,000 ms gives ts=2.
		super("/m/taurus/sugar_shop_index.html" + "?ts=" + (System.currentTimeMillis()/(1000*60*60)), Pages.精选品牌);
	}
	
	public SelectedBrandFragment(String url, Pages page, String[] actions) {
		super(url, page, actions);
	}
	
	@Override
	protected void onDo(Bundle savedInstanceState) {
		// The host must be a HomePageActivity; sliding is turned off after the base setup has run.
		super.onDo(savedInstanceState);
		//锁定首页的sliding效果
		((HomePageActivity) mContext).setCanSliding(false, false);
	}

	@Override
	protected void beforeJumpToItemDetail(Item item) {
		TrackHelper.track(mContext, TaurusTrackEvent._58_点击SugarShop中某个品牌列表中的商品, item.brand, item._id);
	}	

	
	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.fragment_name_for_track_brands);
	}

	@Override
	protected WebViewShareClickListener getShareWeixinHaoyouClickListener(){
		// The two share listeners differ only in the target string, the boolean in fourth place
		// (false here, true for "wxtimeline") and which pageInfo text and title they pass.
		return new SelectedBrandShareClickListener("wxsession",  
				pageInfo.shareTextWeixinHaoyou, null, false, pageInfo.shareTitleWeixinHaoyou,  mContext, 
				pageInfo.shareUrl, pageUrl, pageInfo.pageTitle);
	}

	@Override
	protected WebViewShareClickListener getShareWeixinPengyouquanClickListener(){
		return new SelectedBrandShareClickListener("wxtimeline",  
				pageInfo.shareTextWeixinPengyouquan, null, true, pageInfo.shareTitleWeixinPengyouquan,  mContext, 
				pageInfo.shareUrl, pageUrl, pageInfo.pageTitle);
	}
}
