/*
 * Builds and shows a one-key share panel for a text, an image and a link, and reports each share
 * to a tracking service. The constructors only store the values. show calls setShareParameters,
 * which copies them into the OnekeyShare object and installs a callback, and then opens the panel.
 * At share time the callback adjusts the parameters for the chosen platform. When a tracking
 * entity was given, it also sends that entity's event with the platform's number placed before its
 * params.
 */
package com.peltevel.apps.sns;

import android.content.Context;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.TrackSharePageEntity;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class Share {

    private Context ctx;
    private String text;
    private String imgPath;
    private String imgUrl;
    private String shareUrl;
    private String title;
    private TrackSharePageEntity spe;
    private OnekeyShare oks;

    /**
     * Uses the image's cached file path and its URL, with no explicit title, so the share_title
     * resource applies.
     */
    public Share(Context ctx, ImageMetadata image,
            String shareText, String shareUrl, TrackSharePageEntity spe) {
        this(ctx, shareText, image.getCachedImagePath(), image.getUrl(),
                shareUrl, null, spe);
    }

    /**
     * Here location becomes the image URL, and there is no local image path.
     */
    public Share(Context ctx, String location,
            String shareText, String shareTitle, String shareUrl, TrackSharePageEntity spe) {
        this(ctx, shareText, null, location, shareUrl, shareTitle, spe);
    }

    public Share(Context ctx, String shareText, String imgPath,
            String imgUrl, String shareUrl, String defaultTitle, TrackSharePageEntity spe) {
        this.ctx = ctx;
        this.text = shareText;
        this.imgPath = imgPath;
        this.imgUrl = imgUrl;
        this.shareUrl = shareUrl;
        // The title comes from the share_title resource unless one is given.
        this.title = defaultTitle != null ? defaultTitle : ctx.getString(R.string.share_title);
        this.spe = spe;
        // Each Share holds one OnekeyShare, which is configured only when show runs.
        oks = new OnekeyShare();
    }

    /**
     * Returns a new array with shareTarget first, followed by objects in order. For example,
     * shareTarget 3 and objects {a, b} give {3, a, b}, and a null objects gives just {3}.
     */
    private Object[] mergeParams(int shareTarget, Object... objects) {
        Object[] result = null;
        if (objects == null) {
            result = new Object[] {
                shareTarget
            };
        }
        else {
            int len = objects.length;
            result = new Object[len + 1];
            result[0] = shareTarget;
            for (int i = 1; i <= len; i++) {
                result[i] = objects[i - 1];
            }
        }
        return result;
    }

    /**
     * Runs on every show, so the same OnekeyShare is filled again each time from the current
     * fields. The notification text is always the share_title resource, independent of the title
     * given to the constructor.
     */
    private void setShareParameters() {
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, ctx.getString(R.string.share_title));
        oks.setTitle(title);
        oks.setText(text);
        oks.setImagePath(imgPath);// 缓存图片
        Logger.d(Share.class, "imgPath== " + imgPath);
        oks.setImageUrl(imgUrl);// 网络图片
        Logger.d(Share.class, "imgUrl== " + imgUrl);
        oks.setUrl(shareUrl);
        oks.setSilent(false);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            // Runs for each chosen platform. QZone and Renren get the link as the title URL, the
            // two weibo targets and Douban get the link appended to the text, and both WeChat
            // targets keep the defaults.
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                String plantformName = platform.getName();
                SharePlantform sp = null;
                if (StringUtils.equals(plantformName, QZone.NAME)) {
                    paramsToShare.setTitleUrl(shareUrl);
                    paramsToShare.setSite(ctx.getString(R.string.app_name));
                    paramsToShare.setSiteUrl(shareUrl);
                    sp = SharePlantform.QQ空间;
                }
                else if (StringUtils.equals(plantformName, Renren.NAME)) {
                    paramsToShare.setTitleUrl(shareUrl);
                    paramsToShare.setComment(ctx.getString(R.string.share_title));
                    sp = SharePlantform.人人网;
                }
                else if (StringUtils.equals(plantformName, Wechat.NAME)) {
                    sp = SharePlantform.微信好友;
                }
                else if (StringUtils.equals(plantformName, WechatMoments.NAME)) {
                    sp = SharePlantform.微信朋友圈;
                }
                else if (StringUtils.equals(plantformName, TencentWeibo.NAME)) {
                    paramsToShare.setText(text + "@example_app " + shareUrl);
                    sp = SharePlantform.腾讯微博;
                }
                else if (StringUtils.equals(plantformName, SinaWeibo.NAME)) {
                    paramsToShare.setText(text + "@示例应用 " + shareUrl);
                    sp = SharePlantform.新浪微博;
                }
                else if (StringUtils.equals(plantformName, Douban.NAME)) {
                    paramsToShare.setText(text + " " + shareUrl);
                    sp = SharePlantform.豆瓣;
                }
                // The tracked params start with the matched platform's number; for example, Douban
                // puts 6 in front of spe.getParams().
                if (spe != null) {
                    TrackHelper.track(ctx, spe.getTrackEvent(),
                            mergeParams(sp.value, spe.getParams()));
                }
            }
        });
    }

    public void show() {
        setShareParameters();
        oks.show(ctx);
    }

    private enum SharePlantform {

        /**
         * These numbers are what tracking sends as the first parameter for each platform.
         */
        新浪微博(0), 微信好友(1), 微信朋友圈(2), 腾讯微博(3), 人人网(4), QQ空间(5), 豆瓣(6);

        public int value;

        SharePlantform(int value) {
            this.value = value;
        }
    }
}
