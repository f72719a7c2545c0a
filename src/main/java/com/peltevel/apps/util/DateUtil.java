/*
 * Holds shared date patterns with a prebuilt FastDateFormat for most of them, and checks whether
 * the current moment is still before 20:30 of a given yyyyMMdd day. FastDateFormat instances are
 * immutable, so one static copy serves all threads.
 */
package com.peltevel.apps.util;

import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

public class DateUtil {

    /**
     * 日期格式
     */
    public static final String FORMAT1 = "yyyyMMdd";
    public static final String FORMAT2 = "M月d日";
    public static final String FORMAT3 = "M月d日 E";
    public static final String FORMAT4 = "E";
    public static final String FORMAT5 = "d";
    /**
     * The newline makes the formatted text span two lines.
     */
    public static final String FORMAT6 = "MMM,yyyy\nE";
    public static final String FORMAT7 = "yyyy-MM-dd HH:mm";
    public static final String FORMAT8 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT9 = "yyyyMMdd HH:mmZ";
    public static final String FORMAT10 = "HHmm";
    public static final String FORMAT11 = "yyyyMMddHHmm";
    public static final String FORMAT12 = "MMM dd";

    /**
     * 格式化器
     */
    public static final FastDateFormat FORMATTER1 = FastDateFormat.getInstance(FORMAT1);
    /**
     * Uses the default locale and time zone in effect when the class loads, so month and weekday
     * names follow that locale.
     */
    public static final FastDateFormat FORMATTER2 = FastDateFormat.getInstance(FORMAT2);
    public static final FastDateFormat FORMATTER3 = FastDateFormat.getInstance(FORMAT3);
    public static final FastDateFormat FORMATTER4 = FastDateFormat.getInstance(FORMAT4);
    public static final FastDateFormat FORMATTER5 = FastDateFormat.getInstance(FORMAT5);
    public static final FastDateFormat FORMATTER6 = FastDateFormat.getInstance(FORMAT6);
    public static final FastDateFormat FORMATTER8 = FastDateFormat.getInstance(FORMAT8);
    public static final FastDateFormat FORMATTER9 = FastDateFormat.getInstance(FORMAT9);
    public static final FastDateFormat FORMATTER10 = FastDateFormat.getInstance(FORMAT10);
    public static final FastDateFormat FORMATTER11 = FastDateFormat.getInstance(FORMAT11);
    /**
     * Pinned to English so the month abbreviation does not change with the device locale.
     */
    public static final FastDateFormat FORMATTER12 = FastDateFormat.getInstance(FORMAT12, Locale.ENGLISH);

    /**
     * 判断当前时间是否早于指定日期（yyyyMMdd）的20:30
     */
    public static boolean isTimeTo2030(String departTime) {
        boolean result = false;
        // Blank, null or non-digit input returns false; isNumeric rejects signs and dots, and a
        // digit string beyond int range makes Integer.valueOf throw NumberFormatException.
        if (!StringUtils.isBlank(departTime) && StringUtils.isNumeric(departTime)) {
            Date now = new Date();
            String date = FORMATTER1.format(now);
            // yyyyMMdd strings compare correctly as integers because each field has a fixed width
            // and the fields run from the largest unit to the smallest.
            int today = Integer.valueOf(date);
            int dest = Integer.valueOf(departTime);
            if (today < dest) {
                result = true;
            } else if (today == dest) {
                date = FORMATTER10.format(now);
                // HHmm is read as an integer: 20:29 gives 2029 and passes, while 20:30 gives 2030
                // and fails.
                int time = Integer.valueOf(date);
                if (time < 2030) {
                    result = true;
                }
            }
        }
        return result;
    }
}
