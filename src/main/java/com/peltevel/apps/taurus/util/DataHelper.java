/*
 * Static read and write helpers over the app's string key-value store (SPDataUtil), adding
 * app-specific settings to the base DataHelper. Flags are kept as the strings "true"/"false" and
 * read back with a default, so a flag holds its default until its setter writes the other value.
 * Keyword, keyword-list and weather-attire entries are cached as raw JSON text, and getters parse
 * that text with JsonUtil, returning null when it is missing or unparsable. Some keys are built
 * from today's date (DateUtil.FORMATTER1), an id, the city name or getCurrentVersion(), so their
 * flags reset when that part changes. The city is stored only as a code and resolved through
 * CityUtil, with CityUtil.DEFAULT_CITY as the fallback.
 */
package com.peltevel.apps.taurus.util;

import com.peltevel.apps.AppException;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.entity.QuizResult;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.JsonUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.SPDataUtil;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DataHelper extends com.peltevel.apps.util.DataHelper {

    /**
     * These strings are the stored key names: changing any of them makes values already saved
     * under the old key unreachable, and callers then see the default again.
     */
    private static final String CACHE_KEYWORD = "keyword";
    private static final String CACHE_KEYWORD_LIST = "keyword_list";
    private static final String CACHE_WEATHER_ATTIRE = "weather_attire";
    private static final String BRANDS_MENU_CLICKED = "brands_menu_clicked";
    /**
     * The value is used as a prefix with getCurrentVersion() appended (see 已自动拉开显示了关键字列表 and
     * 是否需要自动拉开显示关键字列表), so this flag is kept separately for each app version.
     */
    private static final String NEED_SHOW_KEYWORD_LIST = "is_first_launch_apk";
    private static final String KEYWORD_LIKE_TOAST = "keyword_like_toast";
    private static final String KEYWORD_CANCEL_LIKE_TOAST = "keyword_cancel_like_toast";
    private static final String ITEM_CANCEL_LIKE_TOAST = "item_cancel_like_toast";
    private static final String ITEM_LIKE_TOAST = "item_like_toast";
    private static final String KEYWORD_VOTE_SHOWN = "keyword_vote_shown_";
    /**
     * Prefix shared by two pairs of methods: one appends date and keywordId, the other appends
     * date, keywordId, optionId and city name.
     */
    private static final String KEYWORD_VOTE_BTN_CLICKED = "keyword_vote_btn_clicked_";
    /**
     * Prefix with the keyword id appended, e.g. "vote_toast7"; the stored value is "<formatted
     * date>_<id>".
     */
    private static final String VOTE = "vote_toast";
    private static final String ITEM_DISLIKE_TOAST = "item_dislike_toast";
    private static final String ITEM_CANCEL_DISLIKE_TOAST = "item_cancel_dislike_toast";
    private static final String CONFIG_NEWEST_VERSION = "newest_version";
    private static final String CONFIG_NEW_VERSION_URL = "new_version_url";
    private static final String CONFIG_LAST_SEEN_EVENT = "last_seen_event";
    private static final String CONFIG_LAST_SEEN_SHOP = "last_seen_shop";
    private static final String CONFIG_LAST_SEEN_TOPIC = "last_seen_topic";
    private static final String CONFIG_SERVICE_TEL = "service_tel";
    private static final String IS_GUIDE_PAGE = "is_guide_page";
    private static final String CONFIG_CITY_CODE = "city_code";
    private static final String CONFIG_CITY_NEAR_CITY = "city_near_city";
    private static final String CONFIG_CHECK_LAUNCH_INVITE_QUIZ_ALERT =
            "check_launch_invite_quiz_aert";
    private static final String CONFIG_QUIZ_RESULT_Q1 = "quiz_result_q1";
    private static final String CONFIG_QUIZ_RESULT_Q2 = "quiz_result_q2";
    private static final String CONFIG_QUIZ_RESULT_Q3 = "quiz_result_q3";
    private static final String CONFIG_QUIZ_RESULT_TAG_NAMES = "quiz_result_tag_names";
    private static final String CONFIG_IS_NEED_ITEM_POP = "is_need_item_pop";
    // 第一次启动app 认为是 此条记录没有配置过。
    private static final String CONFIG_LAST_LAUNCH_VERSION = "last_launch_version";
    private static final String CONFIG_NEED_GESTURE_GUIDE = "need_gesture_guide";

    /**
     * True only if storeVote ran for the same id on the same formatted date: storeVote(7) on day D
     * writes "D_7" under "vote_toast7", checkVote(7) that day builds "D_7" and matches, and the
     * next day it builds a different date and returns false.
     */
    public static boolean checkVote(int keywordId) {
        Date date = new Date();
        return StringUtils.equalsIgnoreCase(DateUtil.FORMATTER1.format(date) + "_" + keywordId,
                SPDataUtil.getData(VOTE + keywordId));
    }

    public static City getCity() {
        String code = SPDataUtil.getData(CONFIG_CITY_CODE);
        // An unset or empty code returns null without consulting CityUtil; a non-empty code gives
        // whatever CityUtil.getCityByCode returns.
        return StringUtils.isNotEmpty(code) ? CityUtil.getCityByCode(code) : null;
    }

    public static String getCityCodeOrDefault() {
        return getCityOrDefault().code;
    }

    public static String getCityNameOrDefault() {
        return getCityOrDefault().name;
    }

    /**
     * Falls back to CityUtil.DEFAULT_CITY when no city is stored, which lets getCityCodeOrDefault
     * and getCityNameOrDefault dereference the result directly.
     */
    public static City getCityOrDefault() {
        City result = getCity();
        if (result == null) {
            result = CityUtil.DEFAULT_CITY;
        }
        return result;
    }

    /**
     * Changing this string changes the version-suffixed keyword-list key and what 取得并更新最近一次启动的版本号
     * treats as a new version.
     */
    public static String getCurrentVersion() {
        return "1.7.3";
    }

    public static boolean getIsGuidePage() {
        // Boolean.valueOf is true only for "true" (any case), so anything else stored reads as
        // false; the "true" default keeps the guide page on until setNoneGuidePage runs.
        return Boolean.valueOf(SPDataUtil.getData(IS_GUIDE_PAGE, "true"));
    }

    /**
     * @return true 如果需要显示邀请用户做小测试的对话框。
     */
    public static boolean getIsLaunchInviteQuizAlert() {
        return Boolean.valueOf(SPDataUtil.getData(CONFIG_CHECK_LAUNCH_INVITE_QUIZ_ALERT, "true"));
    }

    public static boolean getIsNeedGestureGuide() {
        return Boolean.valueOf(SPDataUtil.getData(CONFIG_NEED_GESTURE_GUIDE, "true"));
    }

    public static boolean getIsNeedItemPop() {
        return Boolean.valueOf(SPDataUtil.getData(CONFIG_IS_NEED_ITEM_POP, "true"));
    }

    public static Keyword getKeyword(String keywordId) {
        Keyword result = null;
        // A blank id returns null without reading storage.
        if (StringUtils.isNotBlank(keywordId)) {
            String text = SPDataUtil.getData(CACHE_KEYWORD + keywordId);
            if (StringUtils.isNotBlank(text)) {
                Logger.d(DataHelper.class, "找到id为" + keywordId + "的关键字的缓存：" + text);
                try {
                    // A parse failure is only logged, so the caller gets null just as when nothing
                    // is cached.
                    result = (Keyword) JsonUtil.parseJson(text, Keyword.class);
                } catch (AppException e) {
                    Logger.e(DataHelper.class, "解析缓存的关键字对象时发生异常。text：" + text);
                }
            } else {
                Logger.d(DataHelper.class, "未能找到id为" + keywordId + "的关键字的缓存");
            }
        }
        return result;
    }

    public static Keywords getKeywords() {
        Keywords result = null;
        String text = SPDataUtil.getData(CACHE_KEYWORD_LIST);
        if (StringUtils.isNotBlank(text)) {
            Logger.d(DataHelper.class, "找到关键字列表的缓存：" + text);
            try {
                result = (Keywords) JsonUtil.parseJson(text, Keywords.class);
            } catch (AppException e) {
                Logger.e(DataHelper.class, "解析缓存的关键字列表对象时发生异常。text：" + text);
            }
        } else {
            Logger.d(DataHelper.class, "未能找到关键字列表的缓存");
        }
        return result;
    }

    public static String getLastSeenEvent() {
        // Defaults returned when nothing has been stored yet.
        return SPDataUtil.getData(CONFIG_LAST_SEEN_EVENT, "20120101.html");
    }

    public static String getLastSeenShop() {
        return SPDataUtil.getData(CONFIG_LAST_SEEN_SHOP, "00");
    }

    public static String getLastSeenTopic() {
        return SPDataUtil.getData(CONFIG_LAST_SEEN_TOPIC, "20120101.html");
    }

    public static boolean getNearCity() {
        // No default is passed; an unset value reaches Boolean.parseBoolean and reads as false
        // unless the store returns "true".
        return Boolean.parseBoolean(SPDataUtil.getData(CONFIG_CITY_NEAR_CITY));
    }

    public static String getNewVersionUrl() {
        return SPDataUtil.getData(CONFIG_NEW_VERSION_URL);
    }

    public static String getNewestVersion() {
        return SPDataUtil.getData(CONFIG_NEWEST_VERSION, "1.7.3");
    }

    /**
     * Always returns a new object; each field is whatever the store returns for its key, with no
     * default applied.
     */
    public static QuizResult getQuizResult() {
        QuizResult result = new QuizResult();
        result.q1 = SPDataUtil.getData(CONFIG_QUIZ_RESULT_Q1);
        result.q2 = SPDataUtil.getData(CONFIG_QUIZ_RESULT_Q2);
        result.q3 = SPDataUtil.getData(CONFIG_QUIZ_RESULT_Q3);
        result.tagNames = SPDataUtil.getData(CONFIG_QUIZ_RESULT_TAG_NAMES);
        return result;
    }

    public static String getServiceTel() {
        return SPDataUtil.getData(CONFIG_SERVICE_TEL, "400-000-0000");
    }

    public static WeatherAttire getWeatherAttrie() {
        WeatherAttire result = null;
        String text = SPDataUtil.getData(CACHE_WEATHER_ATTIRE);
        // A blank or missing cache leaves the result null.
        if (StringUtils.isBlank(text)) {
            // no-op
        } else {
            Logger.d(DataHelper.class, "找到缓存的街拍：" + text);
            try {
                result = (WeatherAttire) JsonUtil.parseJson(text, WeatherAttire.class);
            } catch (AppException e) {
                Logger.e(DataHelper.class, "解析缓存的街拍对象时发生异常。text：" + text);
            }
        }
        return result;
    }

    public static boolean isBrandsMenuClicked() {
        return Boolean.valueOf(SPDataUtil.getData(BRANDS_MENU_CLICKED, "false"));
    }

    /**
     * 有新版本。
     * @return true 如果有新版本的下载地址
     */
    public static boolean isNewVersionAvailable() {
        // storeNewVersionUrl removes the key when given an empty url, so this reads false again
        // after that.
        return StringUtils.isNotEmpty(getNewVersionUrl());
    }

    public static void setBrandsMenuClicked() {
        SPDataUtil.setData(BRANDS_MENU_CLICKED, "true");
    }

    public static void setLastSeenEvent(String eventId) {
        SPDataUtil.setData(CONFIG_LAST_SEEN_EVENT, eventId);
    }

    public static void setLastSeenShop(String shopId) {
        SPDataUtil.setData(CONFIG_LAST_SEEN_SHOP, shopId);
    }

    public static void setLastSeenTopic(String topicId) {
        SPDataUtil.setData(CONFIG_LAST_SEEN_TOPIC, topicId);
    }

    public static void setNoneGuidePage() {
        SPDataUtil.setData(IS_GUIDE_PAGE, "false");
    }

    public static void setNoneLaunchInviteQuizAlert() {
        SPDataUtil.setData(CONFIG_CHECK_LAUNCH_INVITE_QUIZ_ALERT, "false");
    }

    public static void setNotNeedGestureGuide() {
        SPDataUtil.setData(CONFIG_NEED_GESTURE_GUIDE, "false");
    }

    public static void setNotNeedItemPop() {
        SPDataUtil.setData(CONFIG_IS_NEED_ITEM_POP, "false");
    }

    public static void setServiceTel(String serviceTel) {
        SPDataUtil.setData(CONFIG_SERVICE_TEL, serviceTel);
    }

    public static void storeCity(City city) {
        // A null city is ignored and the previously stored code stays.
        if (city != null) {
            SPDataUtil.setData(CONFIG_CITY_CODE, city.code);
        }
    }

    public static void storeCityByCode(String cityCode) {
        // Only a code that CityUtil resolves is stored; an unknown code leaves the stored city
        // unchanged.
        City city = CityUtil.getCityByCode(cityCode);
        if (city != null) {
            SPDataUtil.setData(CONFIG_CITY_CODE, city.code);
        }
    }

    /**
     * 缓存给定的关键字。
     * @param keywordId 关键字的ID
     * @param text 缓存的内容。
     */
    public static void storeKeyword(String keywordId, String text) {
        // The text is stored as given and parsed only in getKeyword, so invalid JSON shows up
        // there as a null result.
        SPDataUtil.setData(CACHE_KEYWORD + keywordId, text);
    }

    public static void storeKeywords(String text) {
        SPDataUtil.setData(CACHE_KEYWORD_LIST, text);
    }

    public static void storeNearCity(boolean nearCity) {
        SPDataUtil.setData(CONFIG_CITY_NEAR_CITY, nearCity ? "true" : "false");
    }

    public static void storeNewVersionUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            // The url is stored with a fixed host prefix, so callers pass only the path part.
            SPDataUtil.setData(CONFIG_NEW_VERSION_URL, "http://app.example" + url);
        } else {
            SPDataUtil.removeData(CONFIG_NEW_VERSION_URL);
        }
    }

    public static void storeNewestVersion(String versionName) {
        SPDataUtil.setData(CONFIG_NEWEST_VERSION, versionName);
    }

    public static void storeQuizResult(QuizResult data) {
        // Empty fields are skipped rather than cleared, so a partial result merges with answers
        // stored earlier.
        if (data != null) {
            if (StringUtils.isNotEmpty(data.q1)) {
                SPDataUtil.setData(CONFIG_QUIZ_RESULT_Q1, data.q1);
            }
            if (StringUtils.isNotEmpty(data.q2)) {
                SPDataUtil.setData(CONFIG_QUIZ_RESULT_Q2, data.q2);
            }
            if (StringUtils.isNotEmpty(data.q3)) {
                SPDataUtil.setData(CONFIG_QUIZ_RESULT_Q3, data.q3);
            }
            if (StringUtils.isNotEmpty(data.tagNames)) {
                SPDataUtil.setData(CONFIG_QUIZ_RESULT_TAG_NAMES, data.tagNames);
            }
        }
    }

    public static void storeVote(int keywordId) {
        Date date = new Date();
        // Writes the exact value checkVote compares against.
        SPDataUtil.setData(VOTE + keywordId, DateUtil.FORMATTER1.format(date) + "_" + keywordId);
    }

    public static void storeWeatherAttire(String attire) {
        SPDataUtil.setData(CACHE_WEATHER_ATTIRE, attire);
    }

    public static boolean 不喜欢商品的提示是否已经出现过() {
        return Boolean.valueOf(SPDataUtil.getData(ITEM_DISLIKE_TOAST, "false"));
    }

    public static void 不喜欢商品的提示已出现() {
        SPDataUtil.setData(ITEM_DISLIKE_TOAST, "true");
    }

    public static void 关键字投票按钮已点击(String keywordId, String optionId) {
        Date date = new Date();
        String dateString = DateUtil.FORMATTER1.format(date);
        // The key joins date, keyword id, option id and the current city name, so a click is
        // remembered per day, keyword, option and city; the next day or after a city change this
        // reads false again.
        String veryUniqueString = dateString + keywordId + optionId + getCityNameOrDefault();
        SPDataUtil.setData(KEYWORD_VOTE_BTN_CLICKED + veryUniqueString, "true");
    }

    public static boolean 关键字投票按钮是否已点击(String keywordId, String optionId) {
        Date date = new Date();
        String dateString = DateUtil.FORMATTER1.format(date);
        String veryUniqueString = dateString + keywordId + optionId + getCityNameOrDefault();
        return Boolean.valueOf(SPDataUtil.getData(KEYWORD_VOTE_BTN_CLICKED + veryUniqueString, "false"));
    }

    public static void 关键字投票页已出现() {
        // A single key with nothing appended: once set, it stays true for every keyword and day.
        SPDataUtil.setData(KEYWORD_VOTE_SHOWN, "true");
    }

    public static boolean 关键字投票页是否已出现() {
        return Boolean.valueOf(SPDataUtil.getData(KEYWORD_VOTE_SHOWN, "false"));
    }

    /**
     * Returns the version stored at the previous launch (whatever the store gives for a missing
     * key on first run) and records the current one: with "1.7.2" stored it returns "1.7.2" and
     * stores "1.7.3", and any later call returns "1.7.3".
     */
    public static String 取得并更新最近一次启动的版本号() {

        String ret = DataHelper.getCurrentVersion();
        String lastVersion = SPDataUtil.getData(CONFIG_LAST_LAUNCH_VERSION);
        if (!StringUtils.equals(lastVersion, ret)) {
            SPDataUtil.setData(CONFIG_LAST_LAUNCH_VERSION, ret);
        }
        return lastVersion;
    }

    public static void 取消不喜欢商品的提示已出现() {
        SPDataUtil.setData(ITEM_CANCEL_DISLIKE_TOAST, "true");
    }

    public static boolean 取消不喜欢商品的提示是否已经出现过() {
        return Boolean.valueOf(SPDataUtil.getData(ITEM_CANCEL_DISLIKE_TOAST, "false"));
    }

    public static void 取消喜欢商品的提示已出现() {
        SPDataUtil.setData(ITEM_CANCEL_LIKE_TOAST, "true");
    }

    public static boolean 取消喜欢商品的提示是否已经出现过() {

        return Boolean.valueOf(SPDataUtil.getData(ITEM_CANCEL_LIKE_TOAST, "false"));
    }

    public static void 取消收藏关键字的提示已出现() {
        SPDataUtil.setData(KEYWORD_CANCEL_LIKE_TOAST, "true");
    }

    public static boolean 取消收藏关键字的提示是否已经出现过() {
        return Boolean.valueOf(SPDataUtil.getData(KEYWORD_CANCEL_LIKE_TOAST, "false"));
    }

    public static void 喜欢商品的提示已出现() {
        SPDataUtil.setData(ITEM_LIKE_TOAST, "true");
    }

    public static boolean 喜欢商品的提示是否已经出现过() {
        return Boolean.valueOf(SPDataUtil.getData(ITEM_LIKE_TOAST, "false"));
    }

    public static void 已自动拉开显示了关键字列表() {
        // Writes "false" under the key for the current version only; after getCurrentVersion()
        // changes, 是否需要自动拉开显示关键字列表 reads the new key's "true" default.
        SPDataUtil.setData(NEED_SHOW_KEYWORD_LIST + getCurrentVersion(), "false");
    }

    public static void 弹出关键字投票页的按钮已点击(String keywordId) {
        Date date = new Date();
        String dateString = DateUtil.FORMATTER1.format(date);
        // Day-scoped per keyword: the same keyword reads false again once the formatted date
        // changes.
        SPDataUtil.setData(KEYWORD_VOTE_BTN_CLICKED + dateString + keywordId, "true");
    }

    public static boolean 弹出关键字投票页的按钮是否已点击(String keywordId) {
        Date date = new Date();
        String dateString = DateUtil.FORMATTER1.format(date);
        return Boolean.valueOf(SPDataUtil.getData(KEYWORD_VOTE_BTN_CLICKED + dateString + keywordId, "false"));
    }

    /**
     * Writes the flag that 收藏关键字的提示是否已经出现过 reads.
     */
    public static void 收藏关键字的提示是否已出现() {
        SPDataUtil.setData(KEYWORD_LIKE_TOAST, "true");
    }

    public static boolean 收藏关键字的提示是否已经出现过() {
        return Boolean.valueOf(SPDataUtil.getData(KEYWORD_LIKE_TOAST, "false"));
    }

    public static boolean 是否需要自动拉开显示关键字列表() {
        return Boolean.valueOf(SPDataUtil.getData(NEED_SHOW_KEYWORD_LIST + getCurrentVersion(), "true"));
    }


}
