/*
 * Shares a shop web page to WeChat, using WebViewShareClickListener's shareUrl as the link. It
 * adds a titleBar string that both tracking calls log after pageUrl, under the friend or moments
 * event.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

public class SelectedBrandShareClickListener extends WebViewShareClickListener {

    private String titleBar;

    public SelectedBrandShareClickListener(String msg, String shareContent,
            Bitmap bitImage, boolean isCircle, String title, Context context,
            String shareUrl, String pageUrl, String titleBar) {
        super(msg, shareContent, bitImage, isCircle, title, context, shareUrl,
                pageUrl);
        // This is set after super() returns, but tracking reads it only on click, so it is in
        // place by then.
        this.titleBar = titleBar;
    }

    @Override
    protected void trackCircle() {
        TrackHelper.track(
                c,
                TaurusTrackEvent._114_点击分享shop的信息到微信朋友圈, pageUrl,
                titleBar);
    }

    @Override
    protected void trackPengyou() {
        TrackHelper.track(
                c,
                TaurusTrackEvent._113_点击分享shop的信息到微信好友, pageUrl,
                titleBar);
    }

}
