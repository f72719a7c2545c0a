package com.peltevel.apps.taurus;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.apache.commons.lang3.StringUtils;

/**
 * Shares content through the OnekeyShare panel. The constructor stores the content. show(type)
 * turns the numeric type into a platform, where 1 is WeChat friends, 2 is Douban, 3 is Sina Weibo
 * and 4 is WeChat Moments, and any other value selects no platform. It then sets the title, text,
 * image and URL and opens the panel. A customize callback rewrites the text at share time for Sina
 * Weibo and Douban.
 */
public class Share {
    private Context ctx;

    private String text;
    private String imgPath;
    private String imgUrl;
    private String shareUrl;
    private String title;
    private OnekeyShare oks;

    public Share(Context ctx, String shareText, String imgPath, String imgUrl, String shareUrl, String title) {
        this.ctx = ctx;
        this.text = shareText;
        this.imgPath = imgPath;
        this.imgUrl = imgUrl;
        this.shareUrl = shareUrl;
        this.title = title;
        oks = new OnekeyShare();
    }

    /**
     * Argument order differs from the main constructor: image URL first, then text, title and URL,
     * with no local image path.
     */
    public Share(Context ctx, String imgUrl, String shareText, String shareTitle, String shareUrl) {
        this (ctx, shareText, null, imgUrl, shareUrl, shareTitle);
    }

    /**
     * 显示分享面板
     */
    public void show(int type) {
        // The SDK is initialized here again before each share, not only in InitApp.
        ShareSDK.initSDK(ctx);

        if (type == SharePlantform.微信好友.value) {
            oks.setPlatform(Wechat.NAME);
        } else if (type == SharePlantform.豆瓣.value) {
            oks.setPlatform(Douban.NAME);
        } else if (type == SharePlantform.新浪微博.value) {
            oks.setPlatform(SinaWeibo.NAME);
        } else if (type == SharePlantform.微信朋友圈.value) {
            oks.setPlatform(WechatMoments.NAME);
        }

        /*
         * 设置分享参数
         * title text imagePath imageUrl shareUrl
         */
        setShareParameters();

        //显示
        oks.show(ctx);

    }

    private void setShareParameters() {
        // WeChat Moments gets the share text as its title and no body text; the other platforms
        // get both title and text.
        if (oks.getPlatform() == WechatMoments.NAME) {
            oks.setTitle(text);
        } else {
            oks.setTitle(title);
            oks.setText(text);
        }
        Log.i("1111", text);

        oks.setImagePath(imgPath);
        oks.setImageUrl(imgUrl);
        oks.setUrl(shareUrl);
        // The callback runs once the user picks a platform, so it can change the parameters for
        // that platform alone.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                SharePlantform plantform = null;
                final String platformName = platform.getName();
                if (StringUtils.equals(platformName, Wechat.NAME)) {
                    // 微信好友
                    plantform = SharePlantform.微信好友;
                } else if (StringUtils.equals(platformName, WechatMoments.NAME)) {
                    // 微信朋友圈
                    plantform = SharePlantform.微信朋友圈;
                } else if (StringUtils.equals(platformName, SinaWeibo.NAME)) {
                    // 新浪微薄
                    plantform = SharePlantform.新浪微博;
                    shareParams.setText(text + " " + shareUrl);
                } else if (StringUtils.equals(platformName, Douban.NAME)) {
                    // 豆瓣
                    plantform = SharePlantform.豆瓣;
                    shareParams.setText(text + " " + shareUrl);
                }
            }
        });
    }

    /**
     * 分享平台类型枚举
     */
    private enum SharePlantform{
        /**
         * These values are the numbers expected in the share URI's type parameter.
         */
        微信好友(1),
        豆瓣(2),
        新浪微博(3),
        微信朋友圈(4);

        public int value;
        private SharePlantform(int value) {
            this.value = value;
        }
    }
}
