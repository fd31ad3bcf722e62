/*
 * Converts between the record date text, the display text and millisecond timestamps, all in the
 * default time zone. Every parse goes through parse, which builds a new non-lenient
 * SimpleDateFormat per call. No formatter is shared between threads, and out-of-range fields such
 * as month 13 are rejected. A failed parse falls back to the input, "0" or 0, depending on the
 * method.
 */
package com.example.hp.xinmimagicmed.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具（本地时区）。记录日期（ECGDATA_date）的格式为"yyyy-MM-dd-HH-mm-ss"，
 * 显示格式为"yyyy-MM-dd HH:mm:ss"。
 */
public class TimeUtils {
    private static final String RECORD_PATTERN = "yyyy-MM-dd-HH-mm-ss";
    private static final String NORMAL_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 时间戳（毫秒）按给定格式输出
     */
    public static String getString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd-HH-mm-ss" 转 "yyyy-MM-dd HH:mm:ss"，格式不对时原样返回
     */
    public static String getNormalDate(String recordDate) {
        try {
            // Parses and then reformats rather than replacing dashes, so a string that does not
            // fit the record pattern comes back unchanged.
            return getString(parse(recordDate, RECORD_PATTERN), NORMAL_PATTERN);
        } catch (ParseException e) {
            return recordDate;
        }
    }

    /**
     * 写入测量XML的时间文本（"yyyy-MM-dd HH:mm:ss"）
     */
    public static String getXMLModuleDate(String recordDate) {
        return getNormalDate(recordDate);
    }

    /**
     * "yyyy-MM-dd-HH-mm-ss" 转时间戳（毫秒）字符串，格式不对时为"0"
     */
    public static String dataOne(String recordDate) {
        try {
            return String.valueOf(parse(recordDate, RECORD_PATTERN));
        } catch (ParseException e) {
            return "0";
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转时间戳（毫秒），格式不对时为0
     */
    public static long dateToStamp(String normalDate) {
        try {
            return parse(normalDate, NORMAL_PATTERN);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 记录日期"yyyy-MM-dd-HH-mm-ss"是当天的第几秒
     */
    public static int getSeconds(String recordDate) {
        // Expects at least six dash-separated fields, with numbers in the fourth to sixth, and
        // throws otherwise. For example, a time part of 08-30-15 gives 8*3600 + 30*60 + 15 =
        // 30615.
        String[] item = recordDate.split("-");
        return Integer.parseInt(item[3]) * 3600 + Integer.parseInt(item[4]) * 60 + Integer.parseInt(item[5]);
    }

    /**
     * 测量时长（秒）显示为"HH:mm:ss"
     */
    public static String getRealTime(int seconds) {
        // 3725 gives "01:02:05"; hours are not wrapped, so 100 hours print as three digits.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 时间戳（毫秒）转记录日期"yyyy-MM-dd-HH-mm-ss"
     */
    public static String getRealTime(long millis) {
        return getString(millis, RECORD_PATTERN);
    }

    /**
     * 起始时间戳加偏移（毫秒）后的时间，"yyyy-MM-dd HH:mm:ss"
     */
    public static String getRealTime(int offsetMillis, long startMillis) {
        // The int offset is widened to long in the sum, so it adds to the start without overflow.
        return getString(startMillis + offsetMillis, NORMAL_PATTERN);
    }

    /**
     * 记录当天零点 + 起始秒数（当天第几秒，见getSeconds）+ 偏移秒数，"yyyy-MM-dd HH:mm:ss"
     */
    public static String getRealTime(int offsetSeconds, int startSeconds, String recordDate) {
        try {
            // The first ten characters, the date part, give midnight of that day.
            long day = parse(recordDate.substring(0, 10), "yyyy-MM-dd");
            // Casting offsetSeconds to long makes both the sum and the *1000 long, avoiding int
            // overflow; 3600 + 60 seconds adds 3,660,000 ms.
            return getString(day + (startSeconds + (long) offsetSeconds) * 1000, NORMAL_PATTERN);
        } catch (Exception e) {
            // Catches any exception, including the one thrown for a string shorter than ten
            // characters, and falls back to the display form of the record date.
            return getNormalDate(recordDate);
        }
    }

    private static long parse(String date, String pattern) throws ParseException {
        if (date == null)
            throw new ParseException("null", 0);
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setLenient(false);
        // parse reads from the start and ignores any text after a full match.
        return format.parse(date).getTime();
    }
}
