/*
 * Shares an item's info page at a given URL. Each friend or circle share logs the item id, the
 * page it was shared from and an extra parameter.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

public class ItemUmengShareClickListener extends UmengShareClickListener {

	private String	url;

	private String	itemId;

	private Pages	page;

	private String	param;

	public ItemUmengShareClickListener(String activityName, String msgText, Bitmap bitImage, boolean isCircle, String title,
			Context context, String url, String itemId, Pages page, String param) {

		// Unlike the home and keyword listeners, this one passes the bitmap on uncropped.
		super(activityName, msgText, bitImage, isCircle, title, context, false);

		this.itemId = itemId;
		this.url = url;
		this.page = page;
		this.param = param;
	}

	@Override
	protected void trackCircle() {
		// Both events carry the same three values and differ only in event type.
		TrackHelper.track(c, TaurusTrackEvent._105_商品信息页点击分享到微信朋友圈, itemId, page, param);
	}

	@Override
	protected void trackPengyou() {
		TrackHelper.track(c, TaurusTrackEvent._104_商品信息页点击分享到微信好友, itemId, page, param);
	}

	@Override
	protected String getUrl() {
		return url;
	}
}
