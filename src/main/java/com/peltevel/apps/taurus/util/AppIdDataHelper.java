/*
 * Wraps SPDataUtil's app-level key/value store in typed getters and setters for app settings,
 * one-shot UI flags, the chosen city, cached keywords and a list of welcome images, plus file
 * helpers under Constants directories. Most values are stored as strings: booleans are written as
 * "true"/"false" and read back with Boolean.valueOf, so a missing key yields the default given at
 * each read. Welcome images tie the store to files: addWelcomeImage prunes the stored list,
 * isWelcomeImageNeedToCache checks an image against it, and getWelcomeImage returns the cached
 * file of the first entry whose dates cover today. Some keys are built at call time from the app
 * version, today's date or the current city, so their flags start over when those change.
 */
package com.peltevel.apps.taurus.util;

import android.content.Context;

import com.peltevel.apps.AppException;
import com.peltevel.apps.config.Env;
import com.peltevel.apps.entity.WelcomeImage;
import com.peltevel.apps.taurus.config.Constants;
import com.peltevel.apps.taurus.config.UrlConstants;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.JsonUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.SPDataUtil;
import com.peltevel.apps.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class AppIdDataHelper {

    private static final String CONFIG_SERVICE_TEL = "service_tel";
    private static final String CONFIG_SERVICE_MEMO = "service_memo";
    private static final String CONFIG_NEW_VERSION_URL = "new_version_url";
    private static final String CONFIG_NEWEST_VERSION = "newest_version";
    private static final String CONFIG_APP_VERSION_CODE = "version_code";
    private static final String CONFIG_QUIZ_RESULT_Q1 = "quiz_result_q1";
    private static final String CONFIG_MID = "mid";
    private static final String CONFIG_FIRST_LAUNCH = "first_launch";
    private static final String CONFIG_LAST_SEEN_EVENT = "last_seen_event";
    private static final String CONFIG_LAST_SEEN_NOTIFICATION = "last_seen_notification";
    private static final String CONFIG_LAST_SEEN_SHOP = "last_seen_shop";
    private static final String CONFIG_LAST_SEEN_TOPIC = "last_seen_topic";
    private static final String CONFIG_CITY_CODE = "city_code";
    private static final String CONFIG_CITY_NEAR_CITY = "city_near_city";
    private static final String CONFIG_IS_NEED_ITEM_POP = "is_need_item_pop";
    private static final String CONFIG_NEED_GESTURE_GUIDE = "need_gesture_guide";
    /**
     * Holds welcome image entries joined by ";", each entry read as comma-separated id, start date
     * in yyyyMMdd form, and number of valid days.
     */
    private static final String CONTIF_WELCOME_IMAGES = "welcome_images";
    private static final String EVENT_IMAGE_ID = "evnet_image_id";
    private static final String SHOP_IMAGE_ID = "shop_image_id";
    private static final String TOPIC_IMAGE_ID = "topic_image_id";
    /**
     * Prefix only; the category slug is appended to form one key per category.
     */
    private static final String CACHE_KEYWORD = "keyword";
    /**
     * Prefix only; the current city name is appended, so each city keeps its own stored value.
     */
    private static final String CACHE_WEATHER_ATTIRE_STYLE = "cache_weather_attire_style_";
    private static final String IS_GUIDE_PAGE = "is_guide_page";
    private static final String IS_INTRODUCTION_PAGE = "is_introduction_page_1.8.0";
    private static final String CONFIG_CHECK_LAUNCH_INVITE_QUIZ_ALERT = "check_launch_invite_quiz_aert";
    private static final String BRANDS_MENU_CLICKED = "brands_menu_clicked";
    private static final String IS_NEW_QUIZ_STYLES = "is_new_quiz_styles";
    private static final String QUIZ_STYLES_VER = "quiz_styles_ver";


    /**
     * Prefix only; the app version is appended, so the flag starts over for each new version.
     */
    private static final String NEED_SHOW_KEYWORD_LIST = "is_first_launch_apk";
    private static final String ITEM_DISLIKE_TOAST = "item_dislike_toast";
    private static final String KEYWORD_LIKE_TOAST = "keyword_like_toast";
    /**
     * Prefix for keys that also carry today's formatted date, so a stored click stops matching on
     * the next day.
     */
    private static final String KEYWORD_VOTE_BTN_CLICKED = "keyword_vote_btn_clicked_";
    private static final String KEYWORD_VOTE_SHOWN = "keyword_vote_shown_";
    private static final String ITEM_CANCEL_DISLIKE_TOAST = "item_cancel_dislike_toast";
    private static final String ITEM_CANCEL_LIKE_TOAST = "item_cancel_like_toast";
    private static final String KEYWORD_CANCEL_LIKE_TOAST = "keyword_cancel_like_toast";
    private static final String ITEM_LIKE_TOAST = "item_like_toast";


    /**
     * app version code
     */
    public static final int getAppVersionCode(Context context) {
        // The context argument is not used; returns 0 until storeAppVersionCode has run once.
        return SPDataUtil.getAppIdData(CONFIG_APP_VERSION_CODE, 0);
    }

    /**
     * store app version code
     */
    public static final void storeAppVersionCode(Context context) {
        // Writes the version code the running package reports, for later comparison with
        // getAppVersionCode.
        SPDataUtil.setAppIdData(CONFIG_APP_VERSION_CODE, SystemUtil.getAppVersionCode(context));
    }

    /**
     * 设置服务电话
     */
    public static void setServiceTel(String serviceTel) {
        SPDataUtil.setAppIdData(CONFIG_SERVICE_TEL, serviceTel);
    }

    /**
     * 获取服务电话
     */
    public static String getServiceTel() {
        // The fallback is returned only while no number has been stored.
        return SPDataUtil.getAppIdData(CONFIG_SERVICE_TEL, "4000-000-000");
    }

    public static void setServiceMemo(String[] serviceMemo) {
        // Joins entries with a fixed separator literal that getServiceMemo splits on; an entry
        // containing that literal would split into extra entries when read back.
        SPDataUtil.setAppIdData(CONFIG_SERVICE_MEMO, StringUtils.join(serviceMemo, "_自定义分割符_"));
    }

    public static String[] getServiceMemo() {
        // Preserving all tokens keeps empty entries, so {"a", "", "b"} is stored with two adjacent
        // separators and read back as three elements; with nothing stored, the fallback string
        // yields a one-element array.
        return StringUtils.splitByWholeSeparatorPreserveAllTokens(SPDataUtil.getAppIdData(CONFIG_SERVICE_MEMO, "4000-000-000"), "_自定义分割符_");
    }

    public static void storeNewVersionUrl(String newVersionUrl) {
        // The server host is prefixed here, so callers pass a relative path; an empty or null path
        // removes the key instead, which makes isNewVersionAvailable return false.
        if (StringUtils.isNotEmpty(newVersionUrl))
            SPDataUtil.setAppIdData(CONFIG_NEW_VERSION_URL, UrlConstants.SERVER_HOST + newVersionUrl);
        else
            SPDataUtil.removeAppIdData(CONFIG_NEW_VERSION_URL);
    }

    public static String getNewVersionUrl() {
        return SPDataUtil.getAppIdData(CONFIG_NEW_VERSION_URL, "");
    }

    public static void storeNewestVersion(String newestVersion) {
        SPDataUtil.setAppIdData(CONFIG_NEWEST_VERSION, newestVersion);
    }

    public static String getNewestVersion() {
        // Defaults to the running app's version, so with nothing stored the newest version equals
        // the installed one.
        return SPDataUtil.getAppIdData(CONFIG_NEWEST_VERSION, Env.getAppVersion());
    }

    public static boolean isNewVersionAvailable() {
        // True only while a non-empty URL is stored; availability rests on the stored URL, not on
        // comparing versions.
        return StringUtils.isNotEmpty(getNewVersionUrl());
    }

    /**
     * 存储问卷调查结果风格设置
     */
    public static void storeSettingStyleResult(String settingStyle) {
        // Empty or null values are ignored, so an earlier setting is never cleared through this
        // method.
        if (StringUtils.isNotEmpty(settingStyle)) SPDataUtil.setAppIdData(CONFIG_QUIZ_RESULT_Q1, settingStyle);
    }

    /**
     * Retrieve the saved 问卷调查结果风格设置
     */
    public static String getSettingStyle() {
        return SPDataUtil.getAppIdData(CONFIG_QUIZ_RESULT_Q1, "");
    }
    /**
     * 存储大风格版本号
     * @param version ver version
     */
    public static void storeQuizStylesVersion(String version) {
        // A null argument is stored as the text "null", since String.valueOf on a null object
        // reference returns that.
        SPDataUtil.setAppIdData(QUIZ_STYLES_VER, String.valueOf(version));
    }

    /**
     * 获取大风格版本号
     */
    public static String getQuizStylesVersion() {
        return SPDataUtil.getAppIdData(QUIZ_STYLES_VER,"");
    }

    /**
     * 存储用户预览新旧问卷调查结果风格,是否为新问卷风格,新问卷风格为true,老风格false
     */
    public static void storeIsNewQuizStyles(boolean isNewQuizStyles) {
        SPDataUtil.setAppIdData(IS_NEW_QUIZ_STYLES, String.valueOf(isNewQuizStyles));
    }

    /**
     * 获取用户预览新旧问卷调查结果风格;true;新问卷风格,false;老问卷调查风格
     */
    public static boolean isNewQuizStyles() {
        // Only a stored "true", in any letter case, gives true; a missing key or any other text
        // gives false.
        return Boolean.valueOf(SPDataUtil.getAppIdData(IS_NEW_QUIZ_STYLES, "false"));
    }

    public static File getWelcomeImage() {
        // With the empty default, StringUtils.split returns an empty array and the method returns
        // null.
        String welcomeImages = SPDataUtil.getAppIdData(CONTIF_WELCOME_IMAGES, "");
        String[] imageArray = StringUtils.split(welcomeImages, ";");
        File imageFile;
        String[] imageItem;
        // Entries are checked in stored order, and the first one inside its window decides the
        // result, even when its file is missing.
        for(String image : imageArray){
            imageItem = StringUtils.split(image, ",");
            // Expects at least three comma-separated fields; passing true means the image must
            // already have started, so today must be on or after the start date and before start
            // plus valid days.
            if (欢迎图片在有效期内(imageItem[1], Integer.parseInt(imageItem[2]), true)){
                imageFile = getCachedImageFile(imageItem[0]);
                // 未缓存成功或图片不存在时，返回null
                if (imageFile == null || !imageFile.exists())
                    imageFile = null;
                return imageFile;
            }
        }
        return null;
    }

    /**
     * 检查欢迎图片是否需要缓存
     */
    public static boolean isWelcomeImageNeedToCache(WelcomeImage welcomeImage){
        // Truncating to midnight makes every comparison below whole-day based.
        Date today = DateUtils.truncate(new Date(), Calendar.DATE);

        // 距离 startDate 超过5天或已过 endDate，则不缓存
        if (DateUtils.addDays(today, 5).before(welcomeImage.startDate) || today.after(welcomeImage.endDate)) return false;

        // The key is compared with whole stored entries, so it must have the same comma-separated
        // form as the entries in the list.
        String imageName = welcomeImage.getKey();

        String keys = SPDataUtil.getAppIdData(CONTIF_WELCOME_IMAGES, "");
        String[] imageItemArray = StringUtils.split(keys, ";");

        byte state;
        boolean needToCache = true;
        // With nothing stored, or no entry equal to the key, the loop finds no match and the image
        // is reported as needing caching.
        for (int i=0; i<imageItemArray.length; ++i){
            // 之前记录过 key, 检查当前的期有效性
            if (StringUtils.equals(imageName, imageItemArray[i])){
                //（再）缓存图片（无论之前是否有缓存失败），只要时间在有效期
                state = 欢迎图片状态(welcomeImage.id, welcomeImage.startDateString, welcomeImage.validDays);
                Logger.d(AppIdDataHelper.class, "已缓存的欢迎图片状态=" + state + ", key=" + imageName);
                // States 1 to 3 keep needToCache true, so an image whose earlier caching failed,
                // or whose file was removed, is reported for caching again.
                if (state == 0) {
                    needToCache = false;
                    break;
                }
            }
        }
        Logger.d(AppIdDataHelper.class, "欢迎图片" + (needToCache?"":"不") + "需要缓存。key=" + imageName + ", 已缓存的keys=" + keys);
        return needToCache;
    }

    /**
     * With startDateIsValid true the window is start to start plus validDays, end excluded: a
     * start day S with validDays 3 is valid on S, S+1 and S+2 but not S+3. With false, only the
     * end counts, so an image that has not started yet still counts as valid.
     */
    private static boolean 欢迎图片在有效期内(String startDateString, int validDays, boolean startDateIsValid){
        Date today = DateUtils.truncate(new Date(), Calendar.DATE);
        Date startDate = null, endDate = null;
        try {
            // Parses the start date with the single pattern yyyyMMdd.
            startDate = DateUtils.parseDate(startDateString, new String[] {"yyyyMMdd"});
            endDate = DateUtils.addDays(startDate, validDays);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startDateIsValid?!today.before(startDate) && today.before(endDate):today.before(endDate);
    }

    /**
     * 获去欢迎图的状态
     * @return 0：有效且已缓存，1：有效但未缓存，2：已过期且有缓存，3：已过期且无缓存
     */
    private static byte 欢迎图片状态(String id, String startDateString, int validDays){
        boolean dateIsValid;
        byte state = 0;
        // Passes false, so an image whose start date lies ahead still counts as valid here and can
        // reach state 0.
        dateIsValid = 欢迎图片在有效期内(startDateString, validDays, false);
        if (dateIsValid) {
            // Stays 0 when the date is valid and the cached file exists.
            if (!getCachedImageFile(id).exists()) state = 1;
        }
        else{
            if (getCachedImageFile(id).exists()) state = 2;
            else state = 3;
        }
        return state;
    }

    /**
     * Rebuilds the stored list from scratch: entries in state 0 are kept, files of expired entries
     * in state 2 are deleted, and the incoming key is appended when no stored entry equals it.
     */
    public static void addWelcomeImage(WelcomeImage welcomeImage) {
        String imageName = welcomeImage.getKey();
        boolean isNewimage =true;

        String keys = SPDataUtil.getAppIdData(CONTIF_WELCOME_IMAGES, "");
        String[] imageItemArray = StringUtils.split(keys, ";");

        String[] imageItem;
        byte state;
        List<String> nowExistImages = new ArrayList<>();
        for (int i=0; i<imageItemArray.length; ++i){
            if (StringUtils.equals(imageName, imageItemArray[i])) isNewimage = false;
            // Clear 所有超出日期
            imageItem = StringUtils.split(imageItemArray[i], ",");
            state = 欢迎图片状态(imageItem[0], imageItem[1], Integer.parseInt(imageItem[2]));
            // State 1, valid but not yet cached, matches no case, so such an entry is not carried
            // into the new list.
            switch (state){
                // 有效且已缓存的图片
                case 0:
                    nowExistImages.add(imageItemArray[i]);
                    break;
                // 已过期，一并删除缓存
                case 2:
                    FileUtils.deleteQuietly(getCachedImageFile(imageItem[0]));
                    break;
                // 已过期且无缓存
                case 3:
                    break;
            }
        }
        if (isNewimage)
            nowExistImages.add(welcomeImage.getKey());
        // Writing the rebuilt list replaces the old value, dropping every entry that was not added
        // to nowExistImages above.
        SPDataUtil.setAppIdData(CONTIF_WELCOME_IMAGES,StringUtils.join(nowExistImages,";"));
    }

    /**
     * 获取欢迎图路径
     * @param welcomeImagePath 缓存的图片名称。
     * @return 稍后应直接使用图片用于显示
     */
    public static File getCachedImageFile(String welcomeImagePath){
        // A null name becomes the empty child name, so the result then refers to the picture
        // directory itself.
        return(new File(Constants.TAURUS_PIC_DIR, welcomeImagePath == null?"":welcomeImagePath));
    }

    public static String getCachedImagePath(String welcomeImagePath){
        // Joins by plain string concatenation, unlike getCachedImageFile, so the directory
        // constant must already end with a path separator.
        return Constants.TAURUS_PIC_DIR+welcomeImagePath;
    }

    public static File getCachedAudioFile(String fileName){
        // Audio files share no naming rule with images; the name is used as given.
        return(new File(Constants.TAURUS_AUDIO_DIR, fileName));
    }

    /**
     * 存储自定义推送的最大标识
     * @param lastSeenIDByCustomPush 推送标识
     */
    public static void setLastSeenIDByCustomPush(String lastSeenIDByCustomPush) {
        //当前推送为空时,不处理
        if (StringUtils.isEmpty(lastSeenIDByCustomPush)) return;

        // Both the stored and the incoming identifier must parse as int, since Integer.valueOf
        // throws NumberFormatException otherwise.
        String lastSeenIDByCustomPushInDevice = getLastSeenIDAboutCustomPush();

        //设备内最后一条推送标识不小于当前推送标识时,不处理
        if (!StringUtils.isEmpty(lastSeenIDByCustomPushInDevice) && Integer.valueOf(lastSeenIDByCustomPushInDevice) >= (Integer.valueOf(lastSeenIDByCustomPush)) )
            return;

        //保存较大的推送标识
        SPDataUtil.setAppIdData(CONFIG_LAST_SEEN_NOTIFICATION, lastSeenIDByCustomPush);
    }

    public static String getLastSeenIDAboutCustomPush() {
        return SPDataUtil.getAppIdData(CONFIG_LAST_SEEN_NOTIFICATION, "");

    }

    /**
     * 存储最近的一次活动时间戳
     * @param lastSeenEvent 活动时间戳, 格式:yyyyMmdd.html
     */
    public static void setLastSeenEvent(String lastSeenEvent) {
        SPDataUtil.setAppIdData(CONFIG_LAST_SEEN_EVENT, lastSeenEvent);
    }

    /**
     * 获取最近的一次活动时间戳
     */
    public static String getLastSeenEvent() {
        // The fallback has the same yyyyMMdd.html shape as stored values, so readers can handle
        // the first run like any other.
        return SPDataUtil.getAppIdData(CONFIG_LAST_SEEN_EVENT, "20120101.html");
    }

    /**
     * 存储最近的一次话题时间戳
     * @param lastSeenTopic 最近一次时间戳, 格式:yyyyMmdd.html
     */
    public static void setLastSeenTopic(String lastSeenTopic) {
        SPDataUtil.setAppIdData(CONFIG_LAST_SEEN_TOPIC, lastSeenTopic);
    }

    /**
     * 获取最近的一次话题时间戳
     */
    public static String getLastSeenTopic() {
        return SPDataUtil.getAppIdData(CONFIG_LAST_SEEN_TOPIC, "20120101.html");
    }

    /**
     * 存储最近看过的商店标识
     */
    public static void setLastSeenShop(String lastSeenShop) {
        SPDataUtil.setAppIdData(CONFIG_LAST_SEEN_SHOP, lastSeenShop);
    }

    /**
     * 获取最近看过的商店标识
     */
    public static String getLastSeenShop() {
        // Returns the fallback "00" until a shop has been stored.
        return SPDataUtil.getAppIdData(CONFIG_LAST_SEEN_SHOP, "00");
    }

    /**
     * 清除第一次启动标识
     */
    public static void loseVirginity() {
        // Any non-empty value ends the first-launch state, since isVirgin only checks for
        // emptiness.
        SPDataUtil.setAppIdData(CONFIG_FIRST_LAUNCH, "no");
    }

    /**
     * 存储城市编码，城市为 null 时不处理。
     */
    public static void storeCity(City city){
        if (city!=null)
            SPDataUtil.setAppIdData(CONFIG_CITY_CODE, city.code);
    }

    /**
     * 选择了用户指定城市时，存储data 供下次进入时直接采用。<br>
     */
    public static void storeCityByCode(String cityCode){
        // The code is stored only when the lookup finds a city, and the city's own code is stored
        // rather than the argument.
        City city = CityUtil.getCityByCode(cityCode);
        if (city!=null)
            SPDataUtil.setAppIdData(CONFIG_CITY_CODE, city.code);
    }

    /**
     * 获取用户指定的城市的一个实例。
     * @return 存储过的城市实例或 null。
     */
    public static City getCity() {
        String cityCode = SPDataUtil.getAppIdData(CONFIG_CITY_CODE, "");
        // An empty stored code gives null without a lookup; otherwise the result is whatever
        // CityUtil.getCityByCode returns for the stored code.
        return StringUtils.isNotEmpty(cityCode)?CityUtil.getCityByCode(cityCode):null;
    }

    /**
     * 存储城市是否为附近城市
     */
    public static void storeNearCity(boolean isNearCity){
        SPDataUtil.setAppIdData(CONFIG_CITY_NEAR_CITY, isNearCity ? "true" : "false");
    }

    /**
     * 获取城市是否为附近城市
     */
    public static boolean getNearCity(){
        // The empty default makes parseBoolean return false until storeNearCity has run.
        return Boolean.parseBoolean(SPDataUtil.getAppIdData(CONFIG_CITY_NEAR_CITY, ""));
    }

    /**
     * @return 存储的城市实例或 默认的城市实例
     */
    public static City getCityOrDefault(){
        City city = getCity();
        // Falls back to CityUtil.DEFAULT_CITY when nothing is stored or the stored code no longer
        // resolves, so callers below always receive a City.
        return city==null ? CityUtil.DEFAULT_CITY : city;
    }

    /**
     * @return 存储的城市实例或 默认的城市名称
     */
    public static String getCityNameOrDefault(){
        return getCityOrDefault().name;
    }

    /**
     * @return 存储的城市实例或 默认的城市编码
     */
    public static String getCityCodeOrDefault(){
        return getCityOrDefault().code;
    }

    /**
     * 将 mid 写入存储目录下的文件
     */
    public static void storeMid(String mid){
        try {
            // Kept in a file under the storage directory rather than in the key/value store; an
            // IOException is only printed, so callers cannot tell the write failed.
            FileUtils.writeStringToFile(new File(Constants.SUGARLADY_STORAGE_DIR, CONFIG_MID), mid);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取存储的 mid，文件不存在或读取失败时返回 null
     */
    public static String getMid(){
        String mid = null;
        File file = new File(Constants.SUGARLADY_STORAGE_DIR, CONFIG_MID);
        // A missing file leaves mid as null without any read attempt.
        if (file.exists())
            try {
                mid = FileUtils.readFileToString(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        return mid;
    }

    /**
     * 标记不再需要单品弹出
     */
    public static void setNotNeedItemPop(){
        SPDataUtil.setAppIdData(CONFIG_IS_NEED_ITEM_POP, "false");
    }

    /**
     * 是否需要单品弹出(默认弹出)
     */
    public static boolean getIsNeedItemPop(){
        // Defaults to true, so the pop shows until setNotNeedItemPop has run.
        return Boolean.valueOf(SPDataUtil.getAppIdData(CONFIG_IS_NEED_ITEM_POP,"true"));
    }

    /**
     * 清除是否需要手势设置(默认弹出)--用户点击后,不再显示
     */
    public static void setNotNeedGestureGuide(){
        SPDataUtil.setAppIdData(CONFIG_NEED_GESTURE_GUIDE, "false");
    }

    /**
     * 是否需要手势引导设置(默认弹出)
     */
    public static boolean getIsNeedGestureGuide(){
        return Boolean.valueOf(SPDataUtil.getAppIdData(CONFIG_NEED_GESTURE_GUIDE,"true"));
    }

    public static void storeTopicImageId(String topicImageId) {
        SPDataUtil.setAppIdData(TOPIC_IMAGE_ID, topicImageId);
    }

    public static String getTopicImageId() {
        // The empty default means no topic image id has been stored yet.
        return SPDataUtil.getAppIdData(TOPIC_IMAGE_ID, "");
    }

    public static String getEventImageId() {
        return SPDataUtil.getAppIdData(EVENT_IMAGE_ID, "");
    }

    public static void storeEventImageId(String eventImageId) {
        SPDataUtil.setAppIdData(EVENT_IMAGE_ID, eventImageId);
    }

    public static String getShopImageId() {
        return SPDataUtil.getAppIdData(SHOP_IMAGE_ID, "");
    }

    public static void storeShopImageId(String shopImageId) {
        SPDataUtil.setAppIdData(SHOP_IMAGE_ID, shopImageId);
    }

    /**
     * Returns null for a blank slug, a missing or blank cached JSON string, or a JSON string that
     * fails to parse.
     */
    public static Keyword getKeyword(String categorySlug) {
        Keyword keyword = null;
        if (StringUtils.isNotBlank(categorySlug)) {
            String keywordJson = SPDataUtil.getAppIdData(CACHE_KEYWORD + categorySlug, "");
            if (!StringUtils.isBlank(keywordJson)) {
                try {
                    keyword = (Keyword) JsonUtil.parseJson(keywordJson, Keyword.class);
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        }
        return keyword;
    }

    public static void storeKeyword(String categorySlug, String keyword) {
        // Stores the raw JSON text under the per-slug key; getKeyword parses it into a Keyword on
        // each read.
        SPDataUtil.setAppIdData(CACHE_KEYWORD + categorySlug, keyword);
    }

    /**
     * Returns true when nothing is stored for the current city, when fewer than three fields are
     * stored, when the stored setting style differs from the current one, or when today's
     * formatted date as an int exceeds the numeric second field; otherwise returns the stored
     * third field.
     */
    public static boolean checkWeatherAttireStyle() {
        String styles = SPDataUtil.getAppIdData(CACHE_WEATHER_ATTIRE_STYLE + getCityNameOrDefault(), "");
        if (StringUtils.isBlank(styles)) return true;
        // The limit of 3 keeps any further separators inside the third field.
        String[] temp = StringUtils.splitByWholeSeparatorPreserveAllTokens(styles, "_自定义分割符_", 3);
        if (temp != null && temp.length >= 3) {
            String key = getSettingStyle();
            // Turns an empty stored setting style into "", so both the empty and the missing case
            // compare equal to an empty first field.
            key = !StringUtils.isNotEmpty(key) ? "" : key;
            if (!StringUtils.equals(temp[0], key)) return true;
            String validDate = temp[1];
            // A non-numeric second field is treated as 0, so the comparison below then depends
            // only on today's value.
            validDate = !StringUtils.isNumeric(validDate) ? "0" : validDate;
            int today = Integer.valueOf(DateUtil.FORMATTER1.format(new Date()));
            if (today > Integer.valueOf(validDate)) return true;
            else return Boolean.valueOf(temp[2]);
        } else return true;
    }

    public static void storeWeatherAttireStyle(boolean currentConditions, String style) {
        if (StringUtils.isBlank(style)) return;
        String key = getSettingStyle();
        key = !StringUtils.isNotEmpty(key) ? "" : key;
        // Builds setting style, style text and the condition flag joined by the separator literal
        // that checkWeatherAttireStyle splits on, keyed by the current city name.
        style = key + "_自定义分割符_" + style + "_自定义分割符_"
                + (currentConditions ? "true" : "false");
        SPDataUtil.setAppIdData(CACHE_WEATHER_ATTIRE_STYLE + getCityNameOrDefault(), style);
    }

    public static boolean getIsGuidePage() {
        // Defaults to true, so the guide page counts as needed until setNoneGuidePage has run.
        return Boolean.valueOf(SPDataUtil.getAppIdData(IS_GUIDE_PAGE, "true"));
    }

    public static void setNoneGuidePage() {
        SPDataUtil.setAppIdData(IS_GUIDE_PAGE, "false");
    }

    public static boolean getIsIntroductionPage() {
        return Boolean.valueOf(SPDataUtil.getAppIdData(IS_INTRODUCTION_PAGE, "true"));
    }

    public static void setNoneIntroductionPage() {
        SPDataUtil.setAppIdData(IS_INTRODUCTION_PAGE, "false");
    }

    public static boolean getIsLaunchInviteQuizAlert() {
        return Boolean.valueOf(SPDataUtil.getAppIdData(CONFIG_CHECK_LAUNCH_INVITE_QUIZ_ALERT, "true"));
    }

    public static void setNoneLaunchInviteQuizAlert() {
        SPDataUtil.setAppIdData(CONFIG_CHECK_LAUNCH_INVITE_QUIZ_ALERT, "false");
    }

    public static boolean isVirgin() {
        // True while the first-launch key is empty or missing; loseVirginity ends it.
        return StringUtils.isEmpty(SPDataUtil.getAppIdData(CONFIG_FIRST_LAUNCH, ""));
    }

    public static void setBrandsMenuClicked() {
        SPDataUtil.setAppIdData(BRANDS_MENU_CLICKED, "true");
    }

    public static boolean isBrandsMenuClicked() {
        return Boolean.valueOf(SPDataUtil.getAppIdData(BRANDS_MENU_CLICKED, "false"));
    }

    /**
     * 获取拍照用的图片文件。<br>
     * @param url 实际存储的文件名中会包含 url 部分字符串。
     */
    public static File getCameraPicFile(String url){
        // A null url leaves imageUrlToFilename returning null, which string concatenation turns
        // into the name "null.jpg".
        return(new File(Constants.CAMERA_DIR, imageUrlToFilename(url)+".jpg"));
    }

    /**
     * 将图片 url 转为较短的文件名。
     */
    public static String imageUrlToFilename(String url){
        // Keeps the text after the last "/" and, when a query is present, rewrites it:
        // "x/y/a.jpg?w=1&h=2" becomes "a.jpg?w=1&h=2" and then "a.jpg_w1_h2".
        String filename = url;
        if (StringUtils.contains(url, '/'))
            filename = StringUtils.substringAfterLast(url, "/");
        // The test runs on the original url, but the replacement works on the already shortened
        // name.
        if (StringUtils.contains(url, '?'))
            filename = StringUtils.replaceEach(filename, new String[] {"?", "&", "="}, new String[] {"_", "_", ""});
        return filename;
    }


    /**
     * 标记套装列表已经弹窗
     */
    public static void 已自动拉开显示了关键字列表() {
        // The key carries the running app version, so marking it affects only the current version.
        SPDataUtil.setAppIdData(NEED_SHOW_KEYWORD_LIST + Env.getAppVersion(), "false");
    }

    /**
     * 套装列表是否要自动弹窗（当前版本首次启动自动弹窗）
     */
    public static boolean 是否需要自动拉开显示关键字列表() {
        return Boolean.valueOf(SPDataUtil.getAppIdData(NEED_SHOW_KEYWORD_LIST + Env.getAppVersion(), "true"));
    }

    /**
     * 标记当天在当前城市下点击了关键字投票按钮
     */
    public static void 关键字投票按钮已点击(String date, String slug) {
        // The key joins prefix, today's formatted date, the date argument, the slug and the
        // current city name, so a click is remembered only for that day, slug and city.
        SPDataUtil.setAppIdData(KEYWORD_VOTE_BTN_CLICKED + DateUtil.FORMATTER1.format(new Date()) + date + slug
                + AppIdDataHelper.getCityNameOrDefault(), "true");
    }

    /**
     * 当天在当前城市下是否点击了关键字投票按钮
     */
    public static boolean 关键字投票按钮是否已点击(String date, String slug) {
        return Boolean.valueOf(SPDataUtil.getAppIdData(KEYWORD_VOTE_BTN_CLICKED + DateUtil.FORMATTER1.format(new
                Date()) + date + slug + AppIdDataHelper.getCityNameOrDefault(), "false"));
    }

    /**
     * 标记当天点击了弹出关键字投票页的按钮
     */
    public static void 弹出关键字投票页的按钮已点击(String date) {
        // Uses the same prefix and today's date but no slug or city, so one click counts for every
        // city on that day.
        SPDataUtil.setAppIdData(KEYWORD_VOTE_BTN_CLICKED + DateUtil.FORMATTER1.format(new Date()) + date, "true");
    }

    /**
     * 当天是否点击了弹出关键字投票页的按钮
     */
    public static boolean 弹出关键字投票页的按钮是否已点击(String date) {
        return Boolean.valueOf(SPDataUtil.getAppIdData(KEYWORD_VOTE_BTN_CLICKED + DateUtil.FORMATTER1.format(new
                Date()) + date, "false"));
    }

    /**
     * 标记投票页已经显示
     */
    public static void 关键字投票页已出现() {
        // This prefix gets no suffix here, so the flag is remembered for good once set.
        SPDataUtil.setAppIdData(KEYWORD_VOTE_SHOWN, "true");
    }

    /**
     * 是否弹出过投票页
     */
    public static boolean 关键字投票页是否已出现() {
        return Boolean.valueOf(SPDataUtil.getAppIdData(KEYWORD_VOTE_SHOWN, "false"));
    }

    /**
     * 标记用户收藏/保存单品后提示已经显示
     */
    public static void 喜欢商品的提示已出现() {
        // Each tip flag below is set once and never cleared in this class, so each tip counts as
        // shown from then on.
        SPDataUtil.setAppIdData(ITEM_LIKE_TOAST, "true");
    }

    /**
     * 收藏/保存单品后的提示是否已经显示
     */
    public static boolean 喜欢商品的提示是否已经出现过() {
        return Boolean.valueOf(SPDataUtil.getAppIdData(ITEM_LIKE_TOAST, "false"));
    }

    /**
     * 标记用户点击叉后提示已经显示
     */
    public static void 不喜欢商品的提示已出现() {
        SPDataUtil.setAppIdData(ITEM_DISLIKE_TOAST, "true");
    }

    /**
     * 点击叉后的提示是否已经显示
     */
    public static boolean 不喜欢商品的提示是否已经出现过() {
        return Boolean.valueOf(SPDataUtil.getAppIdData(ITEM_DISLIKE_TOAST, "false"));
    }

    /**
     * 标记用户点击套装收藏后提示已经显示
     */
    public static void 收藏关键字的提示是否已出现() {
        SPDataUtil.setAppIdData(KEYWORD_LIKE_TOAST, "true");
    }

    /**
     * 收藏套装后的提示是否已经显示
     */
    public static boolean 收藏关键字的提示是否已经出现过() {
        return Boolean.valueOf(SPDataUtil.getAppIdData(KEYWORD_LIKE_TOAST, "false"));
    }

    /**
     * 标记取消收藏套装后的提示已经显示
     */
    public static void 取消收藏关键字的提示已出现() {
        SPDataUtil.setAppIdData(KEYWORD_CANCEL_LIKE_TOAST, "true");
    }

    /**
     * 取消收藏套装后的提示是否已经显示
     */
    public static boolean 取消收藏关键字的提示是否已经出现过() {
        return Boolean.valueOf(SPDataUtil.getAppIdData(KEYWORD_CANCEL_LIKE_TOAST, "false"));
    }

    /**
     * 标记用户取消收藏/保存单品后提示已经显示
     */
    public static void 取消喜欢商品的提示已出现() {
        SPDataUtil.setAppIdData(ITEM_CANCEL_LIKE_TOAST, "true");
    }

    /**
     * 取消收藏/保存单品后的提示是否已经显示
     */
    public static boolean 取消喜欢商品的提示是否已经出现过() {
        return Boolean.valueOf(SPDataUtil.getAppIdData(ITEM_CANCEL_LIKE_TOAST, "false"));
    }

    /**
     * 标记取消不喜欢单品后的提示已经显示
     */
    public static void 取消不喜欢商品的提示已出现() {
        SPDataUtil.setAppIdData(ITEM_CANCEL_DISLIKE_TOAST, "true");
    }

    /**
     * 取消不喜欢单品后的提示是否已经显示
     */
    public static boolean 取消不喜欢商品的提示是否已经出现过() {
        // Defaults to false, so the tip counts as not yet shown until its marking method has run.
        return Boolean.valueOf(SPDataUtil.getAppIdData(ITEM_CANCEL_DISLIKE_TOAST, "false"));
    }

}
