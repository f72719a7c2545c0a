package com.peltevel.apps.taurus.Model;

import android.net.Uri;

/**
 * Holds one parsed "taurus:" URI and copies its query parameters into public fields. The caller
 * picks Handle_Pay or Handle_Share based on the URI authority, and only the chosen group of fields
 * gets filled. Integer.parseInt throws NumberFormatException when payType or type is missing or
 * not a number.
 */
public class Protocal {
    public Uri uri;

    public int mpay_type;
    public String mpay_requestParam;
    public String mpay_orderId;

    public int mshare_type;
    public String mshare_content;
    public String mshare_imageUrl;
    public String mshare_title;
    public String mshare_url;

    public Protocal(Uri uri) {
        this.uri = uri;
    }

    public void Handle_Pay() {
        mpay_type = Integer.parseInt(uri.getQueryParameter("payType"));
        mpay_requestParam = uri.getQueryParameter("requestParam");
        mpay_orderId = uri.getQueryParameter("orderId");
    }

    public void Handle_Share() {
        mshare_type = Integer.parseInt(uri.getQueryParameter("type"));
        mshare_content = uri.getQueryParameter("content");
        mshare_imageUrl = Replace(uri.getQueryParameter("imageUrl"));
        mshare_title = uri.getQueryParameter("title");
        mshare_url = Replace(uri.getQueryParameter("url"));
    }

    /**
     * Replaces every '>' with "%3E", e.g. "a>b" becomes "a%3Eb"; null passes through unchanged.
     */
    public String Replace(String url) {
        String matchText = ">";
        String replaceText = "%3E";

        return (url == null ? null : url.replace(matchText ,replaceText));
    }
}
