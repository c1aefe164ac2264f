/*
 * Converts between Date or epoch milliseconds and text in the fixed DATE_TIME_FORMAT pattern,
 * using the default locale and time zone. Each conversion builds its own formatter, and parsing
 * failures come back as null.
 */
package com.example.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间与 "yyyy-MM-dd HH:mm:ss" 字符串的转换
 */
public class DateTimeUtils {
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Date getCurrentDateTime() {
        return new Date();
    }

    public static long getCurrentDateTimeMills() {
        return System.currentTimeMillis();
    }

    public static String DateTimeToString(Date date) {
        // A new formatter per call, since SimpleDateFormat is not safe to share between threads.
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(date);
    }

    public static String DateTimeToString(long millis) {
        // Treats the value as milliseconds since the epoch.
        return DateTimeToString(new Date(millis));
    }

    /**
     * 无法解析的字符串返回 null
     */
    public static Date StringToDate(String dateTime) {
        try {
            // Parsing is lenient by default, so out-of-range fields roll over instead of failing,
            // and text after a matching prefix is ignored.
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).parse(dateTime);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
