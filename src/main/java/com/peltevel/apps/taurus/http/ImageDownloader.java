/*
 * Builds an image URL from a kind and a path, then uses the base class's cache-or-download flow to
 * return the image as bytes. Attire and FQ kinds get the "/api/fqimage" prefix, type 1 and size
 * parameters. Item kinds get "/api/image" and type 2, and thumbnails also get a width of 280. The
 * response is buffered in memory by ImageResponseHandler, and the bytes reach the caller through
 * ImageResultHandler.
 */
package com.peltevel.apps.taurus.http;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.entity.Resolution;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.util.DataHelper;
import com.peltevel.apps.util.Logger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ImageDownloader extends ResourceGetThenDoDownloader {

    /**
     * The constructor switches on these kinds; any other value matches no case, leaving url as the
     * raw path and type at 0.
     */
    public static final int ATTIRE_IMAGE = 1;
    public static final int FQ_IMAGE = 2;
    public static final int ITEM_IMAGE = 3;
    public static final int ITEM_THUMB_IMAGE = 4;

    public interface ImageResultHandler {

        public void onResultHandle(byte[] bytes);
    }

    private int type;
    /**
     * Shadows the base class's url: the base keeps the raw path as its in-flight key, while cache
     * lookup and the request use this rewritten URL.
     */
    private String url;

    public ImageDownloader(int kind, String path) {
        // -1 for a dimension means it is not added to the URL.
        this(kind, path, -1, -1);
    }

    /**
     * Height-only form; the width stays -1.
     */
    public ImageDownloader(int kind, String path, int h) {
        this(kind, path, -1, h);
    }

    public ImageDownloader(int kind, String path, int w, int h) {
        super(path);
        this.url = path;
        switch (kind) {
        case ATTIRE_IMAGE:
            this.type = 1;
            // The prefix check stops a path that already carries it from getting it twice.
            if (!StringUtils.startsWith(this.url, "/api/fqimage")) {
                this.url = "/api/fqimage".concat(this.url);
            }
            // A size is added only when the path names neither w= nor h=. E.g. "/a.jpg" at
            // 720x1280 becomes "/api/fqimage/a.jpg?w=720&h=1280"; with no resolution known, no
            // size is added.
            if (!StringUtils.contains(this.url, "w=") && !StringUtils.contains(this.url, "h=")) {
                Resolution resolution = DataHelper.getResolution();
                if (resolution != null) {
                    this.url = this.url + (StringUtils.contains(this.url, '?') ? '&' : '?');
                    this.url = this.url.concat("w=")
                            .concat(String.valueOf(resolution.width))
                            .concat("&h=")
                            .concat(String.valueOf(resolution.height));
                }
            }
            break;
        case FQ_IMAGE:
            this.type = 1;
            if (!StringUtils.startsWith(this.url, "/api/fqimage")) {
                this.url = "/api/fqimage".concat(this.url);
            }
            // E.g. "/b.jpg" with w=200, h=300 becomes "/api/fqimage/b.jpg?w=200&h=300", since the
            // second append sees the '?'. With w=-1 it gives "?h=300".
            if (!StringUtils.contains(this.url, "w=") && !StringUtils.contains(this.url, "h=")) {
                if (w != -1) {
                    this.url = this.url + (StringUtils.contains(this.url, '?') ? '&' : '?')
                            + "w="
                            + String.valueOf(w);
                }
                if (h != -1) {
                    this.url = this.url + (StringUtils.contains(this.url, '?') ? '&' : '?')
                            + "h="
                            + String.valueOf(h);
                }
            }
            break;
        // Falls through into ITEM_IMAGE to share type 2 and the prefix: "/c.jpg" becomes
        // "/c.jpg?w=280", then "/api/image/c.jpg?w=280". A path that already has a query gets no
        // width.
        case ITEM_THUMB_IMAGE:
            if (!StringUtils.contains(this.url, '?')) {
                this.url = this.url.concat("?w=").concat("280");
            }
        case ITEM_IMAGE:
            this.type = 2;
            if (!StringUtils.startsWith(this.url, "/api/image")) {
                this.url = "/api/image".concat(this.url);
            }
            break;
        }
    }

    @Override
    protected File getCachedFile() {
        // Uses the taurus DataHelper, fully qualified because the import names the apps
        // DataHelper; the key is the rewritten URL.
        return com.peltevel.apps.taurus.util.DataHelper.getCachedPicFile(this.url);
    }

    @Override
    protected byte[] doHttpRequest(File file) {
        // type tells HttpUtil which image endpoint kind this is; the handler keeps the bytes and
        // schedules the cache write.
        return (byte[]) HttpUtil.getImage(url, type, new ImageResponseHandler(file));
    }

    @Override
    protected Object doCacheFileRequest(File file) {
        // On a read error the null return means the base class calls no handler at all.
        byte[] bytes = null;
        try {
            bytes = FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            Logger.e("Taurus",
                    "\u4ece\u7f13\u5b58\u4e2d\u8bfb\u53d6\u6587\u4ef6\u65f6\u53d1\u751f\u5f02\u5e38\u3002file="
                            + file.getAbsolutePath(), e);
        }
        return bytes;
    }

    /**
     * Only the byte[] overload forwards, because this downloader yields bytes.
     */
    public void download(final BaseFragment bf, final ImageResultHandler handler) {
        this.download(bf, new ResultHandler() {

            @Override
            public void onResultHandle(byte[] bytes) {
                handler.onResultHandle(bytes);
            }

            @Override
            public void onResultHandle(File file) {
                // 不应被执行的方法
            }
        });
    }

    /**
     * A null fragment skips the destroyed-view check in the base task.
     */
    public void download(final ImageResultHandler handler) {
        this.download(null, handler);
    }
}
