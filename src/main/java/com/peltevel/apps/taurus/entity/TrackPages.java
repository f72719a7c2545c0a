/*
 * Defines a fixed set of page constants for tracking, each pairing a five-digit string code with a
 * Pages value. Each constant's field name joins its code and its Pages name, so one name shows
 * both. The codes are plain strings, and nothing here checks that they are unique or that they
 * match the Pages entry.
 */
package com.peltevel.apps.taurus.entity;

public class TrackPages {
	
	/**
	 * Page code kept as a string, e.g. "20101" in _20101_主页街拍图; every constant below repeats it as
	 * the prefix of its own field name.
	 */
	public String pageId;
	
	/**
	 * Pages entry for the page; each constant uses the entry whose name matches the text after its
	 * code.
	 */
	public Pages pageName;
	
	/**
	 * Constants are built once when the class loads and are shared by every caller that reads
	 * them.
	 */
	public static final TrackPages _20101_主页街拍图 = new TrackPages("20101", Pages.主页街拍图);
	public static final TrackPages _20102_着装建议投票 = new TrackPages("20102", Pages.着装建议投票);
	public static final TrackPages _20103_推荐单品 = new TrackPages("20103", Pages.推荐单品);
	public static final TrackPages _20104_未来天气预报 = new TrackPages("20104", Pages.未来天气预报);
	/**
	 * The first style-test codes run 20301, 20402, 20503, 20604, with both the third and last
	 * digits changing, while the repeat-test codes below run 20311, 20412, 20513, 20624.
	 */
	public static final TrackPages _20301_第一次风格测试着装状态 = new TrackPages("20301", Pages.第一次风格测试着装状态);
	public static final TrackPages _20402_第一次风格测试品牌选择 = new TrackPages("20402", Pages.第一次风格测试品牌选择);
	public static final TrackPages _20503_第一次风格测试颜色选择 = new TrackPages("20503", Pages.第一次风格测试颜色选择);
	public static final TrackPages _20604_第一次风格测试测试结果页面 = new TrackPages("20604", Pages.第一次风格测试测试结果页面);
	public static final TrackPages _20614_风格测试重新测试 = new TrackPages("20614", Pages.风格测试重新测试);
	public static final TrackPages _20311_风格测试着装状态 = new TrackPages("20311", Pages.风格测试着装状态);
	public static final TrackPages _20412_风格测试品牌选择 = new TrackPages("20412", Pages.风格测试品牌选择);
	public static final TrackPages _20513_风格测试颜色选择 = new TrackPages("20513", Pages.风格测试颜色选择);
	public static final TrackPages _20624_风格测试结果页面 = new TrackPages("20624", Pages.风格测试结果页面);
	public static final TrackPages _20701_选择切换城市 = new TrackPages("20701", Pages.选择切换城市);
	public static final TrackPages _21101_确认收货信息 = new TrackPages("21101", Pages.确认收货信息);
	public static final TrackPages _21201_选择收货信息 = new TrackPages("21201", Pages.选择收货信息);
	public static final TrackPages _21301_填写收货信息 = new TrackPages("21301", Pages.填写收货信息);
	public static final TrackPages _21401_我的订单页面 = new TrackPages("21401", Pages.我的订单页面);
	public static final TrackPages _21501_我的收藏页面穿衣日志 = new TrackPages("21501", Pages.我的收藏页面穿衣日志);
	public static final TrackPages _21502_我的收藏页面欲望清单 = new TrackPages("21502", Pages.我的收藏页面欲望清单);
	public static final TrackPages _21601_关于天气衣报 = new TrackPages("21601", Pages.关于天气衣报);
	public static final TrackPages _21901_关键字初始页 = new TrackPages("21901", Pages.关键字初始页);
	public static final TrackPages _21902_关键字的内容页 = new TrackPages("21902", Pages.关键字的内容页);
	public static final TrackPages _21903_关键字的推荐搭配页 = new TrackPages("21903", Pages.关键字的推荐搭配页);
	public static final TrackPages _22101_关键字小鸟投票页面 = new TrackPages("22101", Pages.关键字小鸟投票页面);
	public static final TrackPages _22201_关键字小鸟投票页面点击选项后分享页 = new TrackPages("22201", Pages.关键字小鸟投票页面点击选项后分享页);
	public static final TrackPages _22301_关键字查看相关单品详情 = new TrackPages("22301", Pages.关键字查看相关单品详情);
	public static final TrackPages _22302_相似商品详细信息 = new TrackPages("22302", Pages.相似商品详细信息);
	public static final TrackPages _22303_我的收藏页面单品详情 = new TrackPages("22303", Pages.我的收藏页面单品详情);
	public static final TrackPages _22304_推荐单品详细信息 = new TrackPages("22304", Pages.推荐单品详细信息);
	public static final TrackPages _22401_精选品牌单品详情 = new TrackPages("22401", Pages.精选品牌单品详情);
	public static final TrackPages _22402_我的订单页面商品详情 = new TrackPages("22402", Pages.我的订单页面商品详情);
	/**
	 * Declaration order is not numeric order here: 22601 comes before 22501.
	 */
	public static final TrackPages _22601_关键字查看相关商品页 = new TrackPages("22601", Pages.关键字查看相关商品页);
	public static final TrackPages _22501_推荐单品中相似商品列表页 = new TrackPages("22501", Pages.推荐单品中相似商品列表页);
	public static final TrackPages _23601_个人资料页面 = new TrackPages("23601", Pages.个人资料页面);
	
	/**
	 * Stores both arguments as given, with no checks, so a null code or page name is kept as null.
	 */
	public TrackPages(String pageId, Pages pageName) {
		this.pageId = pageId;
		this.pageName = pageName;
	}

}
