/*
 * Collects the numeric codes and extra key strings used when tracking and opening detail pages.
 * The int groups are: a display mode for the item page (1 shows similar items without reasons, 0
 * the reverse), entry codes for how an item or a web page was reached, and page numbers 1 to 16.
 * The string groups are Intent extra keys for the item page mode and entry, the web page title and
 * url, the image urls, and the item itself. Values repeat across groups, so a receiver must know
 * which parameter name a code arrived under.
 */
package com.peltevel.apps.taurus.config;

/**
 * 记录埋点中与详情页相关的编号，参数名称，以及参数编号，提供给所有界面使用
 */
public class PageConstants {

    /** 商品页面展现模式：显示相似商品，不显示推荐理由 */
    public static final int 商品页面展现模式_显示相似商品_不显示推荐理由 = 1;

    /** 商品页面展现模式：显示推荐理由，不显示相似商品 */
    public static final int 商品页面展现模式_显示推荐理由_不显示相似商品 = 0;

    /** 查看商品入口代码：我的收藏  */
    public static final int 查看商品入口代码_我的收藏 = 0;

    /** 查看商品入口代码：推荐单品 */
    public static final int 查看商品入口代码_推荐单品 = 1;

    /** 查看商品入口代码：相似商品 */
    public static final int 查看商品入口代码_相似商品 = 2;

    /** 查看商品入口代码：关键字 */
    public static final int 查看商品入口代码_关键字 = 3;

    /** 查看商品入口代码：我的订单 */
    public static final int 查看商品入口代码_我的订单 = 4;

    /** 查看商品入口代码：精选品牌 */
    public static final int 查看商品入口代码_精选品牌 = 5;

    /** 查看商品入口代码：专题 */
    public static final int 查看商品入口代码_专题 = 6;

    /** 查看商品入口代码：活动 */
    public static final int 查看商品入口代码_活动 = 7;

    /** 查看商品入口代码：首页精彩推荐 */
    public static final int 查看商品入口代码_首页精彩推荐 = 8;

    /** 查看网页入口代码：关于 */
    public static final int 查看网页入口代码_关于页面 = 8;

    /** 查看网页入口代码：在LOOK页面中展示url */
    public static final int 查看网页入口代码_关键字LOOK页面 = 10;

    /** 查看网页入口代码：购买信息 */
    public static final int 查看网页入口代码_购买信息 = 9;

    /** 查看网页入口代码：确认下单页中单品的优惠券 */
    public static final int 查看网页入口代码_确认下单页面击优惠券 = 11;

    /** 查看网页入口代码：填写收货地址界面的优惠券 */
    public static final int 查看网页入口代码_填写收货地址页点击优惠券 = 12;

    /** 查看网页入口代码：首页精彩推荐 */
    public static final int 查看网页入口代码_首页精彩推荐 = 13;

    /** 页面编码：首页 */
    public static final int 页面编号_主页 = 1;

    /** 页面编码：着装投票 */
    public static final int 页面编号_着装投票 = 2;

    /** 页面编码：推荐单品 */
    public static final int 页面编号_推荐单品 = 3;

    /** 页面编码：未来天气预报 */
    public static final int 页面编号_未来天气预报 = 4;

    /** 页面编码：菜单页面 */
    public static final int 页面编号_菜单页面 = 5;

    /** 页面编码：关键字列表 */
    public static final int 页面编号_关键字列表 = 6;

    /** 页面编码：精选品牌页面 */
    public static final int 页面编号_精选品牌页面 = 7;

    /** 页面编码：我的订单页面 */
    public static final int 页面编号_我的订单页面 = 8;

    /** 页面编码：我的收藏页面穿衣日志 */
    public static final int 页面编号_我的收藏页面穿衣日志 = 9;

    /** 页面编码：我的收藏页面欲望清单 */
    public static final int 页面编号_我的收藏页面欲望清单 = 10;

    /** 页面编码：风格测试 */
    public static final int 页面编号_风格测试 = 11;

    /** 页面编码：关于天气衣报 */
    public static final int 页面编号_关于天气衣报 = 12;

    /** 页面编码：应用推荐 */
    public static final int 页面编号_应用推荐 = 13;

    /** 页面编码：专题页面 */
    public static final int 页面编号_专题页面 = 14;

    /** 页面编码：活动页面 */
    public static final int 页面编号_活动页面 = 15;

    /** 页面编码：个人资料页面 */
    public static final int 页面编号_个人资料页面 = 16;
    
    /** 参数名：不同页面进入单品详情页带的参数类型  */
    public static final String 参数名_不同页面进入单品详情页带的参数 = "不同页面进入单品详情页带的参数";


    /** 参数名：商品页面展现模式  */
    public static final String 参数名_商品页面展现模式 = "参数名_商品页面展现模式";

    /** 参数名：查看商品入口代码 */
    public static final String 参数名_查看商品入口代码 = "参数名_查看商品入口代码";

    /** 参数名：查看网页入口代码  */
    public static final String 参数名_查看网页入口代码 = "参数名_查看网页入口代码";

    /** 参数名：显示Webview页面的title */
    public static final String 显示Webview页面的title = "显示Webview页面的title";

    /** 参数名：显示Webview页面的url */
    public static final String 显示Webview页面的url = "显示Webview页面的url";

    /** 参数名：显示商品大图的URL */
    public static final String 显示商品大图url = "显示商品大图url";

    /** 参数名：显示商品小图的URL */
    public static final String 显示商品小图url = "显示商品小图url";

    /** 参数名：商品对象 */
    public static final String 参数名_商品对象 = "参数名_商品对象";
    
    
    /**
     * Keys for passing an item's fields one by one instead of as a single 参数名_商品对象. Each value
     * matches its constant name as a string, except the one for mPrice.
     */
    public static final String 参数名_商品id = "参数名_商品id";
    
    public static final String 参数名_商品title = "参数名_商品title";

    public static final String 参数名_商品img = "参数名_商品img";
    
    public static final String 参数名_商品price = "参数名_商品price";
    
    /**
     * Its value spells mprice in lower case, unlike the constant name. Extra keys match
     * case-sensitively, so sender and receiver must both use this constant rather than retyping
     * the string.
     */
    public static final String 参数名_商品mPrice = "参数名_商品mprice";
    
    public static final String 参数名_商品brand = "参数名_商品brand";
    
    /**
     * Last of the per-field keys; here the string value keeps the camel case of payType.
     */
    public static final String 参数名_商品payType = "参数名_商品payType";
    
}
