/*
 * Shares a product page link to WeChat and passes the image through unchanged to
 * ShareClickListener. The caller supplies the link. Both tracking calls log the item id together
 * with the page and the extra param, so those values are fixed at construction.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

public class ItemShareClickListener extends ShareClickListener {

    private String itemId;
    private String url;
    private Pages page;
    private String param;

    public ItemShareClickListener(String msg, String shareContent,
            Bitmap bitImage, boolean isCircle, String title, Context context,
            String url, String itemId, Pages page, String param) {
        // false keeps getUrl on the click thread; the URL is just the stored field.
        super(msg, shareContent, bitImage, isCircle, title, context, false);
        this.itemId = itemId;
        this.url = url;
        this.page = page;
        this.param = param;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void trackCircle() {
        TrackHelper.track(c, TaurusTrackEvent._105_商品信息页点击分享到微信朋友圈,
                itemId, page, param);
    }

    @Override
    protected void trackPengyou() {
        TrackHelper.track(c, TaurusTrackEvent._104_商品信息页点击分享到微信好友,
                itemId, page, param);
    }

}
