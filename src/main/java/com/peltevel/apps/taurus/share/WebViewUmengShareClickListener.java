/*
 * Shares a web page whose URL is given at construction. Its thumbnail is cropped to a square and
 * scaled to 108 by 108 before the superclass stores it.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 友盟网页分享Listener
 * 
 * 
 */
public class WebViewUmengShareClickListener extends UmengShareClickListener {

	private String	url;
	private boolean 是否从LOOK页进入;

	public WebViewUmengShareClickListener(String activityName, String msgText, Bitmap bitImage, boolean isCircle, String title,
			Context context, String url, boolean is从Look页进入) {
		// shareAsync is false, so getUrl returns the stored url on the clicking thread.
		super(activityName, msgText, WebViewUmengShareClickListener.getShareImage(bitImage), isCircle, title, context, false);
		this.url = url;
		是否从LOOK页进入 = is从Look页进入;
	}

	/**
	 * Uses the same crop as the keyword listener: the top square of a portrait bitmap, otherwise
	 * the horizontally centred square. For example, 100×160 keeps rows 0 to 99 at full width.
	 */
	private static Bitmap getShareImage(Bitmap bitImage) {
		int width = bitImage.getWidth();
		int height = bitImage.getHeight();
		Bitmap image;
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
		if(是否从LOOK页进入){
		}
	}

	@Override
	protected void trackPengyou() {
		if(是否从LOOK页进入){
		}
	}

	@Override
	protected String getUrl() {
		return url;
	}
}
