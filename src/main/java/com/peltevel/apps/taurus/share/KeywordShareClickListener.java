/*
 * Shares a keyword page to WeChat, building the link from the keyword id and shrinking the image
 * to a 108×108 square thumbnail. The id is used once, at construction, and is not stored. Only the
 * keyword name is kept, for tracking.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

import java.text.MessageFormat;

public class KeywordShareClickListener extends ShareClickListener {

    private String keywordName;
    private String url;

    public KeywordShareClickListener(String msg, String shareContent,
            Bitmap bitImage, boolean isCircle, String title, Context context,
            String keywordId, String keywordName) {
        super(msg, shareContent, getShareImage(bitImage), isCircle, title,
                context, false);
        this.keywordName = keywordName;
        // MessageFormat puts keywordId at {0} as-is, without URL encoding. The pattern has no
        // single quotes, so the rest of it passes through literally.
        this.url = MessageFormat
                .format("http://app.fashion-share.example/api/taurusShareKeyword/{0}?mms=087e4ce490df47a5b5c3c9c8dc6d83c9&channel=360zhushou",
                        keywordId);
    }

    /**
     * Uses the same crop as KeywordAdShareClickListener. A 600×900 image keeps its top 600×600,
     * and a 900×600 one keeps the centered square from x = 150. Either way the result is 108×108.
     */
    private static Bitmap getShareImage(Bitmap bitImage) {
        int w = bitImage.getWidth();
        int h = bitImage.getHeight();
        Bitmap tmp;
        if (w < h) {
            tmp = Bitmap.createBitmap(bitImage, 0, 0, w, w);
        } else {
            int d = (w - h) / 2;
            tmp = Bitmap.createBitmap(bitImage, d, 0, h, h);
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
        TrackHelper.track(c, TaurusTrackEvent._80_分享关键字至微信朋友圈,
                keywordName);
    }

    @Override
    protected void trackPengyou() {
        TrackHelper.track(c, TaurusTrackEvent._79_分享关键字至微信好友,
                keywordName);
    }

}
