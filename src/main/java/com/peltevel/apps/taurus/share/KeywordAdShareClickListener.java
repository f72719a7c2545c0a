/*
 * Shares a keyword ad link to WeChat with a centered square thumbnail. Tracking uses the same
 * item-page events as ItemShareClickListener. The constructor crops and scales the image before
 * the base class stores it. The tracking calls log the share URL, the page, the keyword name and
 * the track param.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

public class KeywordAdShareClickListener extends ShareClickListener {
    private String url;
    private Pages page;
    private String trackParam;
    private String keywordName;

    public KeywordAdShareClickListener(String msg, String shareContent,
            Bitmap bitImage, boolean isCircle, String title, Context context,
            String url, String keywordName, String trackParam, Pages page) {
        super(msg, shareContent, getShareImage(bitImage), isCircle, title,
                context, false);
        this.url = url;
        this.keywordName = keywordName;
        this.trackParam = trackParam;
        this.page = page;
    }

    /**
     * Portrait images keep the top square, while landscape or square ones keep a centered square.
     * For example, 1000×600 gives d = 200 and a 600×600 crop starting at x = 200, which is then
     * scaled to 108×108.
     */
    private static Bitmap getShareImage(final Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap tmp;
        if (width < height) {
            tmp = Bitmap.createBitmap(bitmap, 0, 0, width, width);
        } else {
            int d = (width - height) / 2;
            tmp = Bitmap.createBitmap(bitmap, d, 0, height, height);
        }
        Bitmap p = Bitmap.createScaledBitmap(tmp, 108, 108, true);
        return p;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void trackCircle() {
        TrackHelper.track(c, TaurusTrackEvent._105_商品信息页点击分享到微信朋友圈,
                url, page, keywordName, trackParam);
    }

    @Override
    protected void trackPengyou() {
        TrackHelper.track(c, TaurusTrackEvent._104_商品信息页点击分享到微信好友,
                url, page, keywordName, trackParam);
    }
}
