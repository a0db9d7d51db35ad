package com.daltedex.smartdialer.utils;

import com.daltedex.dialer.base.pref.PrefUtil;

import java.util.Calendar;

public class DateAndTimeUtil {
    /** "刚刚", "5分钟前", "3小时前", "2天前", then the date. */
    public static String getTimeFormatText(long timeMs) {
        long diff = System.currentTimeMillis() - timeMs;
        if (diff < 60000L) {
            return "刚刚";
        } else if (diff < 3600000L) {
            return diff / 60000L + "分钟前";
        } else if (diff < 86400000L) {
            return diff / 3600000L + "小时前";
        } else if (diff < 30 * 86400000L) {
            return diff / 86400000L + "天前";
        }
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date(timeMs));
    }

    /** True when the day of year kept under prefKey is not today's (or none is kept). */
    public static boolean isNextDay(String prefKey) {
        return PrefUtil.getKeyInt(prefKey, -1) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }
}
