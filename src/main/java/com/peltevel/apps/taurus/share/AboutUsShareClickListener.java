/*
 * Shares the app's fixed download link to WeChat from the about page. ShareClickListener does the
 * sending, so this class supplies only the link and the two tracking calls. Both calls log the
 * same event and differ only in the trailing 2 or 1.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

public class AboutUsShareClickListener extends ShareClickListener {

    private String url = "http://app.fashion-share.example/api/jump?to=%2Fm%2Ftaurus%2Fdown_app.html%3Fchannel%3D360zhushou&mms=a597b2fa220947bca4757a77760f4546";

    public AboutUsShareClickListener(String msg, String shareContent,
            Bitmap bitImage, boolean isCircle, String title, Context context) {
        // Passing false keeps getUrl on the click thread, which is enough for a link held in a
        // field.
        super(msg, shareContent, bitImage, isCircle, title, context, false);
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void trackCircle() {
        TrackHelper.track(c, TaurusTrackEvent._98_在关于页面点击分享应用按钮, 2);
    }

    @Override
    protected void trackPengyou() {
        TrackHelper.track(c, TaurusTrackEvent._98_在关于页面点击分享应用按钮, 1);
    }

}
