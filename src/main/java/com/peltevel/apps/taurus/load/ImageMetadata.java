/*
 * Builds the server path and the cache file name for one image from a type prefix, an id and
 * optional processing steps. A static factory picks the type, and the scaling and cropping setters
 * validate their arguments and switch processing on. getUrlPath composes the path once and caches
 * it, getFileName derives a file-system-friendly name from that path, and getUrl and
 * getCachedImagePath build on these two. All setters must be called before the first getUrlPath or
 * getFileName, because later changes are not reflected in the cached strings.
 */
package com.peltevel.apps.taurus.load;

import com.peltevel.apps.taurus.util.AppIdDataHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * package_name: com.peltevel.apps.taurus.load
 * description: 图片metadata
 */
public class ImageMetadata implements Metadata {
    // <editor-fold desc="type">
    private static final String FQIMAGE = "fqimage";
    private static final String ITEM_IMAGE = "image";
    // </editor-fold>

    // <editor-fold desc="members">
    private String type = null;
    private String id = null;

    /**
     * Set by any scaling or cropping call; when true, the path gains an imageMogr processing
     * segment and the file name encodes it.
     */
    private boolean handle = false;

    private ThumbnailMode thumbnailMode = null;
    private int thumbnailWidth = -1;
    private int thumbnailHeight = -1;

    private CropAnchor cropAnchor = null;
    /**
     * -1 means not given; a crop size at or below zero is left out of the path, and only the x
     * remains in its place.
     */
    private int cropWidth = -1;
    private int cropHeight = -1;

    private String extra = null;


    /**
     * Built lazily and then kept; fileName works the same way and is derived from urlPath.
     */
    private String urlPath = null;
    private String fileName = null;
    // </editor-fold>

    // <editor-fold desc="constructor">
    private ImageMetadata(String type, String id) {
        this.type = type;
        this.id = id;
    }
    // </editor-fold>

    // <editor-fold desc="static create operator">
    public static ImageMetadata fqimage(String id) {
        return new ImageMetadata(FQIMAGE, id);
    }

    public static ImageMetadata itemImage(String id) {
        return new ImageMetadata(ITEM_IMAGE, id);
    }
    // </editor-fold>

    // <editor-fold desc="implements protocol">
    @Override
    public String getUrl() {
        return "http://images2.example-cdn.example" + getUrlPath();
    }

    @Override
    public String getFileName() {
        // A blank id yields no file name, just as getUrlPath yields no path.
        if (StringUtils.isBlank(this.id)) {
            return null;
        }

        if (this.fileName == null) {
            if (this.handle) {
                // Worked example: for the path
                // /fqimage/abc?imageMogr/v2/auto-orient/thumbnail/!720x/gravity/Center/crop/300x200,
                // the text after the marker is /thumbnail/!720x/gravity/Center/crop/300x200.
                // Dropping '!' and turning '/' into '_' gives
                // _thumbnail_720x_gravity_Center_crop_300x200, so the name is
                // fqimage_abc_thumbnail_720x_gravity_Center_crop_300x200.
                String extra = StringUtils.substringAfter(getUrlPath(), "?imageMogr/v2/auto-orient");
                extra = StringUtils.remove(extra, '!');
                extra = StringUtils.replaceChars(extra, '/', '_');

                this.fileName = extra;
            } else {
                // Without processing, the name is just type_id, e.g. image_42, and extra plays no
                // part in it.
                this.fileName = "";
            }

            this.fileName = this.type + "_" + this.id + this.fileName;
        }

        return this.fileName;
    }

    @Override
    public String getUrlPath() {
        if (StringUtils.isBlank(this.id)) {
            return null;
        }

        if (this.urlPath == null) {
            // The path always starts with /type/id, e.g. /fqimage/abc.
            StringBuffer urlSb = new StringBuffer("/").append(this.type)
                    .append('/').append(this.id);

            // 处理图片
            if (this.handle) {
                urlSb.append("?imageMogr/v2/auto-orient/");

                // 缩略图处理
                if (this.thumbnailMode != null) {
                    urlSb.append("thumbnail/!");
                    // Width-only scaling appends !720x for width 720, and the short-edge mode
                    // appends !720x1280r for width 720 and height 1280.
                    if (this.thumbnailMode == ThumbnailMode.指定目标图片宽度_高度等比缩放) {
                        urlSb.append(this.thumbnailWidth).append('x');
                    } else if (this.thumbnailMode == ThumbnailMode.限定短边_长边自适应缩放) {
                        urlSb.append(this.thumbnailWidth).append('x').append(this.thumbnailHeight).append('r');
                    }
                }

                // 裁剪
                if (this.cropAnchor != null) {
                    // Cropping appends the anchor's string and the sizes, e.g.
                    // /gravity/Center/crop/300x200, or /crop/x200 when only height 200 is given.
                    urlSb.append("/gravity/").append(this.cropAnchor.getAnchor()).append("/crop/");
                    if (this.cropWidth > 0) {
                        urlSb.append(this.cropWidth);
                    }
                    urlSb.append('x');
                    if (this.cropHeight > 0) {
                        urlSb.append(this.cropHeight);
                    }
                }
            }

            // 其他额外参数
            if (StringUtils.isNotBlank(this.extra)) {
                // Extra parameters follow %7c when processing parameters come before them;
                // otherwise they start the query with '?'.
                urlSb.append(this.handle ? "%7c" : '?').append(this.extra);
            }

            this.urlPath = urlSb.toString();
        }

        return this.urlPath;
    }
    // </editor-fold>

    // <editor-fold desc="getter">
    public String getCachedImagePath() {
        // Resolves the local path from the cache file name; when the id is blank, that name is
        // null.
        return AppIdDataHelper.getCachedImagePath(this.getFileName());
    }
    // </editor-fold>

    // <editor-fold desc="set other param">
    public ImageMetadata setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    /**
     * 对图片进行缩略图处理,<br>
     * 缩放模式：等比缩放，根据目标图与原图的长宽比计算缩放比率进行缩放
     *
     * @param thumbnailWidth 目标图片宽度,必大于0
     * @param thumbnailMode  缩放模式
     */
    public ImageMetadata 缩放参数(int thumbnailWidth, ThumbnailMode thumbnailMode) {
        return this.缩放参数(thumbnailWidth, thumbnailMode, -1);
    }

    /**
     * 对图片进行缩略图处理
     *
     * @param thumbnailWidth  根据缩略图模式确定目标图片长边或者短边：
     *                        等比缩放：目标图片宽度，
     *                        短边自适应：缩略图短边最小值
     *                        大于0的有效数值
     * @param thumbnailMode   缩放模式
     * @param thumbnailHeight 根据缩略图模式确定目标图片高度，
     *                        等比缩放时无但需传递-1即可，
     *                        短边自适应：缩略图长边最大值，
     *                        大于0的有效数值
     */
    public ImageMetadata 缩放参数(int thumbnailWidth, ThumbnailMode thumbnailMode, int thumbnailHeight) {
        // The mode decides which sizes must be positive: width alone for the width-only mode,
        // width and height for the other mode. A null mode throws.
        if (thumbnailMode == ThumbnailMode.指定目标图片宽度_高度等比缩放) {
            if (thumbnailWidth <= 0) {
                throw new IllegalArgumentException("对图片进行缩略图处理：指定目标图片宽度、高度等比缩放必须指定宽度");
            }
        } else if (thumbnailMode == ThumbnailMode.限定短边_长边自适应缩放) {
            if (thumbnailWidth <= 0 || thumbnailHeight <= 0) {
                throw new IllegalArgumentException("对图片进行缩略图处理：限定短边、长边自适应缩放必须同时指定宽度和高度");
            }
        } else {
            throw new IllegalArgumentException("对图片进行缩略图处理：我不认识你指定的缩放模式");
        }

        this.handle = true;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailMode = thumbnailMode;
        // Height stays -1 in the width-only mode and is then never written to the path.
        this.thumbnailHeight = thumbnailHeight;
        return this;
    }

    /**
     * 对图片进行缩略图处理,<br>
     * 缩放模式：限定短边、长边自适应缩放，
     * 目标图片以事先指定的短边为基准，动态计算长边的缩放值，如果长边超过预制的最大值则按照长边进行二次动态计算并缩放
     *
     * @param thumbnailHeight 目标图片高度,必大于0
     * @param thumbnailMode   缩放模式
     */
    public ImageMetadata 缩放参数(ThumbnailMode thumbnailMode, int thumbnailHeight) {
        return 缩放参数(-1, thumbnailMode, thumbnailHeight);
    }

    /**
     * @param cropWidth  裁剪宽度
     * @param cropAnchor 裁剪锚点
     */
    public ImageMetadata 裁剪参数(int cropWidth, CropAnchor cropAnchor) {
        return 裁剪参数(cropWidth, cropAnchor, -1);
    }

    /**
     * @param cropWidth  裁剪宽度
     * @param cropAnchor 裁剪锚点
     * @param cropHeight 裁剪高度
     */
    public ImageMetadata 裁剪参数(int cropWidth, CropAnchor cropAnchor, int cropHeight) {
        // At least one crop size must be positive; for example, (-1, 200) is accepted and (0, -1)
        // throws.
        if (cropWidth <= 0 && cropHeight <= 0) {
            throw new IllegalArgumentException("对图片进行裁剪：必须至少指定宽度或高度");
        }

        this.handle = true;
        this.cropWidth = cropWidth;
        this.cropAnchor = cropAnchor;
        this.cropHeight = cropHeight;
        return this;
    }

    /**
     * @param cropAnchor 裁剪锚点
     * @param cropHeight 裁剪高度
     */
    public ImageMetadata 裁剪参数(CropAnchor cropAnchor, int cropHeight) {
        return 裁剪参数(-1, cropAnchor, cropHeight);
    }
    // </editor-fold>

    public enum ThumbnailMode {
        // <editor-fold desc="支持缩略图模式">
        指定目标图片宽度_高度等比缩放,
        限定短边_长边自适应缩放
        // </editor-fold>
    }

    /**
     * Each constant carries the gravity string that is written into the crop segment of the path.
     */
    public enum CropAnchor {
        左上角("NorthWest"),
        上方("North"),
        右上角("NorthEast"),
        右侧("East"),
        右下角("SouthEast"),
        下方("South"),
        左下角("SouthWest"),
        左侧("West"),
        正中("Center");

        private String anchor;

        CropAnchor(String anchor) {
            this.anchor = anchor;
        }

        public String getAnchor() {
            return anchor;
        }

    }
}
