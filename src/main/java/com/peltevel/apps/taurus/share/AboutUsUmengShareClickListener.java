/*
 * Shares a fixed download-page URL from the about page and records which WeChat target was chosen.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

public class AboutUsUmengShareClickListener extends UmengShareClickListener {

	private String	url	= "http://app.shopping.example/api/jump?to=%2Fm%2Ftaurus%2Fdown_app.html%3Fchannel%3Dtencent&mms=a597b2fa220947bca4757a77760f4546";

	public AboutUsUmengShareClickListener(String activityName, String msgText, Bitmap bitImage, boolean isCircle, String title,
			Context context) {
		// shareAsync is false, so getUrl is called on the clicking thread.
		super(activityName, msgText, bitImage, isCircle, title, context, false);
	}

	@Override
	protected void trackCircle() {
		// The third argument tells the two targets apart: 2 for a circle share here, 1 for a
		// friend share in trackPengyou.
		TrackHelper.track(c, TaurusTrackEvent._98_在关于页面点击分享应用按钮, 2);
	}

	@Override
	protected void trackPengyou() {
		TrackHelper.track(c, TaurusTrackEvent._98_在关于页面点击分享应用按钮, 1);
	}

	@Override
	protected String getUrl() {
		return url;
	}
}
