/*
 * Shares a web page to WeChat from an event page, using WebViewShareClickListener's shareUrl as
 * the link. Each tracking call logs pageUrl rather than the shared link.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

public class EventShareClickListener extends WebViewShareClickListener {

    public EventShareClickListener(String msg, String shareContent,
            Bitmap bitImage, boolean isCircle, String title, Context context,
            String shareUrl, String pageUrl) {
        super(msg, shareContent, bitImage, isCircle, title, context, shareUrl,
                pageUrl);
    }

    @Override
    protected void trackCircle() {
        // These are the same events and arguments that TopicShareClickListener logs, so the two
        // cannot be told apart in tracking.
        TrackHelper.track(c,
                TaurusTrackEvent._73_专题活动分享到微信朋友圈, pageUrl);
    }

    @Override
    protected void trackPengyou() {
        TrackHelper.track(c,
                TaurusTrackEvent._72_专题活动分享到微信好友, pageUrl);
    }

}
