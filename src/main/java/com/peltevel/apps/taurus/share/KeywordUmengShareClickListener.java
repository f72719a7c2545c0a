/*
 * Shares a keyword through a server link built from the keyword at construction, with a square 108
 * by 108 thumbnail. Tracking is tagged with the keyword's display name. keyword only feeds the
 * URL, while keywordName only feeds tracking.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

import java.text.MessageFormat;

/**
 * 友盟关键词分享Listener
 * 
 * 
 */
public class KeywordUmengShareClickListener extends UmengShareClickListener {

	private String	url;
	private String	keywordName;

	public KeywordUmengShareClickListener(String activityName, String msgText, Bitmap bitImage, boolean isCircle, String title,
			Context context, String keyword, String keywordName) {
		super(activityName, msgText, KeywordUmengShareClickListener.getShareImage(bitImage), isCircle, title, context, false);
		this.keywordName = keywordName;
		// keyword is percent-encoded as a path segment before MessageFormat inserts it into {0}.
		url = MessageFormat.format("http://app.shopping.example/api/taurusShareKeyword/{0}?mms=087e4ce490df47a5b5c3c9c8dc6d83c9&channel=tencent", Uri.encode(keyword));
	}

	/**
	 * Takes the largest square: a portrait image keeps its top square, and any other image keeps
	 * its horizontally centred one. For 300×200, x is (300-200)/2 = 50, so columns 50 to 249 are
	 * kept, then scaled to 108×108 with filtering.
	 */
	private static Bitmap getShareImage(Bitmap bitImage) {
		int width = bitImage.getWidth();
		int height = bitImage.getHeight();
		Bitmap image;
		// A square image goes to the else branch with x = 0, which keeps the whole image.
		if (width < height) {
			image = Bitmap.createBitmap(bitImage, 0, 0, width, width);
		} else {
			int x = (width - height) / 2;
			image = Bitmap.createBitmap(bitImage, x, 0, height, height);
		}

		return Bitmap.createScaledBitmap(image, 108, 108, true);
	}

	@Override
	protected void trackCircle() {
		TrackHelper.track(c, TaurusTrackEvent._80_分享关键字至微信朋友圈, keywordName);
	}

	@Override
	protected void trackPengyou() {
		TrackHelper.track(c, TaurusTrackEvent._79_分享关键字至微信好友, keywordName);
	}

	@Override
	protected String getUrl() {
		return url;
	}
}
