/*
 * Carries a page's type, title, whether it can be shared and its share links. It also has a share
 * title and text for each of three targets (WeChat friends, WeChat Moments and Sina Weibo), plus
 * an extra map of string values.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

import java.util.Map;

/**
 * 页面信息
 * 
 */
public class PageInfo extends JacksonEntity {

	private static final long serialVersionUID = 3852364035240869659L;

	/** 页面类型代码 */
	public String pageType;
	/** 页面标题 */
	public String pageTitle;
	/** 是否可分享 */
	public boolean isShareable;
	/** 分享图标链接 */
	public String shareIconUrl;
	/** 分享链接 */
	public String shareUrl;
	/** 分享图片链接 */
	public String shareImageUrl;
	/** 微信好友分享标题 */
	public String shareTitleWeixinHaoyou;
	/** 微信好友分享文字 */
	public String shareTextWeixinHaoyou;
	/** 微信朋友圈分享标题 */
	public String shareTitleWeixinPengyouquan;
	/** 微信朋友圈分享文字 */
	public String shareTextWeixinPengyouquan;
	/** 新浪微博分享标题 */
	public String shareTitleSinaWeibo;
	/** 新浪微博分享文字 */
	public String shareTextSinaWeibo;
	/** 附加的页面信息 */
	public Map<String, String> extra;

}
