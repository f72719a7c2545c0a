/*
 * Base for the share listeners. When a custom platform in the Umeng panel is clicked, it asks the
 * subclass for the link, sends a WeChat web page message through ShareWX, then calls the moments
 * or friends tracking hook. The message text, image and target are fixed at construction.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;
import com.peltevel.apps.config.Configs;

public abstract class ShareClickListener implements SocializeListeners.OnCustomPlatformClickListener {
    private Bitmap bitImage;
    private String title;
    private String msg;
    private String shareContent;
    protected Context c;
    private boolean isCircle;
    /**
     * When true, getUrl runs on an AsyncTask background thread and the share then runs in
     * onPostExecute on the main thread. Each subclass in this package passes false.
     */
    private boolean shareAsync;

    public ShareClickListener(String msg, String shareContent, Bitmap bitImage,
            boolean isCircle, String title, Context context, boolean shareAsync) {
        this.msg = msg;
        this.title = title;
        this.isCircle = isCircle;
        this.bitImage = bitImage;
        this.shareContent = shareContent;
        this.c = context;
        this.shareAsync = shareAsync;
    }

    @Override
    public void onClick(CustomPlatform arg0, String arg1, UMediaObject arg2) {
        final ShareWX mShare = new ShareWX(c, Configs.obtainWeixinApi(c));
        if (shareAsync) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    return getUrl();
                }

                @Override
                protected void onPostExecute(String url) {
                    doShare(mShare, url);
                }

            }.execute();
        } else {
            doShare(mShare, getUrl());
        }
    }

    private void doShare(ShareWX mShare, String url) {
        mShare.shareToWeixin(msg, shareContent, bitImage, isCircle, title, url);
        // Tracking runs whatever the share's outcome, because shareToWeixin returns nothing and
        // reports failures only by toast.
        if (isCircle) {
            trackCircle();
        } else {
            trackPengyou();
        }
    }

    protected abstract String getUrl();

    protected abstract void trackPengyou();

    protected abstract void trackCircle();
}
