/*
 * Shares the home page with a 108 by 108 thumbnail cut from the supplied bitmap, and tags tracking
 * with the id of the given attire. The thumbnail is built before the superclass stores it, because
 * getShareImage runs inside the super call.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.WeatherAttire;

public class HomepageUmengShareClickListener extends UmengShareClickListener {

	private String	url;

	private WeatherAttire.Attire	attire;

	public HomepageUmengShareClickListener(String activityName, String msgText, Bitmap bitImage, boolean isCircle, String title,
			Context context, WeatherAttire.Attire attire, String url) {

		super(activityName, msgText, HomepageUmengShareClickListener.getShareImage(bitImage), isCircle, title, context, false);
		this.attire = attire;
		this.url = url;
	}

	/**
	 * Crops a square from the top-left corner whose side is the bitmap's width. The bitmap must
	 * therefore be at least as tall as it is wide, or createBitmap throws
	 * IllegalArgumentException. For example, 200×300 keeps the top 200×200, which is then scaled
	 * to 108×108 with filtering.
	 */
	private static Bitmap getShareImage(Bitmap bitImage) {
		int size = bitImage.getWidth();

		// createBitmap can return the source itself when the square covers all of it, which is why
		// the finally block compares against bitImage.
		Bitmap image = Bitmap.createBitmap(bitImage, 0, 0, size, size);
		Bitmap scaled = null;
		try {
			scaled = Bitmap.createScaledBitmap(image, 108, 108, true);
			return scaled;
		} finally {
			// The intermediate crop is recycled unless it is the caller's bitmap or the returned one.
			if (image != bitImage && image != scaled) {
				image.recycle();
			}
		}
	}

	@Override
	protected void trackCircle() {
		// attire must be non-null by the time a share is tracked, since both track methods read
		// attire.id.
		TrackHelper.track(c, TaurusTrackEvent._23_首页点击分享到微信好友圈, attire.id);
	}

	@Override
	protected void trackPengyou() {
		TrackHelper.track(c, TaurusTrackEvent._22_首页点击分享到微信好友, attire.id);
	}

	@Override
	protected String getUrl() {
		return url;
	}
}
