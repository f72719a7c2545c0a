/*
 * Describes an image by a plain URL, which serves as both its URL and its path; the file name
 * comes from the URL's path segments.
 */
package com.peltevel.apps.taurus.load;

import android.net.Uri;

import java.util.List;

public class TPImageMetadata implements Metadata {

    public String url = null;

    public TPImageMetadata(String url) {
        this.url = url;
    }

    /**
     * Joins the path segments with underscores, so ".../a/b/c.jpg" gives "a_b_c.jpg"; a URL with
     * no path segments leaves the name null.
     */
    @Override
    public String getFileName() {
        String fileName = null;
        Uri uri = Uri.parse(url);

        if (null != uri) {
            List<String> lp = uri.getPathSegments();
            if (lp != null) {
                for (int idx = 0; idx < lp.size(); ++idx) {
                    fileName = (idx == 0 ? lp.get(idx) : fileName + "_" + lp.get(idx));
                }
            }
        }

        return fileName;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getUrlPath() {
        return this.url;
    }

}
