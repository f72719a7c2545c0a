/*
 * Base listener for a custom share button. On click it sends the stored message, content, bitmap
 * and title to WeChat through ShareWX with a URL from the subclass, then fires one of two tracking
 * hooks. Subclasses supply getUrl, trackCircle and trackPengyou and reach the context through c.
 * isCircle chooses both the share target passed to ShareWX and which hook runs.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;
import com.peltevel.apps.config.Configs;

/**
 * 友盟分享Listener
 * 
 * 
 */
public abstract class UmengShareClickListener implements SocializeListeners.OnCustomPlatformClickListener {

	/** 活动名 */
	private String msg;

	/** 活动标题 **/
	private String title;

	/** 是否是朋友圈 **/
	private boolean isCircle;

	/** 分享Bitmap **/
	private Bitmap bitImage;

	/** 分享Content **/
	private String shareContent;

	/** 是否异步 **/
	private boolean shareAsync;

	protected Context c;

	/**
	 * msg becomes the first argument to shareToWeixin and shareContent the second; subclass
	 * constructors call them activityName and msgText.
	 */
	public UmengShareClickListener(String msg, String shareContent, Bitmap bitImage, boolean isCircle, String title, Context c,
			boolean shareAsync) {
		this.msg = msg;
		this.title = title;
		this.isCircle = isCircle;
		this.bitImage = bitImage;
		this.shareContent = shareContent;
		this.c = c;

		this.shareAsync = shareAsync;
	}

	@Override
	public void onClick(CustomPlatform customPlatform, String str, UMediaObject umo) {

		final ShareWX mShare = new ShareWX(c, Configs.obtainWeixinApi(c));
		// With shareAsync, getUrl runs on a background thread, and sharing and tracking follow on
		// the UI thread in onPostExecute. Otherwise all three run on the calling thread. Every
		// subclass shown passes false.
		if (shareAsync) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... arg0) {
					return getUrl();
				}

				@Override
				protected void onPostExecute(String result) {
					doShare(mShare, result);
				}
			}.execute();
		} else {
			doShare(mShare, getUrl());
		}

	}

	private void doShare(ShareWX mShare, String url) {
		mShare.shareToWeixin(msg, shareContent, bitImage, isCircle, title, url);

		// Tracking runs after shareToWeixin returns, and only the hook matching isCircle fires.
		if (isCircle) {
			trackCircle();
		} else {
			trackPengyou();
		}
	}

	protected abstract void trackCircle();

	protected abstract void trackPengyou();

	protected abstract String getUrl();

}
