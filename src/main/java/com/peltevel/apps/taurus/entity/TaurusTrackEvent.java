/*
 * Defines the app's named tracking events as static TrackEvent constants, each built from a
 * numeric id and a label string, and some with a third argument of true. Every constant's name
 * begins with its own id, so _63_在确认收货信息页面点击确认下单 carries id 63 and the label
 * ClickOrderWhenConfirmAddress. Ids have gaps and are not always in declaration order; 301 is
 * declared between 223 and 225, and no id is declared twice. Related events sit in runs: the
 * labels FirstStyleSetting to ReplayStyleSetting take 206 to 214, and the labels ShareTopic to
 * ShareKeyWordsAd take 225 to 231. Some events, such as ids 3, 4, 5, 12 and 101, have an empty
 * label. Each constant is created once, when this class initializes.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.TrackEvent;

/**
 * Every constant here is built with new TrackEvent, so its runtime class is TrackEvent and an
 * instanceof TaurusTrackEvent check on it fails. The third argument true goes to TrackEvent's
 * three-argument constructor as is, and events without it use the two-argument one. When adding an
 * event, keep its id in the name and pick an id not yet declared here, so names and ids stay
 * matched.
 */
public class TaurusTrackEvent extends TrackEvent {

	/** 点击菜单按钮 */
	public static final TrackEvent _02_点击菜单按钮 = new TrackEvent(2, "ClickMenuInHome");
	/** 滑出菜单 */
	public static final TrackEvent _03_滑出菜单 = new TrackEvent(3, "");
	/** 滑动收起菜单 */
	public static final TrackEvent _04_滑动收起菜单 = new TrackEvent(4, "");
	/** 点击返回 */
	public static final TrackEvent _05_点击返回 = new TrackEvent(5, "");
	/** 点击城市名称切换城市 */
	public static final TrackEvent _06_点击城市名称切换城市 = new TrackEvent(6,
			"ClickCitySwitchCity");
	/** 点击菜单切换城市 */
	public static final TrackEvent _07_点击菜单切换城市 = new TrackEvent(7,
			"SwitchCity");
	/** 选择城市 */
	public static final TrackEvent _08_选择城市 = new TrackEvent(8, "SelectCity",
			true);
	/** 点击菜单到我的收藏 */
	public static final TrackEvent _10_点击菜单到我的收藏 = new TrackEvent(10,
			"ClickMyFavorate");
	/** 点击菜单到风格设置 */
	public static final TrackEvent _11_点击菜单到风格设置 = new TrackEvent(11,
			"ClickStyleSetting");
	/** 点击菜单到关于天气衣报 */
	public static final TrackEvent _12_点击菜单到关于天气衣报 = new TrackEvent(12, "");
	/** 点击菜单清除缓存 */
	public static final TrackEvent _13_点击菜单清除缓存 = new TrackEvent(13, "");
	/** 在菜单中点击首页 */
	public static final TrackEvent _14_在菜单中点击首页 = new TrackEvent(14, "");
	/** 点击街拍图 */
	public static final TrackEvent _15_点击街拍图 = new TrackEvent(15,
			"ClickSnapInHome");
	/** 下拉街拍图查看未来天气 */
	public static final TrackEvent _18_下拉街拍图查看未来天气 = new TrackEvent(18,
			"PullOneWeekWeather");
	/** 上划查看街拍图着装搭配推荐商品 */
	public static final TrackEvent _19_上划查看街拍图着装搭配推荐商品 = new TrackEvent(19,
			"PushWeatherTip", true);
	/** 首页点击分享街拍到新浪微博 */
	public static final TrackEvent _21_首页点击分享街拍到新浪微博 = new TrackEvent(21,
			"ShareSina");
	/** 首页点击分享到微信好友 */
	public static final TrackEvent _22_首页点击分享到微信好友 = new TrackEvent(22,
			"ShareWeiXinFriends", true);
	/** 首页点击分享到微信好友圈 */
	public static final TrackEvent _23_首页点击分享到微信好友圈 = new TrackEvent(23,
			"ShareWeiXinQuan", true);
	/** 点击首页推荐单品 */
	public static final TrackEvent _25_点击首页推荐单品 = new TrackEvent(25,
			"ClickItem", true);
	/** 单品页点击相似单品 */
	public static final TrackEvent _29_单品页点击相似单品 = new TrackEvent(29,
			"ClickSimiliarItem", true);
	/** 点击意见反馈 */
	public static final TrackEvent _41_点击意见反馈 = new TrackEvent(41,
			"ClickFeedback");
	/** 点击应用推荐菜单 */
	public static final TrackEvent _48_点击应用推荐菜单 = new TrackEvent(48,
			"ClickAppPromotion");
	/** 点击更新按钮 */
	public static final TrackEvent _50_点击更新按钮 = new TrackEvent(50,
			"ClickUpdateBtn");
	/** 点击专题页面中某个页面 */
	public static final TrackEvent _54_点击专题页面中某个页面 = new TrackEvent(54,
			"ClickTopicCampaignContent", true);
	/** 点击某个应用下载按钮 */
	public static final TrackEvent _55_点击某个应用下载按钮 = new TrackEvent(55, "");
	/** 点击查看商品 */
	public static final TrackEvent _58_点击查看商品 = new TrackEvent(58,
			"ClickItemInBrand", true);
	/** 滑动查看商品的其他图片 */
	public static final TrackEvent _59_滑动查看商品的其他图片 = new TrackEvent(59,
			"SlideToViewOtherItemImages", true);
	/** 在填写收货信息页面点击确认下单 */
	public static final TrackEvent _62_在填写收货信息页面点击确认下单 = new TrackEvent(62,
			"ClickOrderWhenFillAddress", true);
	/** 在确认收货信息页面点击确认下单 */
	public static final TrackEvent _63_在确认收货信息页面点击确认下单 = new TrackEvent(
			63, "ClickOrderWhenConfirmAddress", true);
	/** 在选择收货地址页面点击确认 */
	public static final TrackEvent _64_在选择收货地址页面点击确认 = new TrackEvent(64,
			"ClickOrderWhenSelectAddress", true);
	/** 在下单成功页面点击查看订单 */
	public static final TrackEvent _66_在下单成功页面点击查看订单 = new TrackEvent(66,
			"ClickToOrderListAfterOrder", true);
	/** 点击菜单到订单列表 */
	public static final TrackEvent _67_点击菜单到订单列表 = new TrackEvent(67,
			"ClickOrderList");
	/** 在订单列表页面拨打客服电话 */
	public static final TrackEvent _68_在订单列表页面拨打客服电话 = new TrackEvent(68,
			"ClickToCallService");
	/** 在收藏列表点击单品 */
	public static final TrackEvent _69_在收藏列表点击单品 = new TrackEvent(69,
			"ClickFavorateItem", true);
	/** 在订单列表页面点击查看商品 */
	public static final TrackEvent _70_在订单列表页面点击查看商品 = new TrackEvent(70,
			"ClickItemInOrderList", true);
	/** 专题分享到微信好友 */
	public static final TrackEvent _72_专题分享到微信好友 = new TrackEvent(72,
			"ShareTopicCampaignWxFriends", true);
	/** 专题分享到微信朋友圈 */
	public static final TrackEvent _73_专题分享到微信朋友圈 = new TrackEvent(73,
			"ShareTopicCampaignWxQuan", true);
	/** 在提示下载新版本的对话框中点击下载按钮 */
	public static final TrackEvent _74_在提示下载新版本的对话框中点击下载按钮 = new TrackEvent(
			74, "ClickToDownloadNewVersion", true);
	/** 在提示下载新版本的对话框中点击取消按钮 */
	public static final TrackEvent _75_在提示下载新版本的对话框中点击取消按钮 = new TrackEvent(
			75, "ClickCancelDownloadNewVersion", true);
	/** 在提示下载新版本的对话框中点击物理返回按钮取消 */
	public static final TrackEvent _76_在提示下载新版本的对话框中点击物理返回按钮取消 = new TrackEvent(
			76, "ClickReturnDownloadNewVersion", true);
	/** 点击关键字 */
	public static final TrackEvent _77_点击关键字 = new TrackEvent(77,
			"ClickKeyword", true);
	/** 分享关键字至新浪 */
	public static final TrackEvent _78_分享关键字至新浪 = new TrackEvent(78,
			"ShareKeywordSina");
	/** 分享关键字至微信好友 */
	public static final TrackEvent _79_分享关键字至微信好友 = new TrackEvent(79,
			"ShareKeywordWxFriends", true);
	/** 分享关键字至微信朋友圈 */
	public static final TrackEvent _80_分享关键字至微信朋友圈 = new TrackEvent(80,
			"ShareKeywordWxQuan", true);
	/** 关键字专题翻页 */
	public static final TrackEvent _81_关键字专题翻页 = new TrackEvent(81,
			"SwipeKeyword", true);
	/** 关键字点击查看更多商品 */
	public static final TrackEvent _82_关键字点击查看更多商品 = new TrackEvent(82,
			"ClickMoreItemsKeyword", true);
	/** 关键字相关商品列表点击商品 */
	public static final TrackEvent _83_关键字相关商品列表点击商品 = new TrackEvent(83,
			"ClickItemKeyword", true);
	/** 收藏关键字 */
	public static final TrackEvent _84_收藏关键字 = new TrackEvent(84,
			"AddKeywordFavorate", true);
	/** 取消收藏关键字 */
	public static final TrackEvent _85_取消收藏关键字 = new TrackEvent(85,
			"DeleteKeywordFavorate", true);
	/** 左划查看关键词列表 */
	public static final TrackEvent _88_左划查看关键词列表 = new TrackEvent(88,
			"OpenKeywordsList", true);
	/** 点击按钮弹出关键字投票页面 */
	public static final TrackEvent _93_点击按钮弹出关键字投票页面 = new TrackEvent(93,
			"ClickKeywordVote", true);
	/** 在关键字投票页面上点击投票按钮 */
	public static final TrackEvent _94_在关键字投票页面上点击投票按钮 = new TrackEvent(94,
			"ClickKeywordVoteBtn", true);
	/** 在关键字投票页面上点击分享按钮 */
	public static final TrackEvent _95_在关键字投票页面上点击分享按钮 = new TrackEvent(95,
			"ClickKeywordVoteShare", true);
	/** 未投票即关闭关键字投票页面 */
	public static final TrackEvent _96_未投票即关闭关键字投票页面 = new TrackEvent(96,
			"CloseKeywordVoteNoBeforeVote", true);
	/** 投了票但未分享即关闭关键字投票页面 */
	public static final TrackEvent _97_投了票但未分享即关闭关键字投票页面 = new TrackEvent(97,
			"CloseKeywordVoteNoBeforeShare", true);
	/** 在关于页面点击分享应用按钮 */
	public static final TrackEvent _98_在关于页面点击分享应用按钮 = new TrackEvent(98,
			"ClickAboutShareApp", true);
	/** 立即测试 */
	public static final TrackEvent _101_立即测试 = new TrackEvent(101, "");
	/** 商品信息页点击分享到微信好友 */
	public static final TrackEvent _104_商品信息页点击分享到微信好友 = new TrackEvent(
			104, "ItemWxFriends", true);
	/** 商品信息页点击分享到微信朋友圈 */
	public static final TrackEvent _105_商品信息页点击分享到微信朋友圈 = new TrackEvent(
			105, "ItemWxQuan", true);
	/** 商品页面点击喜欢按钮 */
	public static final TrackEvent _106_商品页面点击喜欢按钮 = new TrackEvent(106,
			"AddFavorateItem", true);
	/** 商品页面点击不喜欢按钮 */
	public static final TrackEvent _107_商品页面点击不喜欢按钮 = new TrackEvent(107,
			"ClickUnlikeBtnrItem", true);
	/** 商品页面点击购买信息按钮 */
	public static final TrackEvent _108_商品页面点击购买信息按钮 = new TrackEvent(108,
			"ClickBuyItem", true);
	/** 商品页面点击一键下单按钮 */
	public static final TrackEvent _109_商品页面点击一键下单按钮 = new TrackEvent(109,
			"ClickBuyItemOneToSell", true);
	/** 给着装建议TIPS投票真贴心 */
	public static final TrackEvent _110_给着装建议TIPS投票真贴心 = new TrackEvent(110,
			"ClickVoteBtnYes", true);
	/** 给着装建议TIPS投票不够好 */
	public static final TrackEvent _111_给着装建议TIPS投票不够好 = new TrackEvent(111,
			"ClickVoteBtnNo", true);
	/** 点击分享品牌专区页信息到微信好友 */
	public static final TrackEvent _116_点击分享品牌专区页信息到微信好友 = new TrackEvent(
			116, "ShareShopItemWxFriends", true);
	/** 点击分享品牌专区页信息到微信朋友圈 */
	public static final TrackEvent _117_点击分享品牌专区页信息到微信朋友圈 = new TrackEvent(
			117, "ShareShopItemWxQuan", true);
	/** 街拍图点击shop按钮 */
	public static final TrackEvent _118_街拍图点击shop按钮 = new TrackEvent(118,
			"ClickSnapToShop", true);
	/** 首页点击Banner */
	public static final TrackEvent _119_首页点击Banner = new TrackEvent(119,
			"ClickSnapBanner", true);
	/** 在我的收藏删除关键字 */
	public static final TrackEvent _201_在我的收藏删除关键字 = new TrackEvent(201,
			"DeleteFavorateKeyWords", true);
	/** 在我的收藏删除单件商品 */
	public static final TrackEvent _202_在我的收藏删除单件商品 = new TrackEvent(202,
			"DeleteFavorateItem", true);
	/** 首次风格测试着装状态 */
	public static final TrackEvent _206_首次风格测试着装状态 = new TrackEvent(206,
			"FirstStyleSetting");
	/** 首次风格测试品牌选择 */
	public static final TrackEvent _207_首次风格测试品牌选择 = new TrackEvent(207,
			"FirstStyleSetting2nd");
	/** 首次风格测试颜色选择 */
	public static final TrackEvent _208_首次风格测试颜色选择 = new TrackEvent(208,
			"FirstStyleSetting3rd");
	/** 首次风格测试结果页面 */
	public static final TrackEvent _209_首次风格测试结果页面 = new TrackEvent(209,
			"FirstStyleSettingReport", true);
	/** 风格测试着装状态 */
	public static final TrackEvent _210_风格测试着装状态 = new TrackEvent(210,
			"StyleSetting");
	/** 风格测试品牌选择 */
	public static final TrackEvent _211_风格测试品牌选择 = new TrackEvent(211,
			"StyleSetting2nd");
	/** 风格测试颜色选择 */
	public static final TrackEvent _212_风格测试颜色选择 = new TrackEvent(212,
			"StyleSetting3rd");
	/** 风格测试结果页面 */
	public static final TrackEvent _213_风格测试结果页面 = new TrackEvent(213,
			"StyleSettingReport");
	/** 风格测试重新测试 */
	public static final TrackEvent _214_风格测试重新测试 = new TrackEvent(214,
			"ReplayStyleSetting");
	/** 在下单成功页面点击继续购物 */
	public static final TrackEvent _215_在下单成功页面点击继续购物 = new TrackEvent(215,
			"ClickToContinueAfterOrder", true);
	/** 通过支付宝去付款 */
	public static final TrackEvent _216_通过支付宝去付款 = new TrackEvent(216,
			"ClickToAlipay", true);
	/** 点击专题菜单入口 */
	public static final TrackEvent _217_点击专题菜单入口 = new TrackEvent(217,
			"CilckSugarMagzine");
	/** 点击活动菜单入口 */
	public static final TrackEvent _218_点击活动菜单入口 = new TrackEvent(218,
			"ClickSugarBar");
	/** 点击品牌专区菜单入口 */
	public static final TrackEvent _219_点击品牌专区菜单入口 = new TrackEvent(219,
			"ClickSugarShop");
	/** 活动分享到微信好友 */
	public static final TrackEvent _221_活动分享到微信好友 = new TrackEvent(221,
			"ShareEventWxFriends", true);
	/** 活动分享到微信朋友圈 */
	public static final TrackEvent _222_活动分享到微信朋友圈 = new TrackEvent(222,
			"ShareEventWxQuan", true);
	/** 点击活动页面中某个页面 */

	public static final TrackEvent _223_点击活动页面中某个页面 = new TrackEvent(223,
			"ClickEventContent", true);
	/** 301关键字点击搭配图片显示文字_不一定从关键字进来 */
	public static final TrackEvent _301_关键字点击搭配图片显示文字_不一定从关键字进来 = new TrackEvent(
			301, "ClickKeywordcollocationWord", true);
	/** 专题分享 */
	public static final TrackEvent _225_专题分享 = new TrackEvent(225, "ShareTopic",
			true);
	/** 活动分享 */
	public static final TrackEvent _226_活动分享 = new TrackEvent(226, "ShareEvent",
			true);
	/** 街拍图分享 */
	public static final TrackEvent _227_街拍图分享 = new TrackEvent(227, "ShareHome",
			true);
	/** 商品分享 */
	public static final TrackEvent _228_商品分享 = new TrackEvent(228, "ShareItem",
			true);
	/** 关键字分享 */
	public static final TrackEvent _229_关键字分享 = new TrackEvent(229,
			"ShareKeyWords", true);
	/** SHOP分享 */
	public static final TrackEvent _230_SHOP分享 = new TrackEvent(230, "ShareShop",
			true);
	/** 关键字广告分享 */
	public static final TrackEvent _231_关键字广告分享 = new TrackEvent(231,
			"ShareKeyWordsAd", true);

	/** 点击我的苏格 */
	public static final TrackEvent _232_点击我的苏格 = new TrackEvent(232,
			"ClickMySugar");
	/** 点击头像 */
	public static final TrackEvent _233_点击登陆 = new TrackEvent(233,
			"ClickHeadPhoto");
	/** 第三方登陆 */
	public static final TrackEvent _234_第三方登陆方式 = new TrackEvent(234,
			"ClickThirdLogin", true);

	/**
	 * Only passes the id and label on to TrackEvent. There is no form here taking the extra flag,
	 * so an event that needs it must use TrackEvent's own constructor, as the constants do.
	 */
	public TaurusTrackEvent(int id, String eventLabel) {
		super(id, eventLabel);
	}
}
