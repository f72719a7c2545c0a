/*
 * Shows the app recommendation web page by handing JumpWebFragment a single "to" path and this
 * page's tag. Each download started from that page is also sent as a tracking event carrying its
 * URL.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import com.peltevel.apps.config.Env;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.WebViewUtil;

import java.util.LinkedHashMap;

/**
 * 应用推荐
 */
public class AppRecommendFragment extends JumpWebFragment {
	
	public AppRecommendFragment() {
		super(getParams(), Pages.应用推荐);
	}

	/**
	 * Must be static because it runs inside the super call, before the instance exists. In debug
	 * the ts value changes every millisecond; otherwise it is whole hours since the epoch. For
	 * example, 7,200,000 ms and 10,799,999 ms both give ts=2, so the URL stays the same within an
	 * hour.
	 */
	private static LinkedHashMap<String, String> getParams() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("to", "/m/app_recommend.html?ts=" + (Env.isDebug() ? System.currentTimeMillis() : System.currentTimeMillis()/(3600*1000)));
		return params;
	}

	@Override
	protected WebViewUtil.BaseDownloadListener obtainDownloadListener() {
		return new WebViewUtil.BaseDownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Base handling runs first; the download URL is then logged and tracked.
				super.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
				Logger.d(getClass(), "_55_点击某个应用下载按钮：" + url);
				TrackHelper.track(mContext, TaurusTrackEvent._55_点击某个应用下载按钮, url);
			}
		};
	}

	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.left_menu_name_app_recommend);
	}

	@Override
	public void onResume() {
		super.onResume();
		((HomePageActivity) mContext).setWhichPage(13);
	}
}
