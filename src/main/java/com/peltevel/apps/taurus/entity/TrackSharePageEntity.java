/*
 * Wraps a share-page tracking event with optional parameters: each SharePageTrackEvent constant
 * maps to one TaurusTrackEvent, and the constructors copy that event out so callers read it
 * through getTrackEvent.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.TrackEvent;

public class TrackSharePageEntity {
	
	public static enum SharePageTrackEvent {
		专题分享(TaurusTrackEvent._225_专题分享),
		活动分享(TaurusTrackEvent._226_活动分享),
		街拍图分享(TaurusTrackEvent._227_街拍图分享),
		商品分享(TaurusTrackEvent._228_商品分享),
		关键字分享(TaurusTrackEvent._229_关键字分享),
		SHOP分享(TaurusTrackEvent._230_SHOP分享),
		关于页面分享(TaurusTrackEvent._98_在关于页面点击分享应用按钮),
		关键字广告分享(TaurusTrackEvent._231_关键字广告分享),
		关键字投票按钮分享(TaurusTrackEvent._95_在关键字投票页面上点击分享按钮);

		public TrackEvent trackEvent;

		SharePageTrackEvent(TrackEvent trackEvent) {
			this.trackEvent = trackEvent;
		}
	}
	
	/**
	 * Stays null for the one-argument constructor, which Java picks over the varargs one when no
	 * extra arguments are given.
	 */
	private Object[] params = null;
	
	private TrackEvent trackEvent = null;
	
	public Object[] getParams() {
		return params;
	}

	public TrackEvent getTrackEvent() {
		return trackEvent;
	}

	public TrackSharePageEntity(SharePageTrackEvent s) {
		trackEvent = s.trackEvent;
	}
	
	public TrackSharePageEntity(SharePageTrackEvent s, Object... params) {
		this.params = params;
		trackEvent = s.trackEvent;
	}

}
