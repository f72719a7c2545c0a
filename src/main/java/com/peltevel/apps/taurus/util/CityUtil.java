/*
 * Holds an in-memory table of cities and answers lookups against it by code, by name, and by
 * province name found in free text. A static initializer fills two public lists with City objects.
 * It then builds a private province-to-capital map by resolving each capital through
 * getCityByName, so that map depends on nonHotCities already being complete. getCityByCode and
 * getCityByName both scan nonHotCities in insertion order and return the first match or null.
 * getProvincialCapital returns the capital for the first map key it finds inside a string; all
 * state is static and shared, so every caller sees the same lists and the same City instances.
 */
package com.peltevel.apps.taurus.util;

import com.peltevel.apps.taurus.entity.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static, so the class is used without creating an instance, and its data is fixed
 * once class initialization runs the static block.
 */
public class CityUtil {

    /**
     * Holds eleven entries built with the five-argument City constructor, which takes no letter
     * argument. None of the lookup methods below read this list. Each of these cities also has its
     * own separate object in nonHotCities, so getCityByCode("0101") returns the nonHotCities
     * object, not the one stored here.
     */
    public static List<City> hotCities = new ArrayList<City>();
    /**
     * This is the list every lookup scans, and its order matters: getCityByCode and getCityByName
     * both return the earliest match. The static block also needs it filled before the capital map
     * is built. Because the list is public and mutable, any entries other code adds, removes or
     * reorders change lookup results from then on.
     */
    public static List<City> nonHotCities = new ArrayList<City>();
    /**
     * It is built with the six-argument constructor like the nonHotCities entries, and the static
     * block adds this same instance to nonHotCities. As a result, getCityByCode("0201") and
     * getCityByName("上海") return exactly this object. Its declaration has to stay above the static
     * block, which reads it.
     */
    public static City DEFAULT_CITY = new City("0201","上海","S", "上海", 31.14, 121.29);
    /**
     * Maps a province name to the City used as its capital. getProvincialCapital matches keys as
     * substrings of free text. Values are the instances returned by getCityByName, so they are the
     * same objects held in nonHotCities. HashMap gives no defined iteration order, which matters
     * when text contains more than one key.
     */
    private static Map<String, City> 省会 = new HashMap<String, City>();

    static {
        // The codes and coordinates here repeat those of the matching nonHotCities entries; for
        // example, 北京 is 39.55, 116.24 in both lists. Editing one list does not update the other.
        hotCities.add(new City("0101","北京","北京", 39.55, 116.24));
        hotCities.add(new City("0201","上海","上海", 31.14, 121.29));
        hotCities.add(new City("2801","广州","广东", 23.08, 113.14));
        hotCities.add(new City("2806","深圳","广东", 22.33, 114.07));
        hotCities.add(new City("2001","武汉","湖北", 30.35, 114.17));
        hotCities.add(new City("1901","南京","江苏", 32.03, 118.46));
        hotCities.add(new City("1101","西安","陕西", 34.17, 108.57));
        hotCities.add(new City("0401","重庆","重庆", 29.35, 106.33));
        hotCities.add(new City("2701","成都","四川", 30.4, 104.04));
        hotCities.add(new City("0501","哈尔滨","黑龙江", 45.44, 126.36));
        hotCities.add(new City("2501","长沙","湖南", 28.12, 112.59));

        // Entries are grouped by the single-letter third argument, in order from A to Z. Because
        // getCityByName returns the earliest entry whose name appears in its input, this sequence
        // decides the winner when an input contains more than one city name.
        nonHotCities.add(new City("2719","阿坝","A", "四川", 31.9, 102.22));
        nonHotCities.add(new City("1308","阿克苏","A", "新疆", 41.09, 80.19));
        nonHotCities.add(new City("1307","阿拉尔","A", "新疆", 40.55, 81.28));
        nonHotCities.add(new City("0812","阿拉善盟","A", "内蒙古", 38.83, 105.67));
        nonHotCities.add(new City("1314","阿勒泰","A", "新疆", 47.85, 88.13));
        nonHotCities.add(new City("1407","阿里","A", "西藏", 32.5, 80.1));
        nonHotCities.add(new City("1107","安康","A", "陕西", 32.41, 109.01));
        nonHotCities.add(new City("2206","安庆","A", "安徽", 30.31, 117.02));
        nonHotCities.add(new City("2603","安顺","A", "贵州", 26.14, 105.55));
        nonHotCities.add(new City("1802","安阳","A", "河南", 36.06, 114.21));
        nonHotCities.add(new City("0703","鞍山","A", "辽宁", 41.07, 123.0));
        nonHotCities.add(new City("0808","巴彦淖尔","B", "内蒙古", 40.75, 107.42));
        nonHotCities.add(new City("1306","巴音郭楞","B", "新疆", 41.77, 86.15));
        nonHotCities.add(new City("2709","巴中","B", "四川", 31.85, 106.77));
        nonHotCities.add(new City("0606","白城","B", "吉林", 45.62, 122.83));
        nonHotCities.add(new City("0609","白山","B", "吉林", 41.93, 126.42));
        nonHotCities.add(new City("1613","白银","B", "甘肃", 36.55, 104.18));
        nonHotCities.add(new City("3010","百色","B", "广西", 23.54, 106.36));
        nonHotCities.add(new City("2202","蚌埠","B", "安徽", 32.56, 117.21));
        nonHotCities.add(new City("0802","包头","B", "内蒙古", 40.39, 109.49));
        nonHotCities.add(new City("1109","宝鸡","B", "陕西", 34.22, 107.09));
        nonHotCities.add(new City("0902","保定","B", "河北", 38.51, 115.3));
        nonHotCities.add(new City("2905","保山","B", "云南", 25.08, 99.1));
        nonHotCities.add(new City("3013","北海","B", "广西", 21.28, 109.07));
        nonHotCities.add(new City("0101","北京","B", "北京", 39.55, 116.24));
        nonHotCities.add(new City("0705","本溪","B", "辽宁", 41.3, 123.77));
        nonHotCities.add(new City("2607","毕节","B", "贵州", 27.3, 105.28));
        nonHotCities.add(new City("1211","滨州","B", "山东", 37.38, 117.97));
        nonHotCities.add(new City("2209","亳州","B", "安徽", 33.85, 115.78));
        nonHotCities.add(new City("1316","博尔塔拉","B", "新疆", 44.9, 82.07));
        nonHotCities.add(new City("0907","沧州","C", "河北", 38.3, 116.83));
        nonHotCities.add(new City("1405","昌都","C", "西藏", 31.13, 97.18));
        nonHotCities.add(new City("1304","昌吉","C", "新疆", 44.02, 87.3));
        // 长春 sits well ahead of 吉林 in this list, so getCityByName("吉林长春") returns 长春. The scan
        // reaches this entry first, and its name is a substring of the input, even though 吉林 comes
        // first in the input.
        nonHotCities.add(new City("0601","长春","C", "吉林", 43.54, 125.19));
        nonHotCities.add(new City("2501","长沙","C", "湖南", 28.12, 112.59));
        nonHotCities.add(new City("1005","长治","C", "山西", 36.11, 113.06));
        nonHotCities.add(new City("2506","常德","C", "湖南", 29.02, 111.51));
        nonHotCities.add(new City("1911","常州","C", "江苏", 31.47, 119.58));
        nonHotCities.add(new City("2216","巢湖","C", "安徽", 31.6, 117.87));
        nonHotCities.add(new City("2815","潮州","C", "广东", 23.4, 116.38));
        nonHotCities.add(new City("2505","郴州","C", "湖南", 25.78, 113.03));
        nonHotCities.add(new City("2701","成都","C", "四川", 30.4, 104.04));
        nonHotCities.add(new City("0904","承德","C", "河北", 40.97, 117.93));
        nonHotCities.add(new City("2217","池州","C", "安徽", 30.67, 117.48));
        nonHotCities.add(new City("0806","赤峰","C", "内蒙古", 42.17, 118.58));
        nonHotCities.add(new City("0401","重庆","C", "重庆", 29.35, 106.33));
        nonHotCities.add(new City("3002","崇左","C", "广西", 22.4, 107.37));
        nonHotCities.add(new City("2211","滁州","C", "安徽", 32.3, 118.32));
        nonHotCities.add(new City("2908","楚雄","C", "云南", 25.03, 101.55));
        nonHotCities.add(new City("2706","达州","D", "四川", 31.22, 107.5));
        nonHotCities.add(new City("2902","大理","D", "云南", 25.34, 100.13));
        nonHotCities.add(new City("0702","大连","D", "辽宁", 38.55, 121.36));
        nonHotCities.add(new City("0509","大庆","D", "黑龙江", 46.36, 125.01));
        nonHotCities.add(new City("1002","大同","D", "山西", 40.06, 113.17));
        nonHotCities.add(new City("0507","大兴安岭","D", "黑龙江", 50.42, 124.12));
        nonHotCities.add(new City("0706","丹东","D", "辽宁", 40.08, 124.22));
        nonHotCities.add(new City("2915","德宏","D", "云南", 24.43, 98.58));
        nonHotCities.add(new City("2720","德阳","D", "四川", 31.13, 104.38));
        nonHotCities.add(new City("1204","德州","D", "山东", 37.45, 116.3));
        nonHotCities.add(new City("2913","迪庆","D", "云南", 27.83, 99.7));
        nonHotCities.add(new City("1602","定西","D", "甘肃", 35.58, 104.62));
        nonHotCities.add(new City("2816","东莞","D", "广东", 23.05, 113.75));
        nonHotCities.add(new City("1212","东营","D", "山东", 37.27, 118.3));
        nonHotCities.add(new City("0807","鄂尔多斯","E", "内蒙古", 39.62, 109.8));
        nonHotCities.add(new City("2003","鄂州","E", "湖北", 30.4, 114.88));
        nonHotCities.add(new City("2010","恩施","E", "湖北", 30.3, 109.47));
        nonHotCities.add(new City("3014","防城港","F", "广西", 21.7, 108.35));
        nonHotCities.add(new City("2808","佛山","F", "广东", 23.02, 113.06));
        nonHotCities.add(new City("2301","福州","F", "福建", 26.05, 119.18));
        nonHotCities.add(new City("0704","抚顺","F", "辽宁", 41.51, 123.54));
        nonHotCities.add(new City("2404","抚州","F", "江西", 28.0, 116.35));
        nonHotCities.add(new City("0709","阜新","F", "辽宁", 42.02, 121.67));
        nonHotCities.add(new City("2208","阜阳","F", "安徽", 32.54, 115.48));
        nonHotCities.add(new City("2718","甘孜","G", "四川", 30.05, 101.97));
        nonHotCities.add(new City("2407","赣州","G", "江西", 28.52, 114.56));
        nonHotCities.add(new City("1509","格尔木","G", "青海", 36.41, 94.9));
        nonHotCities.add(new City("1704","固原","G", "宁夏", 36.0, 106.28));
        nonHotCities.add(new City("2708","广安","G", "四川", 30.47, 106.63));
        nonHotCities.add(new City("2721","广元","G", "四川", 32.28, 105.51));
        nonHotCities.add(new City("2801","广州","G", "广东", 23.08, 113.14));
        nonHotCities.add(new City("3008","贵港","G", "广西", 23.1, 109.6));
        nonHotCities.add(new City("2601","贵阳","G", "贵州", 26.35, 106.42));
        nonHotCities.add(new City("3005","桂林","G", "广西", 25.17, 110.17));
        nonHotCities.add(new City("1505","果洛","G", "青海", 34.48, 100.23));
        nonHotCities.add(new City("0501","哈尔滨","H", "黑龙江", 45.44, 126.36));
        nonHotCities.add(new City("1312","哈密","H", "新疆", 42.5, 93.28));
        nonHotCities.add(new City("1508","海北","H", "青海", 36.97, 100.9));
        nonHotCities.add(new City("1502","海东","H", "青海", 36.5, 102.12));
        // 海口 precedes 海南 in the list, so getCityByName("海南海口") returns 海口, even though the input
        // starts with 海南.
        nonHotCities.add(new City("3101","海口","H", "海南", 20.02, 110.2));
        // This entry's fourth argument is 青海, while 海南 is also a key of the capital map. Text such
        // as "青海海南" contains both the 青海 and 海南 keys, so getProvincialCapital's answer for it
        // depends on HashMap order.
        nonHotCities.add(new City("1504","海南","H", "青海", 36.28, 100.62));
        nonHotCities.add(new City("1507","海西","H", "青海", 37.37, 100.37));
        nonHotCities.add(new City("0910","邯郸","H", "河北", 36.36, 114.28));
        nonHotCities.add(new City("1108","汉中","H", "陕西", 33.04, 107.01));
        nonHotCities.add(new City("2101","杭州","H", "浙江", 30.16, 120.1));
        nonHotCities.add(new City("2201","合肥","H", "安徽", 31.52, 117.17));
        nonHotCities.add(new City("1313","和田","H", "新疆", 37.09, 79.55));
        nonHotCities.add(new City("3012","河池","H", "广西", 24.42, 111.55));
        nonHotCities.add(new City("2812","河源","H", "广东", 23.73, 114.7));
        nonHotCities.add(new City("3007","贺州","H", "广西", 22.27, 113.57));
        nonHotCities.add(new City("1812","鹤壁","H", "河南", 35.75, 114.28));
        nonHotCities.add(new City("0512","鹤岗","H", "黑龙江", 47.33, 130.27));
        nonHotCities.add(new City("0506","黑河","H", "黑龙江", 50.14, 127.29));
        nonHotCities.add(new City("0908","衡水","H", "河北", 37.73, 115.68));
        nonHotCities.add(new City("2504","衡阳","H", "湖南", 26.53, 112.37));
        nonHotCities.add(new City("2903","红河","H", "云南", 23.37, 103.4));
        nonHotCities.add(new City("0801","呼和浩特","H", "内蒙古", 40.48, 111.41));
        nonHotCities.add(new City("0810","呼伦贝尔","H", "内蒙古", 49.22, 119.77));
        nonHotCities.add(new City("0714","葫芦岛","H", "辽宁", 40.72, 120.83));
        nonHotCities.add(new City("2102","湖州","H", "浙江", 30.9, 120.08));
        nonHotCities.add(new City("2512","怀化","H", "湖南", 27.57, 110.0));
        nonHotCities.add(new City("1909","淮安","H", "江苏", 33.62, 119.02));
        nonHotCities.add(new City("2212","淮北","H", "安徽", 33.95, 116.8));
        nonHotCities.add(new City("2204","淮南","H", "安徽", 32.63, 117.0));
        nonHotCities.add(new City("2005","黄冈","H", "湖北", 30.45, 114.87));
        nonHotCities.add(new City("1503","黄南","H", "青海", 35.52, 102.02));
        nonHotCities.add(new City("2210","黄山","H", "安徽", 29.43, 118.18));
        nonHotCities.add(new City("2006","黄石","H", "湖北", 30.2, 115.03));
        nonHotCities.add(new City("2803","惠州","H", "广东", 23.12, 114.42));
        nonHotCities.add(new City("0511","鸡西","J", "黑龙江", 45.17, 130.57));
        nonHotCities.add(new City("2406","吉安","J", "江西", 27.07, 114.58));
        nonHotCities.add(new City("0602","吉林","J", "吉林", 43.52, 126.33));
        nonHotCities.add(new City("1201","济南","J", "山东", 36.4, 117.0));
        nonHotCities.add(new City("1207","济宁","J", "山东", 35.23, 116.33));
        nonHotCities.add(new City("0504","佳木斯","J", "黑龙江", 46.47, 130.22));
        nonHotCities.add(new City("2103","嘉兴","J", "浙江", 30.75, 120.75));
        nonHotCities.add(new City("1614","嘉峪关","J", "甘肃", 39.8, 98.27));
        nonHotCities.add(new City("2811","江门","J", "广东", 22.58, 113.08));
        nonHotCities.add(new City("1811","焦作","J", "河南", 35.22, 113.25));
        nonHotCities.add(new City("2819","揭阳","J", "广东", 23.55, 116.37));
        nonHotCities.add(new City("2109","金华","J", "浙江", 29.08, 119.65));
        nonHotCities.add(new City("0707","锦州","J", "辽宁", 41.07, 121.09));
        nonHotCities.add(new City("1006","晋城","J", "山西", 35.5, 112.83));
        nonHotCities.add(new City("1004","晋中","J", "山西", 37.68, 112.75));
        nonHotCities.add(new City("2014","荆门","J", "湖北", 31.03, 112.2));
        nonHotCities.add(new City("2008","荆州","J", "湖北", 30.33, 112.23));
        nonHotCities.add(new City("2408","景德镇","J", "江西", 29.17, 117.13));
        nonHotCities.add(new City("2402","九江","J", "江西", 29.43, 115.58));
        nonHotCities.add(new City("1608","酒泉","J", "甘肃", 39.44, 98.31));
        nonHotCities.add(new City("1309","喀什","K", "新疆", 39.3, 75.59));
        nonHotCities.add(new City("1808","开封","K", "河南", 34.47, 114.21));
        nonHotCities.add(new City("1302","克拉玛依","K", "新疆", 45.36, 84.51));
        nonHotCities.add(new City("2901","昆明","K", "云南", 25.04, 102.42));
        nonHotCities.add(new City("1401","拉萨","L", "西藏", 29.39, 91.08));
        nonHotCities.add(new City("3004","来宾","L", "广西", 23.7, 113.57));
        nonHotCities.add(new City("1216","莱芜","L", "山东", 36.22, 117.67));
        nonHotCities.add(new City("1601","兰州","L", "甘肃", 36.04, 103.51));
        nonHotCities.add(new City("0906","廊坊","L", "河北", 39.52, 116.7));
        nonHotCities.add(new City("2714","乐山","L", "四川", 29.57, 103.77));
        nonHotCities.add(new City("2914","丽江","L", "云南", 26.88, 100.23));
        nonHotCities.add(new City("2108","丽水","L", "浙江", 28.27, 119.54));
        nonHotCities.add(new City("1910","连云港","L", "江苏", 34.36, 119.1));
        nonHotCities.add(new City("2716","凉山","L", "四川", 27.9, 102.27));
        nonHotCities.add(new City("0710","辽阳","L", "辽宁", 41.27, 123.17));
        nonHotCities.add(new City("0607","辽源","L", "吉林", 42.88, 125.13));
        nonHotCities.add(new City("1217","聊城","L", "山东", 36.45, 115.98));
        nonHotCities.add(new City("1404","林芝","L", "西藏", 29.68, 94.37));
        nonHotCities.add(new City("2911","临沧","L", "云南", 23.88, 100.08));
        nonHotCities.add(new City("1007","临汾","L", "山西", 36.08, 111.52));
        nonHotCities.add(new City("1209","临沂","L", "山东", 35.03, 118.2));
        nonHotCities.add(new City("3003","柳州","L", "广西", 23.19, 109.24));
        nonHotCities.add(new City("2215","六安","L", "安徽", 31.77, 116.5));
        nonHotCities.add(new City("2608","六盘水","L", "贵州", 26.35, 104.5));
        nonHotCities.add(new City("2307","龙岩","L", "福建", 25.1, 117.03));
        nonHotCities.add(new City("2508","娄底","L", "湖南", 27.73, 112.0));
        nonHotCities.add(new City("2710","泸州","L", "四川", 28.87, 105.43));
        nonHotCities.add(new City("1809","洛阳","L", "河南", 34.41, 112.27));
        nonHotCities.add(new City("1815","漯河","L", "河南", 33.58, 114.02));
        nonHotCities.add(new City("1011","吕梁","L", "山西", 37.52, 111.13));
        nonHotCities.add(new City("2205","马鞍山","M", "安徽", 31.7, 118.5));
        nonHotCities.add(new City("2820","茂名","M", "广东", 21.67, 110.92));
        nonHotCities.add(new City("2715","眉山","M", "四川", 30.05, 103.83));
        nonHotCities.add(new City("2804","梅州","M", "广东", 24.28, 116.12));
        nonHotCities.add(new City("2704","绵阳","M", "四川", 31.3, 104.42));
        nonHotCities.add(new City("0503","牡丹江","M", "黑龙江", 44.35, 129.36));
        nonHotCities.add(new City("1406","那曲","N", "西藏", 31.48, 92.07));
        nonHotCities.add(new City("2401","南昌","N", "江西", 28.4, 115.55));
        nonHotCities.add(new City("2705","南充","N", "四川", 30.49, 106.04));
        nonHotCities.add(new City("1901","南京","N", "江苏", 32.03, 118.46));
        nonHotCities.add(new City("3001","南宁","N", "广西", 22.48, 108.19));
        nonHotCities.add(new City("2309","南平","N", "福建", 26.65, 118.17));
        nonHotCities.add(new City("1905","南通","N", "江苏", 32.01, 120.51));
        nonHotCities.add(new City("1807","南阳","N", "河南", 33.0, 112.32));
        nonHotCities.add(new City("2712","内江","N", "四川", 29.58, 105.05));
        nonHotCities.add(new City("2104","宁波","N", "浙江", 29.52, 121.33));
        nonHotCities.add(new City("2303","宁德","N", "福建", 26.67, 119.52));
        nonHotCities.add(new City("2912","怒江","N", "云南", 25.85, 98.85));
        nonHotCities.add(new City("2702","攀枝花","P", "四川", 26.34, 101.43));
        nonHotCities.add(new City("0713","盘锦","P", "辽宁", 41.12, 122.07));
        nonHotCities.add(new City("1805","平顶山","P", "河南", 33.77, 113.18));
        nonHotCities.add(new City("2409","萍乡","P", "江西", 27.63, 113.85));
        nonHotCities.add(new City("2304","莆田","P", "福建", 25.43, 119.0));
        nonHotCities.add(new City("1813","濮阳","P", "河南", 35.77, 115.03));
        nonHotCities.add(new City("2909","普洱","P", "云南", 23.07, 101.03));
        nonHotCities.add(new City("0510","七台河","Q", "黑龙江", 45.48, 130.49));
        nonHotCities.add(new City("0502","齐齐哈尔","Q", "黑龙江", 47.2, 123.57));
        nonHotCities.add(new City("2605","黔东南","Q", "贵州", 26.58, 107.97));
        nonHotCities.add(new City("2604","黔南","Q", "贵州", 26.27, 107.52));
        nonHotCities.add(new City("3011","钦州","Q", "广西", 21.95, 108.62));
        nonHotCities.add(new City("0911","秦皇岛","Q", "河北", 39.55, 119.35));
        nonHotCities.add(new City("1202","青岛","Q", "山东", 36.03, 120.18));
        nonHotCities.add(new City("2813","清远","Q", "广东", 23.7, 113.03));
        nonHotCities.add(new City("1604","庆阳","Q", "甘肃", 35.73, 107.63));
        nonHotCities.add(new City("2110","衢州","Q", "浙江", 28.58, 118.52));
        nonHotCities.add(new City("2904","曲靖","Q", "云南", 25.5, 103.8));
        nonHotCities.add(new City("2305","泉州","Q", "福建", 24.88, 118.67));
        nonHotCities.add(new City("1402","日喀则","R", "西藏", 29.16, 88.51));
        nonHotCities.add(new City("1215","日照","R", "山东", 35.42, 119.52));
        nonHotCities.add(new City("1817","三门峡","S", "河南", 34.78, 111.2));
        nonHotCities.add(new City("2308","三明","S", "福建", 26.27, 117.62));
        nonHotCities.add(new City("3102","三亚","S", "海南", 18.14, 109.31));
        nonHotCities.add(new City("1403","山南","S", "西藏", 29.23, 91.77));
        nonHotCities.add(new City("2805","汕头","S", "广东", 23.22, 116.41));
        nonHotCities.add(new City("2821","汕尾","S", "广东", 22.78, 115.37));
        nonHotCities.add(new City("1106","商洛","S", "陕西", 33.87, 109.93));
        nonHotCities.add(new City("1810","商丘","S", "河南", 34.45, 115.65));
        // Adds the shared default instance instead of a new object, at the point where its letter
        // S places it in the sequence.
        nonHotCities.add(DEFAULT_CITY); // 上海
        nonHotCities.add(new City("2403","上饶","S", "江西", 25.27, 117.58));
        nonHotCities.add(new City("2802","韶关","S", "广东", 24.48, 113.37));
        nonHotCities.add(new City("2509","邵阳","S", "湖南", 27.25, 111.47));
        nonHotCities.add(new City("2105","绍兴","S", "浙江", 30.0, 120.57));
        nonHotCities.add(new City("2806","深圳","S", "广东", 22.33, 114.07));
        nonHotCities.add(new City("0701","沈阳","S", "辽宁", 41.48, 123.25));
        nonHotCities.add(new City("2011","十堰","S", "湖北", 32.65, 110.78));
        nonHotCities.add(new City("1303","石河子","S", "新疆", 44.3, 86.03));
        nonHotCities.add(new City("0901","石家庄","S", "河北", 38.02, 114.3));
        nonHotCities.add(new City("1702","石嘴山","S", "宁夏", 39.02, 106.38));
        nonHotCities.add(new City("0513","双鸭山","S", "黑龙江", 46.63, 131.15));
        nonHotCities.add(new City("1009","朔州","S", "山西", 39.33, 112.43));
        nonHotCities.add(new City("0604","四平","S", "吉林", 43.17, 124.35));
        nonHotCities.add(new City("0608","松原","S", "吉林", 45.13, 124.82));
        nonHotCities.add(new City("1904","苏州","S", "江苏", 31.19, 120.37));
        nonHotCities.add(new City("0505","绥化","S", "黑龙江", 46.63, 126.98));
        nonHotCities.add(new City("2013","随州","S", "湖北", 31.72, 113.37));
        nonHotCities.add(new City("2707","遂宁","S", "四川", 30.52, 105.57));
        nonHotCities.add(new City("1311","塔城","T", "新疆", 46.46, 82.59));
        nonHotCities.add(new City("2106","台州","T", "浙江", 28.41, 121.27));
        nonHotCities.add(new City("1001","太原","T", "山西", 37.54, 112.33));
        nonHotCities.add(new City("1208","泰安","T", "山东", 36.2, 117.08));
        nonHotCities.add(new City("1912","泰州","T", "江苏", 32.45, 119.92));
        nonHotCities.add(new City("0905","唐山","T", "河北", 39.63, 118.2));
        nonHotCities.add(new City("0301","天津","T", "天津", 39.02, 117.12));
        nonHotCities.add(new City("1609","天水","T", "甘肃", 34.37, 105.42));
        nonHotCities.add(new City("0711","铁岭","T", "辽宁", 42.28, 123.83));
        nonHotCities.add(new City("0605","通化","T", "吉林", 41.43, 125.56));
        nonHotCities.add(new City("0805","通辽","T", "内蒙古", 43.37, 122.16));
        nonHotCities.add(new City("1110","铜川","T", "陕西", 34.9, 108.93));
        nonHotCities.add(new City("2213","铜陵","T", "安徽", 30.93, 117.82));
        nonHotCities.add(new City("2606","铜仁","T", "贵州", 27.43, 109.12));
        nonHotCities.add(new City("1305","吐鲁番","T", "新疆", 42.54, 89.11));
        nonHotCities.add(new City("1213","威海","W", "山东", 37.31, 122.07));
        nonHotCities.add(new City("1206","潍坊","W", "山东", 36.43, 119.06));
        nonHotCities.add(new City("1105","渭南","W", "陕西", 34.5, 109.5));
        nonHotCities.add(new City("2107","温州","W", "浙江", 28.01, 120.39));
        nonHotCities.add(new City("2906","文山","W", "云南", 23.37, 104.25));
        nonHotCities.add(new City("0803","乌海","W", "内蒙古", 39.4, 106.48));
        nonHotCities.add(new City("0804","乌兰察布","W", "内蒙古", 40.98, 113.12));
        nonHotCities.add(new City("1301","乌鲁木齐","W", "新疆", 43.45, 87.36));
        nonHotCities.add(new City("1902","无锡","W", "江苏", 31.34, 120.18));
        nonHotCities.add(new City("2203","芜湖","W", "安徽", 31.19, 118.22));
        nonHotCities.add(new City("1703","吴忠","W", "宁夏", 37.98, 106.2));
        nonHotCities.add(new City("3006","梧州","W", "广西", 23.29, 111.2));
        nonHotCities.add(new City("3120","五指山","W", "海南", 18.78, 109.52));
        nonHotCities.add(new City("2001","武汉","W", "湖北", 30.35, 114.17));
        nonHotCities.add(new City("1101","西安","X", "陕西", 34.17, 108.57));
        nonHotCities.add(new City("1501","西宁","X", "青海", 36.38, 101.48));
        nonHotCities.add(new City("2916","西双版纳","X", "云南", 22.02, 100.8));
        nonHotCities.add(new City("0809","锡林郭勒","X", "内蒙古", 43.95, 116.07));
        nonHotCities.add(new City("2302","厦门","X", "福建", 24.27, 118.06));
        nonHotCities.add(new City("2016","仙桃","X", "湖北", 30.37, 113.45));
        nonHotCities.add(new City("2007","咸宁","X", "湖北", 29.85, 114.32));
        nonHotCities.add(new City("1102","咸阳","X", "陕西", 34.33, 108.7));
        nonHotCities.add(new City("2502","湘潭","X", "湖南", 27.83, 112.93));
        nonHotCities.add(new City("2514","湘西","X", "湖南", 28.32, 109.73));
        nonHotCities.add(new City("2002","襄阳","X", "湖北", 32.08, 112.2));
        nonHotCities.add(new City("2004","孝感","X", "湖北", 30.93, 113.92));
        nonHotCities.add(new City("1010","忻州","X", "山西", 38.42, 112.73));
        nonHotCities.add(new City("1803","新乡","X", "河南", 35.3, 113.9));
        nonHotCities.add(new City("2410","新余","X", "江西", 27.82, 114.92));
        nonHotCities.add(new City("1806","信阳","X", "河南", 32.13, 114.07));
        nonHotCities.add(new City("0909","邢台","X", "河北", 37.07, 114.48));
        nonHotCities.add(new City("0811","兴安盟","X", "内蒙古", 46.08, 122.05));
        nonHotCities.add(new City("1913","宿迁","X", "江苏", 33.97, 118.28));
        nonHotCities.add(new City("2207","宿州","X", "安徽", 33.63, 116.98));
        nonHotCities.add(new City("1908","徐州","X", "江苏", 34.15, 117.11));
        nonHotCities.add(new City("1804","许昌","X", "河南", 34.03, 113.85));
        nonHotCities.add(new City("2214","宣城","X", "安徽", 30.95, 118.75));
        nonHotCities.add(new City("2717","雅安","Y", "四川", 29.98, 103.0));
        nonHotCities.add(new City("1205","烟台","Y", "山东", 37.45, 121.43));
        nonHotCities.add(new City("1103","延安","Y", "陕西", 36.35, 109.28));
        nonHotCities.add(new City("0603","延边","Y", "吉林", 42.88, 129.5));
        nonHotCities.add(new City("1907","盐城","Y", "江苏", 33.22, 120.08));
        nonHotCities.add(new City("1906","扬州","Y", "江苏", 32.4, 119.4));
        nonHotCities.add(new City("2818","阳江","Y", "广东", 21.87, 111.98));
        nonHotCities.add(new City("1003","阳泉","Y", "山西", 37.85, 113.57));
        nonHotCities.add(new City("0508","伊春","Y", "黑龙江", 47.42, 128.56));
        nonHotCities.add(new City("1310","伊犁","Y", "新疆", 43.92, 81.32));
        nonHotCities.add(new City("2711","宜宾","Y", "四川", 28.47, 104.34));
        nonHotCities.add(new City("2009","宜昌","Y", "湖北", 30.7, 111.28));
        nonHotCities.add(new City("2405","宜春","Y", "江西", 27.8, 114.38));
        nonHotCities.add(new City("2507","益阳","Y", "湖南", 28.6, 112.32));
        nonHotCities.add(new City("1701","银川","Y", "宁夏", 38.27, 106.16));
        nonHotCities.add(new City("2411","鹰潭","Y", "江西", 28.27, 117.07));
        nonHotCities.add(new City("0708","营口","Y", "辽宁", 40.67, 122.23));
        nonHotCities.add(new City("2513","永州","Y", "湖南", 26.13, 111.37));
        nonHotCities.add(new City("1104","榆林","Y", "陕西", 38.18, 109.47));
        nonHotCities.add(new City("3009","玉林","Y", "广西", 22.63, 110.17));
        nonHotCities.add(new City("1506","玉树","Y", "青海", 33.0, 97.02));
        nonHotCities.add(new City("2907","玉溪","Y", "云南", 24.35, 102.55));
        nonHotCities.add(new City("2510","岳阳","Y", "湖南", 29.37, 113.12));
        nonHotCities.add(new City("2814","云浮","Y", "广东", 22.92, 112.03));
        nonHotCities.add(new City("1008","运城","Y", "山西", 35.02, 110.59));
        nonHotCities.add(new City("1214","枣庄","Z", "山东", 34.82, 117.32));
        nonHotCities.add(new City("2810","湛江","Z", "广东", 21.11, 110.24));
        nonHotCities.add(new City("2511","张家界","Z", "湖南", 29.08, 110.29));
        nonHotCities.add(new City("0903","张家口","Z", "河北", 40.82, 114.88));
        nonHotCities.add(new City("2306","漳州","Z", "福建", 24.52, 117.65));
        nonHotCities.add(new City("0712","朝阳","Z", "辽宁", 41.34, 120.27));
        nonHotCities.add(new City("2910","昭通","Z", "云南", 27.2, 103.42));
        nonHotCities.add(new City("2809","肇庆","Z", "广东", 23.05, 112.47));
        nonHotCities.add(new City("1903","镇江","Z", "江苏", 32.2, 119.45));
        nonHotCities.add(new City("1801","郑州","Z", "河南", 34.46, 113.4));
        nonHotCities.add(new City("2817","中山","Z", "广东", 22.52, 113.38));
        nonHotCities.add(new City("1705","中卫","Z", "宁夏", 37.52, 105.18));
        nonHotCities.add(new City("2111","舟山","Z", "浙江", 30.01, 122.06));
        nonHotCities.add(new City("1814","周口","Z", "河南", 33.62, 114.65));
        nonHotCities.add(new City("2807","珠海","Z", "广东", 22.17, 113.34));
        // Both lookups stop at their first match, so for code "2807" and for any name containing
        // 珠海 they return the entry on the line above.
        nonHotCities.add(new City("2807","珠海","Z", "广东", 22.27, 113.57));
        nonHotCities.add(new City("2503","株洲","Z", "湖南", 27.83, 113.13));
        nonHotCities.add(new City("1816","驻马店","Z", "河南", 32.98, 114.02));
        nonHotCities.add(new City("2713","资阳","Z", "四川", 30.12, 104.65));
        nonHotCities.add(new City("1203","淄博","Z", "山东", 36.48, 118.03));
        nonHotCities.add(new City("2703","自贡","Z", "四川", 29.35, 104.78));
        nonHotCities.add(new City("2602","遵义","Z", "贵州", 27.73, 106.92));

        // This block must run after every nonHotCities add above, because getCityByName scans that
        // list and a capital not yet added would be stored as null. Each capital name here
        // resolves to the entry with that exact name, since no earlier entry's name is a substring
        // of it.
        省会.put("广东", getCityByName("广州"));
        省会.put("河北", getCityByName("石家庄"));
        省会.put("黑龙江", getCityByName("哈尔滨"));
        省会.put("吉林", getCityByName("长春"));
        省会.put("辽宁", getCityByName("沈阳"));
        省会.put("内蒙古", getCityByName("呼和浩特"));

        // Each put stores the City that getCityByName returns. A name with no match in
        // nonHotCities would store a null value, and getProvincialCapital would then return null
        // for that province.
        省会.put("宁夏", getCityByName("银川"));
        省会.put("青海", getCityByName("西宁"));
        省会.put("山西", getCityByName("太原"));
        省会.put("陕西", getCityByName("西安"));
        省会.put("新疆", getCityByName("乌鲁木齐"));

        // Keys are distinct, so no put here replaces an earlier one. With a repeated key, HashMap
        // would keep only the last value put.
        省会.put("安徽", getCityByName("合肥"));
        省会.put("福建", getCityByName("福州"));
        省会.put("江苏", getCityByName("南京"));
        省会.put("江西", getCityByName("南昌"));
        省会.put("山东", getCityByName("济南"));
        省会.put("浙江", getCityByName("杭州"));

        省会.put("广西", getCityByName("南宁"));
        省会.put("贵州", getCityByName("贵阳"));
        省会.put("海南", getCityByName("海口"));
        省会.put("云南", getCityByName("昆明"));

        省会.put("甘肃", getCityByName("兰州"));
        省会.put("河南", getCityByName("郑州"));
        省会.put("湖北", getCityByName("武汉"));
        省会.put("湖南", getCityByName("长沙"));
        省会.put("四川", getCityByName("成都"));

        // The map ends with 27 keys. 北京, 上海, 天津 and 重庆 are not keys, so getProvincialCapital
        // returns null for text that names only one of them.
        省会.put("西藏", getCityByName("拉萨"));
    }

    /**
     * Scans nonHotCities linearly for an exact, case-sensitive code match and returns the first
     * hit or null. StringUtils.equals accepts null arguments, so a null code does not throw.
     * Example: "2806" returns the 深圳 entry, while "9999" checks every entry and returns null.
     */
    public static City getCityByCode(String code) {
        // The result stays null when nothing matches. Callers get null here, not DEFAULT_CITY, and
        // must handle that themselves.
        City result = null;
        for (City city : nonHotCities) {
            // The comparison is exact, so a code with surrounding spaces or a missing leading
            // zero, such as "201" for "0201", finds no entry.
            if (StringUtils.equals(code, city.code)) {
                result = city;
                // Stopping here makes the earliest matching entry the result, which is why list
                // order decides the outcome for duplicated codes.
                break;
            }
        }
        return result;
    }

    /**
     * Finds the first nonHotCities entry whose name occurs anywhere inside the argument, so inputs
     * with extra text still resolve; for example, "杭州市" returns the 杭州 entry. The test runs in one
     * direction only: the argument must contain the city name, so a fragment such as "杭" finds
     * nothing. A null argument returns null, because StringUtils.contains reports false for null
     * text.
     */
    public static City getCityByName(String name) {
        City result = null;
        for (City city : nonHotCities) {
            // When the input contains several city names, list order decides the winner, not their
            // position in the input. See the 长春 and 海口 entries above for traced cases.
            if (StringUtils.contains(name, city.name)) {
                result = city;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the capital for a province key found inside content, ignoring case. It returns null
     * if no key occurs or content is null. Example: "广东省深圳市" contains 广东, so the result is the 广州
     * City stored in the map. As in getCityByName, the content must contain the key, not the other
     * way round.
     */
    public static  City getProvincialCapital(String content) {
        City result = null;
        // HashMap key order is unspecified. When content holds two keys, as "湖南湖北" does, which
        // capital comes back depends on that order rather than on the text.
        for(String key : 省会.keySet()) {
            // For the Chinese keys stored here, ignoring case changes nothing, and the match
            // behaves as a plain substring test.
            if (StringUtils.containsIgnoreCase(content, key)) {
                // Returns the shared instance stored at startup, the same object held in
                // nonHotCities, so any change made to it is visible to all other lookups.
                result = 省会.get(key);
                break;
            }
        }
        return result;
    }
}
