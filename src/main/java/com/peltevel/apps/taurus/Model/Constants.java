package com.peltevel.apps.taurus.Model;

/**
 * Shared values: the pay types are compared with the payType query value, the two names with the
 * authority of "taurus:" URLs, and the order id is appended to ORDER_DETAIL.
 */
public class Constants {
    public static final int WXPAY_TYPE = 3;
    public static final int ALPAY_TYPE = 2;
    public static final String TAURUS_PAY = "order_pay";
    public static final String TAURUS_SHARE = "tp_share";
    public static final String INDEX_URL = "http://www.shop.example/api/sf/index";
    /**
     * The order id is appended after "#oid=", e.g. id 123 gives "...order-detail#oid=123".
     */
    public static final String ORDER_DETAIL = "http://www.shop.example/api/sf/order-detail#oid=";
    public static final String CANDID_URL="http://www.shop.example/api/sf/candid";
    public static final String CANDID_INTRO_URL="http://www.shop.example/api/sf/candid-intro";

    //微信appID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    // 新浪微博账号
    public static final String SUGARLADY_WEIBO_ID						= "示例商城";
    public static final String SUGARLADY_SHARE_WEIBO					= "@示例商城";
    public static final String SUGARLADY_TENCENTWEIBO_ID				= "store_example";
    public static final String SUGARLADY_SHARE_TENCENTWEIBO				= "@store_example";
}
