/*
 * Builds request parameter maps and sends them through HttpUtil.ajaxRequest to several server
 * paths (addresses, favourites, orders, payment signing, keywords, weather attire, profile, login
 * and push data), and has JsonResponseHandler decode each reply into the named entity class. Most
 * getters follow one rule: a null response or one whose hasNoErr() is false yields null, and
 * otherwise the cast entity is returned. getDataState, getItemStates, getUserKeywordInfo and
 * listOrders instead return an empty object or array, and getShareAttireUrl returns "". Several
 * calls also write results into AppIdDataHelper or UserIdDataHelper storage, such as the app
 * version, service info, keywords, quiz style version and order status. The class keeps no state
 * of its own, so its calls need no particular order.
 */
package com.peltevel.apps.taurus.http;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.config.Env;
import com.peltevel.apps.entity.DataState;
import com.peltevel.apps.entity.JacksonEntity;
import com.peltevel.apps.entity.Position;
import com.peltevel.apps.entity.WelcomeImage;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.http.JsonResponseHandler;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.load.LightweightDownload;
import com.peltevel.apps.load.LoadResult;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.config.Constants;
import com.peltevel.apps.taurus.config.UrlConstants;
import com.peltevel.apps.taurus.entity.AddedAddress;
import com.peltevel.apps.taurus.entity.Address;
import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.taurus.entity.AliPaySignOrderInfo;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.entity.FavItems;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.ItemStates;
import com.peltevel.apps.taurus.entity.Items;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.entity.LastPages;
import com.peltevel.apps.taurus.entity.Order;
import com.peltevel.apps.taurus.entity.Orders;
import com.peltevel.apps.taurus.entity.PushPopupMessage;
import com.peltevel.apps.taurus.entity.PushPopupMessages;
import com.peltevel.apps.taurus.entity.SharedUrl;
import com.peltevel.apps.taurus.entity.Styles;
import com.peltevel.apps.taurus.entity.TPLoginResult;
import com.peltevel.apps.taurus.entity.Things;
import com.peltevel.apps.taurus.entity.UserInfo;
import com.peltevel.apps.taurus.entity.UserKeywordInfo;
import com.peltevel.apps.taurus.entity.WXPayReq;
import com.peltevel.apps.taurus.entity.WXPaySignOrderInfo;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.UserIdDataHelper;
import com.peltevel.apps.util.DateUtil;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Only static methods. Each call builds a fresh LinkedHashMap, so the parameters keep the order in
 * which they are put, with "cmd" always put first.
 */
public class ServerHelper {
    public static AddedAddress addAddress(Address address) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "addAddr");
        params.put("receiver", address.receiver);
        params.put("address", address.address);
        params.put("phone1", address.phone1);
        // The address is always sent with dft set to "1", whatever the Address holds.
        params.put("dft", "1");
        // isNotEmpty is false for both null and "", so phone2 is left out in those cases; a
        // whitespace-only phone2 is still sent.
        if (StringUtils.isNotEmpty(address.phone2)) {
            params.put("phone2", address.phone2);
        }

        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appTaurusItem", params,
            new JsonResponseHandler(AddedAddress.class));
        // A null response or one whose error check fails both collapse to null, so callers cannot
        // tell a network failure from a server error and must null-check the result.
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (AddedAddress)response;
        }
    }
    
    /**
     * Fire-and-forget: the result of ajaxRequest is discarded, so the caller gets no sign of
     * success or failure. The same holds for the other void commands below.
     */
    public static void addFavItem(String id) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "addFav");
        params.put("id", id);
        
        HttpUtil.ajaxRequest("/api/user", params, new JsonResponseHandler(null));
    }
    
    public static void addUnfavItem(String id) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "addUnfav");
        params.put("id", id);
        
        HttpUtil.ajaxRequest("/api/user", params, new JsonResponseHandler(null));
    }
    
    /**
     * Places no order itself; it sends the item ids, delivery address, payment type and coupons
     * under "checkOrder" and returns the server's Order, or null on failure.
     */
    public static Order checkOrder(String[] items, Address address, String payType, String coupons) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "checkOrder");
        // The ids are joined with commas, so {"a","b"} is sent as "a,b"; an empty array gives "".
        params.put("ids", StringUtils.join(items, ','));
        params.put("receiver", address.receiver);
        params.put("address", address.address);
        params.put("phone1", address.phone1);
        params.put("payType", payType);
        // coupons and payType are put as given, even when null or empty, unlike phone2 below.
        params.put("coupons", coupons);
        if (StringUtils.isNotEmpty(address.phone2)) {
            params.put("phone2", address.phone2);
        }

        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appTaurusItem", params,
            new JsonResponseHandler(Order.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (Order)response;
        }
    }
    
    public static void delAddress(String id) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "delAddr");
        params.put("id", id);
        
        HttpUtil.ajaxRequest("/api/appTaurusItem", params, new JsonResponseHandler(null));
    }
    
    public static void delFavItem(String id) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "delFav");
        params.put("id", id);
        
        HttpUtil.ajaxRequest("/api/user", params, new JsonResponseHandler(null));
    }
    
    public static void delUnfavItem(String id) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "delUnfav");
        params.put("id", id);
        
        HttpUtil.ajaxRequest("/api/user", params, new JsonResponseHandler(null));
    }
    
    /**
     * Asks the server to sign the order identified by orderId for Alipay and returns the signed
     * info, or null.
     */
    public static AliPaySignOrderInfo getAlipaySignParam(String orderId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "signParam");
        params.put("orderId", orderId);
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appTaurusAlipay", params,
            new JsonResponseHandler(AliPaySignOrderInfo.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (AliPaySignOrderInfo)response;
        }
    }
    
    /**
     * Never returns null: on failure it returns a new DataState and writes nothing to storage. On
     * success it stores the version, update URL and service contact data, then starts a download
     * for each welcome image that AppIdDataHelper reports as not yet cached.
     */
    public static DataState getDataState() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "getDataState");
        params.put("appid", Env.getAppId());
        params.put("appVersion", Env.getAppVersion());
        params.put("channel", Env.getChannel());
        params.put("ver", "3");
        
        // City and position are optional and are only sent when available.
        City city = AppIdDataHelper.getCity();
        if (city != null) {
            params.put("city", city.code);
        }
        
        Position pos = Env.obtainPosition(TaurusInitializer.getApp());
        if (pos != null) {
            params.put("pos", pos.toString());
        }
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appUAMisc", params,
            new JsonResponseHandler(DataState.class));
        final DataState result;
        if ((response == null) || !response.hasNoErr()) {
            result = new DataState();
        } else {
            result = (DataState)response;
            // An empty or whitespace-only server version is replaced by the running app version,
            // so storeNewestVersion then records the current version instead of a blank one.
            if (StringUtils.isBlank(result.version)) {
                result.version = Env.getAppVersion();
            }
            AppIdDataHelper.storeNewestVersion(result.version);
            AppIdDataHelper.storeNewVersionUrl(result.newVersionUrl);
            AppIdDataHelper.setServiceTel(result.serviceTel);
            AppIdDataHelper.setServiceMemo(result.serviceMemo);

            if (result.welcomeImages != null) {
                // Each image that needs caching gets its own LightweightDownload, which saves it
                // under Constants.TAURUS_PIC_DIR with the file name from its meta.
                for (int i = 0; i < result.welcomeImages.length; i++) {
                    if (AppIdDataHelper.isWelcomeImageNeedToCache(result.welcomeImages[i])) {
                        // Copied into a final local so the anonymous callback below can capture
                        // it.
                        final WelcomeImage wi = result.welcomeImages[i];
                        LightweightDownload download = new LightweightDownload();
                        download.download(null, new ILoadResultHandle<LoadResult<File>>() {
                            @Override
                            public void onResultHandle(LoadResult<File> loadResult) {
                                // The callback does not inspect loadResult; it records the image
                                // in AppIdDataHelper whenever the download reports a result.
                                AppIdDataHelper.addWelcomeImage(wi);
                            }

                        }, wi.meta.getUrl(), Constants.TAURUS_PIC_DIR, wi.meta.getFileName());
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Fetches one page of 10 favourite items.
     */
    public static FavItems getFavItems(int lastSeen) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "favList");
        params.put("size", String.valueOf(10));
        params.put("buy_url", "url_mobile");
        params.put("ver", "3");
        // A negative lastSeen means the first page, so last_seen is left out; for example, -1 is
        // omitted while 0 is sent as "0".
        if (lastSeen >= 0) {
            params.put("last_seen", String.valueOf(lastSeen));
        }
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/user", params,
            new JsonResponseHandler(FavItems.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (FavItems)response;
        }
    }
    
    /**
     * The dtype argument is sent under the "tips" key.
     */
    public static Item getItem(String itemId, int dtype) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "getItemInfo");
        params.put("id", itemId);
        params.put("tips", String.valueOf(dtype));
        params.put("ver", "4");
        params.put("special", "1");
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/item", params,
            new JsonResponseHandler(Item.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (Item)response;
        }
    }
    
    /**
     * Takes any number of ids and joins them with commas; for example, getItemStates("7", "9")
     * sends ids "7,9".
     */
    public static ItemStates getItemStates(String... itemIds) {
        String ids = StringUtils.join(itemIds, ",");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "getItemStates");
        params.put("ids", ids);
        params.put("ver", "2");
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/item", params,
            new JsonResponseHandler(ItemStates.class));
        final ItemStates result;
        if ((response == null) || !response.hasNoErr()) {
            // On failure an empty ItemStates is returned without the requested ids set on it.
            result = new ItemStates();
        } else {
            result = (ItemStates)response;
            // The requested ids are attached to the result as well.
            result.setItemIds(itemIds);
        }
        return result;
    }
    
    /**
     * Sends the current time formatted by DateUtil.FORMATTER9 and the stored city code (or the
     * default one). On success the keywords' toString() form is saved through UserIdDataHelper
     * before it is returned.
     */
    public static Keywords getKeywords() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "keywords");
        params.put("datetime", DateUtil.FORMATTER9.format(new Date()));
        params.put("city", AppIdDataHelper.getCityCodeOrDefault());
        params.put("ver", "4");
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(Keywords.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            Keywords kwds = (Keywords)response;
            UserIdDataHelper.storeKeywords(kwds.toString());
            return kwds;
        }
    }
    
    /**
     * On success the detail's toString() form is stored under its kid in AppIdDataHelper.
     */
    public static Keyword getKwdDetail(String kid) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "kwdDetail");
        params.put("kid", kid);
        params.put("city", AppIdDataHelper.getCityCodeOrDefault());
        params.put("ver", "3");
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(Keyword.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            Keyword result = (Keyword)response;
            AppIdDataHelper.storeKeyword(kid, result.toString());
            return result;
        }
    }
    
    /**
     * Fetches 8 favourited keywords per page; a null or empty start leaves the key out and asks
     * for the first page.
     */
    public static Keywords getKwdFavList(String start) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "kwdFavList");
        params.put("size", "8");
        params.put("ver", "2");
        if (StringUtils.isNotEmpty(start)) {
            params.put("start", start);
        }
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(Keywords.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (Keywords)response;
        }
    }
    
    /**
     * Returns the items for keyword kid, or null on failure.
     */
    public static Items getKwdItems(String kid) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "kwdItems");
        params.put("kid", kid);
        params.put("ver", "2");
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(Items.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (Items)response;
        }
    }

    /**
     * Returns the things for keyword kid, or null on failure.
     */
    public static Things getKwdThings(String kid) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "kwdThings");
        params.put("kid", kid);
        params.put("ver", "2");
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(Things.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (Things)response;
        }
    }
    
    /**
     * Besides returning LastPages, this compares the server's styles version with the stored quiz
     * styles version and updates local flags when they differ.
     */
    public static LastPages getLastEvent() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "getLastPages");
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(LastPages.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            LastPages result = (LastPages)response;
            String localVersion = AppIdDataHelper.getQuizStylesVersion();
            // StringUtils.equals treats two nulls as equal, so nothing changes when neither side
            // has a version.
            if (!StringUtils.equals(result.styles, localVersion)) {
                // Stored version "a" with server "b": "b" is stored and the new-styles flag is
                // set. No stored version with server "b": "b" is stored but no flag is set. Stored
                // "a" with blank server: nothing is stored, but the flag is still set.
                if (StringUtils.isNotBlank(result.styles)) {
                    AppIdDataHelper.storeQuizStylesVersion(result.styles);
                }
                if (StringUtils.isNotEmpty(localVersion)) {
                    // The flag is read first, so it is only written when it is not already set.
                    if (!AppIdDataHelper.isNewQuizStyles()) {
                        AppIdDataHelper.storeIsNewQuizStyles(true);
                    }
                }
            }
            return result;
        }
    }
    
    /**
     * Returns only the first message of the reply, or null when the call fails or the list is null
     * or empty.
     */
    public static PushPopupMessage getPushMsg(String lastseen) {
        // An empty or null lastseen is sent as "-1".
        String realLastSeen = StringUtils.isEmpty(lastseen) ? "-1" : lastseen;
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "getPushMsg");
        // The appid here is the fixed "taurus2", not Env.getAppId() as in getDataState.
        params.put("appid", "taurus2");
        params.put("lastseen", realLastSeen);
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appUAMisc", params,
            new JsonResponseHandler(PushPopupMessages.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            PushPopupMessages ppms = (PushPopupMessages)response;
            return (ppms.l == null || ppms.l.length == 0) ? null : ppms.l[0];
        }
    }

    /**
     * Returns "" instead of null on failure. The share URL is always rebuilt on
     * UrlConstants.SERVER_HOST.
     */
    public static String getShareAttireUrl(int kid, String date, String temp) {
        // The stored city or its default supplies both the code and the name.
        City city = AppIdDataHelper.getCityOrDefault();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "shareurl");
        params.put("city", city.code);
        params.put("cityStr", city.name);
        params.put("id", String.valueOf(kid));
        params.put("date", date);
        params.put("temp", temp);
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(SharedUrl.class));
        if ((response == null) || !response.hasNoErr()) {
            return "";
        } else {
            String url = ((SharedUrl)response).url;
            // A URL that does not start with SERVER_HOST keeps only the part after the last
            // "/api/taurusShare/". For example, ".../api/taurusShare/abc" becomes SERVER_HOST +
            // "/api/taurusShare/abc". If that separator is absent, the part is "" and the path
            // ends at the slash.
            if (!StringUtils.startsWith(url, UrlConstants.SERVER_HOST)) {
                String uid = StringUtils.substringAfterLast(url, "/api/taurusShare/");
                url = UrlConstants.SERVER_HOST + "/api/taurusShare/" + uid;
            }
            return url;
        }
    }
    
    /**
     * Asks for up to 10 items similar to itemId.
     */
    public static Items getSimilarItems(String itemId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "getSimilarItems");
        params.put("item", itemId);
        params.put("size", String.valueOf(10));
        params.put("ver", "3");
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(Items.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (Items)response;
        }
    }
    
    /**
     * Returns the style list, or null on failure.
     */
    public static Styles getStyles() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "getStyles");
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(Styles.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (Styles)response;
        }
    }
    
    /**
     * Returns the basic profile of the user the request is made for, or null on failure.
     */
    public static UserInfo getUserInfo() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "getBasic");
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/profile", params,
            new JsonResponseHandler(UserInfo.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (UserInfo)response;
        }
    }
    
    /**
     * Never returns null: a failed call yields an empty UserKeywordInfo.
     */
    public static UserKeywordInfo getUserKeywordInfo(String kid) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "getUserKeywordInfo");
        params.put("kid", kid);
        params.put("city", AppIdDataHelper.getCityCodeOrDefault());
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(UserKeywordInfo.class));
        if ((response == null) || !response.hasNoErr()) {
            return new UserKeywordInfo();
        } else {
            return (UserKeywordInfo)response;
        }
    }
    
    /**
     * The reply is checked at two levels: the outer WXPaySignOrderInfo and its nested params must
     * each be non-null and pass hasNoErr(). Only the nested WXPayReq is returned.
     */
    public static WXPayReq getWXPayReq(String orderId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "signParam");
        params.put("orderId", orderId);

        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/wxpay", params,
            new JsonResponseHandler(WXPaySignOrderInfo.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } 
        
        // Reached only when the outer response passed its check.
        WXPaySignOrderInfo wxReqInfo = (WXPaySignOrderInfo)response;
        if (wxReqInfo.params == null || !wxReqInfo.params.hasNoErr()) {
            return null;
        } else {
            return wxReqInfo.params;
        }
    }

    /**
     * Sends the city, device and app details and the current time formatted by
     * DateUtil.FORMATTER9.
     */
    public static WeatherAttire getWeatherAttire(String cityCode) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "getWeatherAttire");
        params.put("city", cityCode);
        params.put("phoneType", "android");
        params.put("ver", "7");
        params.put("datetime", DateUtil.FORMATTER9.format(new Date()));
        params.put("appVersion", Env.getAppVersion());
        // Sent as width and height joined by "|"; for example, 360 and 640 give "360|640".
        params.put("resolution", Configs.devicePointWidth + "|" + Configs.devicePointHeight);
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(WeatherAttire.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (WeatherAttire)response;
        }
    }
    
    /**
     * Returns the saved addresses, or null on failure.
     */
    public static Addresses listAddresses() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "listAddresses");
    
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appTaurusItem", params,
            new JsonResponseHandler(Addresses.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (Addresses)response;
        }
    }
    
    /**
     * Fetches one page of 5 orders. Failure yields an array of length 0, so callers can iterate
     * without a null check.
     */
    public static Order[] listOrders(int page) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "listOrders");
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(5));
        params.put("ver", "2");
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appTaurusItem", params,
            new JsonResponseHandler(Orders.class));
        final Order[] result;
        if ((response == null) || !response.hasNoErr()) {
            result = new Order[0];
        } else {
            result = ((Orders)response).i;
            // On success the fetched orders are passed to UserIdDataHelper.updateOrderStatus
            // before they are returned.
            UserIdDataHelper.updateOrderStatus(result);
        }
        return result;
    }
    
    /**
     * The caller supplies the whole parameter map, including cmd. This uses the ajaxRequest
     * overload with an extra boolean, passed as false.
     */
    public static void logout(LinkedHashMap<String, String> params) {
        HttpUtil.ajaxRequest("/api/login", params, false, new JsonResponseHandler(Void.class));
    }
    
    /**
     * Marks keyword kid as a favourite; fire-and-forget.
     */
    public static void requestKwdFav(String kid) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "kwdFav");
        params.put("kid", kid);
        
        HttpUtil.ajaxRequest("/api/appDailyAttire", params, new JsonResponseHandler(null));
    }
    
    /**
     * Removes keyword kid from the favourites; fire-and-forget.
     */
    public static void requestKwdUnfav(String kid) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "kwdUnfav");
        params.put("kid", kid);
        
        HttpUtil.ajaxRequest("/api/appDailyAttire", params, new JsonResponseHandler(null));
    }
    
    /**
     * Decoded without a target class; returns the raw JacksonEntity on success, or null.
     */
    public static JacksonEntity setDftAddress(String addressId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "setDftAddr");
        params.put("id", addressId);
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appTaurusItem", params,
            new JsonResponseHandler(null));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return response;
        }
    }
    
    /**
     * The arguments go under other key names: userName as "id", headImage as "token", captchaCode
     * as "data" and tpToken as "auth_data". Any change must keep this mapping.
     */
    public static TPLoginResult tpLogin(String type, String userName, String nick, String 
            headImage, String captchaCode, String tpToken) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "tplogin");
        params.put("type", type);
        params.put("id", userName);
        params.put("nick", nick);
        params.put("token", headImage);
        params.put("data", captchaCode);
        params.put("auth_data", tpToken);
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/register", params,
            new JsonResponseHandler(TPLoginResult.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return (TPLoginResult)response;
        }
    }
    
    /**
     * Sends the full basic profile in one request; age and genderId go as decimal strings.
     */
    public static void updateUserInfo(String phone, String email, int age, int genderId, String aurl, 
            String dispName) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "upBasic");
        params.put("aurl", aurl);
        params.put("disp_name", dispName);
        // A blank phone or email is sent as the one-character string "\b" rather than being left
        // out.
        params.put("phone", StringUtils.isNotBlank(phone) ? phone : "\b");
        params.put("email", StringUtils.isNotBlank(email) ? email : "\b");
        params.put("age", String.valueOf(age));
        params.put("gender", String.valueOf(genderId));
        
        HttpUtil.ajaxRequest("/api/profile", params, new JsonResponseHandler(Void.class));
    }
    
    /**
     * Registers the push token with the server under namespace "MiPush" and this app's id;
     * fire-and-forget.
     */
    public static void uploadMiPushGenId(String genId) {
        // The JSON is assembled by concatenation with the values inserted verbatim; for example,
        // token g1, city c and version v give {"token":"g1","city":"c","appVersion":"v"}.
        String json = "{\"token\":\"" + genId + "\",\"city\":\"" + AppIdDataHelper.getCityCodeOrDefault() + 
            "\",\"appVersion\":\"" + Env.getAppVersion() + "\"}";
            
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "upData");
        params.put("appid", Env.getAppId());
        params.put("ns", "MiPush");
        params.put("data", json);
        
        HttpUtil.ajaxRequest("/api/appUAMisc", params, new JsonResponseHandler(null));
    }

    /**
     * Sends the style filter as q1 and the app version as v. Returns the base entity on success,
     * or null.
     */
    public static JacksonEntity uploadQuizResult(String styleFilter) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "quizNew");
        params.put("q1", styleFilter);
        params.put("v", Env.getAppVersion());
        
        JacksonEntity response = (JacksonEntity)HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(JacksonEntity.class));
        if ((response == null) || !response.hasNoErr()) {
            return null;
        } else {
            return response;
        }
    }

    /**
     * Sends the vote value with the keyword id and the stored or default city code; the result is
     * ignored.
     */
    public static void voteKeyword(String kid, String voteTo) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cmd", "voteKeyword");
        params.put("kid", kid);
        params.put("city", AppIdDataHelper.getCityCodeOrDefault());
        params.put("voteTo", voteTo);
        
        HttpUtil.ajaxRequest("/api/appDailyAttire", params,
            new JsonResponseHandler(Void.class));
    }
}
