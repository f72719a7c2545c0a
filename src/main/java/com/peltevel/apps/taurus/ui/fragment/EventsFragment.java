/*
 * Shows the events web page through JumpWebFragment, with a ts query value that changes once an
 * hour. The share listeners are built from pageInfo's share fields together with pageUrl. Sliding
 * on the HomePageActivity host is turned off after the base onDo. Each finished load that is not
 * the index page is tracked by the URL part between a fixed host prefix and ".html".
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.os.Bundle;
import android.webkit.WebView;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.share.EventShareClickListener;
import com.peltevel.apps.taurus.share.WebViewShareClickListener;
import com.peltevel.apps.taurus.ui.HomePageActivity;

import org.apache.commons.lang3.StringUtils;

public class EventsFragment extends JumpWebFragment {

	/**
	 * ts is milliseconds divided by 3,600,000, so 7,200,000 and 10,799,999 both give 2. The URL
	 * stays the same within each hour and changes at the next.
	 */
	public EventsFragment() {
		//过期时间为1小时
		super("/m/taurus_events/index.html?ts=" + System.currentTimeMillis()
                / (1000 * 60 * 60), Pages.活动页面, new String[]{"type", "events"});
	}

	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.fragment_name_for_track_events);
	}

	@Override
	protected WebViewShareClickListener getShareWeixinHaoyouClickListener() {
		// The first argument picks the share channel; the boolean is false here and true for the
		// other channel.
		return new EventShareClickListener("wxsession",
				pageInfo.shareTextWeixinHaoyou, null, false,
				pageInfo.shareTitleWeixinHaoyou, mContext, pageInfo.shareUrl, pageUrl);
	}

	@Override
	protected WebViewShareClickListener getShareWeixinPengyouquanClickListener() {
		return new EventShareClickListener("wxtimeline",
				pageInfo.shareTextWeixinPengyouquan, null, true,
				pageInfo.shareTitleWeixinPengyouquan, mContext, pageInfo.shareUrl, pageUrl);
	}

	@Override
	protected void onDo(Bundle bundle) {
		super.onDo(bundle);
		((HomePageActivity) mContext).setCanSliding(false, false);
	}

	@Override
	protected void onWebPageFinished(WebView view, String url){
        super.onWebPageFinished(view, url);
		// Any URL containing "index.html" anywhere counts as the default page and is not tracked.
		boolean isDefaultPage = StringUtils.contains(url, "index.html");
		if(!isDefaultPage){
			//打开某个专题、活动页面
			String topicName = StringUtils.substringBetween(url, "http://app.fashion-app.example", ".html") + ".html";
			TrackHelper.track(mContext, TaurusTrackEvent._54_打开某个专题活动页面, topicName);
		}
    }
}
