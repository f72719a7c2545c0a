/*
 * Defines the server host, the taurus link scheme with its hosts and parameter keys, and the share
 * and page URLs. A static map lists the known servers and serverKey picks one, so SERVER_HOST is
 * fixed when the class initializes. The share URLs append Env.getChannel(), which is also read
 * once at class initialization, and several carry a {0} placeholder for the caller to fill. The
 * paths at the end have no host, so the caller must join them to one.
 */
package com.peltevel.apps.taurus.config;

import com.peltevel.apps.config.Env;

import java.util.HashMap;
import java.util.Map;

public class UrlConstants {


    /**
     * Read only during class initialization, by SERVER_HOST below.
     */
    private static Map<String, String> servers = new HashMap<>();
    /**
     * Selects the servers entry. Switching to another key, such as staging, changes every URL
     * built from SERVER_HOST.
     */
    private static final String serverKey = "app";

    /**
     * H5协议PROTOCOL
     */
    public static final String HTTP_PROTOCOL = "http://";
    public static final String HTTPS_PROTOCOL = "https://";
    /**
     * Scheme, hosts and parameter keys for taurus-scheme links. PHONE_SCHEMA is the standard tel
     * scheme.
     */
    public static final String TAURUS_PROTOCOL_SCHEMA = "taurus";
    public static final String PHONE_SCHEMA = "tel";

    /**
     * host定义
     */
    public static final String TAURUS_PROTOCOL_HOST_COLLECT = "collect_click";
    public static final String TAURUS_PROTOCOL_HOST_ORDER = "order_click";
    public static final String TAURUS_PROTOCOL_HOST_BUYINFO = "buy_info";
    public static final String TAURUS_PROTOCOL_HOST_OUT_JUMP = "out_jump";
    public static final String TAURUS_PROTOCOL_HOST_JUMP = "page_jump";

    /**
     * 参数KEY定义
     */
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_ID = "id";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_TITLE = "title";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_COLLECT = "collect";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_IMG = "img";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_URL = "url";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_MSG = "msg";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_PRICE = "price";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_MPRICE = "mPrice";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_OPRICE = "oPrice";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_EXTRA = "extra";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_OURL = "ourl";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_VOLUMN = "volumn";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_BRAND = "brand";
    /**
     * These wire names are abbreviated (clrNm, szNm) and differ from the constant names, so build
     * and parse links through the constants.
     */
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_COLOR = "clrNm";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_SIZE = "szNm";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_PAGE = "page";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_ACTION = "action";
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_PAYTYPE = "payType";

    /**
     * 活动页CIDS的KEY字段
     */
    public static final String TAURUS_PROTOCOL_PARAMETER_KEY_CIDS = "cids";

    public static final String TAURUS_PROTOCOL_GET_PAGEINFO = "get_page_info";

    /**
     * 图片详情页面
     */
    public static final String TAURUS_PROTOCOL_IMAGE_INFO = "image_info";

    public static final String TAURUS_PROTOCOL_GOOD_COUPON = "good_coupon";

    public static final String TAURUS_PROTOCOL_VIEW_ITEM = "view_item";

    /**
     * A fixed image host that does not follow serverKey.
     */
    public static final String IMAGE_HOST = "http://images2.vendorshop.example";

    static {
        servers.put("app", "http://app.vendorshop.example");
        servers.put("staging", "http://app-staging.vendorshop.example");
        servers.put("office", "http://office.vendorshop.example");
        servers.put("admin", "https://admin.vendorshop.example");
        // Keys 102, 200 and 222 map to local network hosts, the first with an explicit port.
        servers.put("102", "http://192.168.1.102:8111");
        servers.put("200", "http://192.168.1.200");
        servers.put("222", "http://192.168.1.222");
    }

    /**
     * Must stay below the static block. Static initializers run in text order, so if this line sat
     * above the block, this get would see an empty map and yield null.
     */
    public static final String SERVER_HOST = servers.get(serverKey);
    
    /**微信分享url*/
    public static final String ITEM_SHARE_WX_URL = SERVER_HOST+"/api/taurusShareItem/{0}?mms=379dfc66cf7a46c0b111e35a6e6d5ed5&channel=" + Env.getChannel();
    
    /**分享look*/
    public static final String SHARE_KEYWORD_URL = SERVER_HOST + "/api/taurusShareKeyword/{0}?mms=087e4ce490df47a5b5c3c9c8dc6d83c9&channel=" + Env.getChannel();
    
    /**关于*/
    public static final String ABOUT_SHARE_URL=SERVER_HOST+"/api/jump?to=%2Fm%2Ftaurus%2Fdown_app.html%3Fchannel%3D"+ Env.getChannel() + "&mms=a597b2fa220947bca4757a77760f4546";
    
    /**分享穿搭*/
    public static final  String SHARE_ATTIRE = "{0}?mms=e12bd4655c1943d087a6d9628e0eca19&channel=" + Env.getChannel();
    
    /**分享LOOK*/
    public static final  String SHARE_KEYWORD_AD_URL =SERVER_HOST+ "/api/jump?to={0}&mms=8bafb626f5284aab80c271ade300e297&channel=" + Env.getChannel();

    /**商家合作URL*/
    public static final  String BUSINESS_COOP_URL = SERVER_HOST+ "/api/appDailyAttire/pages/business_coop";


    /**
     * Paths without a host, unlike BUSINESS_COOP_URL, which already includes SERVER_HOST.
     */
    public static final  String ITEM_CANBUY_URL = "/api/appDailyAttire/pages/item";

    public static final  String ITEM_GUIDE_URL = "/api/appDailyAttire/pages/shopping_guide";

    public static final  String ITEM_BRAND_URL = "/api/appDailyAttire/pages/brand";

    public static final String ITEM_SHOP_URL = "/m/taurus/sugar_shop.html";

    public static final String ORDER_COUPON_URL = "/m/taurus/order_coupon.html";
}
