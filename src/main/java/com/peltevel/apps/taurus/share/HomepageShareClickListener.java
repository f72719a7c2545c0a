/*
 * Shares a homepage attire link to WeChat with a 108×108 thumbnail cut from the top of the given
 * image. The constructor shrinks the image before handing it to ShareClickListener. It keeps the
 * attire only so that both tracking calls can log its id.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.WeatherAttire;

public class HomepageShareClickListener extends ShareClickListener {

    private WeatherAttire.Attire attire;
    private String url;

    public HomepageShareClickListener(String msg, String shareContent,
            Bitmap bitImage, boolean isCircle, String title, Context context,
            WeatherAttire.Attire attire, String url) {
        super(msg, shareContent, getShareImage(bitImage), isCircle, title,
                context, false);
        this.attire = attire;
        this.url = url;
    }

    /**
     * This method is static because it runs inside the super(...) call, before any field is set.
     * It crops a width-by-width square from the top-left corner, so the source must be at least as
     * tall as it is wide or createBitmap throws. For example, a 720×1280 image becomes 720×720 and
     * then 108×108.
     */
    private static Bitmap getShareImage(Bitmap bitImage) {
        int w = bitImage.getWidth();
        Bitmap bmp0 = Bitmap.createBitmap(bitImage, 0, 0, w, w);
        Bitmap result = null;
        try {
            result = Bitmap.createScaledBitmap(bmp0, 108, 108, true);
            return result;
        } finally {
            // The crop is recycled in finally unless it is the source or the result, so it is
            // released even when scaling throws.
            if (bmp0 != bitImage && bmp0 != result) {
                bmp0.recycle();
            }
        }
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void trackCircle() {
        TrackHelper.track(c, TaurusTrackEvent._23_首页点击分享到微信好友圈,
                attire.id);
    }

    @Override
    protected void trackPengyou() {
        TrackHelper.track(c, TaurusTrackEvent._22_首页点击分享到微信好友,
                attire.id);
    }

}
