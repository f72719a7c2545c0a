/*
 * Opens the topics web page inside a JumpWebFragment. Share listeners are built for two targets,
 * which differ only in the key string, the boolean flag and the title and text fields they take
 * from pageInfo. Sliding is turned off on the host HomePageActivity while the page is shown. Loads
 * of pages other than the index page are logged.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.os.Bundle;
import android.webkit.WebView;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.share.TopicShareClickListener;
import com.peltevel.apps.taurus.share.WebViewShareClickListener;
import com.peltevel.apps.taurus.ui.HomePageActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * 页面：专题
 */
public class TopicsFragment extends JumpWebFragment {
	
	public TopicsFragment() {
		// ts counts whole hours since the epoch, so its value changes only once per hour; for
		// example, at 7,200,000 ms it is 2.
		super("/m/taurus_events/index.html?ts=" + System.currentTimeMillis() / (3600 * 1000), Pages.专题页面, new String[]{"type", "topics"});
	}

	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.fragment_name_for_track_topics);
	}
	
	@Override
	protected WebViewShareClickListener getShareWeixinHaoyouClickListener() {
		return new TopicShareClickListener("wxsession"
				, pageInfo.shareTextWeixinHaoyou
				, null, false
				, pageInfo.shareTitleWeixinHaoyou
				, mContext, pageInfo.shareUrl
				, pageUrl);
	}

	@Override
	protected WebViewShareClickListener getShareWeixinPengyouquanClickListener() {
		return new TopicShareClickListener("wxtimeline"
				, pageInfo.shareTextWeixinPengyouquan
				, null, true
				, pageInfo.shareTitleWeixinPengyouquan
				, mContext, pageInfo.shareUrl
				, pageUrl);
	}

	@Override
	protected void onDo(Bundle savedInstanceState) {
		super.onDo(savedInstanceState);
		((HomePageActivity)mContext).setCanSliding(false, false);
	}

	@Override
	protected void onWebPageFinished(WebView view, String url) {
		super.onWebPageFinished(view, url);
		// Only pages other than the index page are logged. The label is the part of the URL
		// between the host prefix and ".html", with ".html" added back. If either marker is
		// missing, substringBetween returns null and the label becomes "null.html".
		if (!StringUtils.contains(url, "index.html")) {
			TrackHelper.track(mContext, TaurusTrackEvent._54_打开某个专题活动页面, StringUtils.substringBetween(url, "http://app.shop-host.example", ".html") + ".html");
		}
	}
}
