/*
 * Base for listeners that share a web page. The link sent to WeChat is shareUrl, while pageUrl is
 * kept only for subclasses to pass to their tracking calls.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class WebViewShareClickListener extends ShareClickListener {

    protected String pageUrl;
    protected String shareUrl;

    public WebViewShareClickListener(String msg, String shareContent,
            Bitmap bitImage, boolean isCircle, String title, Context context,
            String shareUrl, String pageUrl) {
        super(msg, shareContent, bitImage, isCircle, title, context, false);
        this.shareUrl = shareUrl;
        this.pageUrl = pageUrl;
    }

    @Override
    protected String getUrl() {
        return shareUrl;
    }

}
