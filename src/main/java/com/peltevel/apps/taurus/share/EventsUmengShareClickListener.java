/*
 * Shares a special-event page whose URL is given at construction, and tags each tracking event
 * with the event name.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

public class EventsUmengShareClickListener extends UmengShareClickListener {

	private String	url;
	private String	name;

	public EventsUmengShareClickListener(String activityName, String msgText, Bitmap bitImage, boolean isCircle, String title,
			Context context, String url, String name) {
		// shareAsync is false, so the stored url is returned synchronously when the share button
		// is pressed.
		super(activityName, msgText, bitImage, isCircle, title, context, false);
		this.url = url;
		this.name = name;
	}

	@Override
	protected void trackCircle() {
		// Friend shares and circle shares log separate event types, and both carry name.
		TrackHelper.track(c, TaurusTrackEvent._73_专题活动分享到微信朋友圈, name);
	}

	@Override
	protected void trackPengyou() {
		TrackHelper.track(c, TaurusTrackEvent._72_专题活动分享到微信好友, name);
	}

	@Override
	protected String getUrl() {
		return url;
	}
}
