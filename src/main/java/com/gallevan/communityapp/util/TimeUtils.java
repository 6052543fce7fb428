/*
 * Formats times with a new SimpleDateFormat per call in Locale.CHINA, falling back to yyyy-MM-dd
 * HH:mm:ss when no pattern is given. No formatter instance is shared between calls.
 */
package com.gallevan.communityapp.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 时间戳（秒）转日期文字
     */
    public static String timeStamp2Date(String seconds, String format) {
        // Empty input or the literal text null returns an empty string instead of parsing.
        if (TextUtils.isEmpty(seconds) || "null".equals(seconds)) {
            return "";
        }
        if (TextUtils.isEmpty(format)) {
            format = DEFAULT_PATTERN;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        // Seconds are scaled to milliseconds, so "1" becomes 1000 ms, one second after the epoch
        // in the device time zone; non-numeric text throws NumberFormatException.
        return sdf.format(new Date(Long.valueOf(seconds) * 1000));
    }

    /**
     * 日期转文字，pattern 为空时用 yyyy-MM-dd HH:mm:ss
     */
    public static String converToString(Date date, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = DEFAULT_PATTERN;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(date);
    }
}
