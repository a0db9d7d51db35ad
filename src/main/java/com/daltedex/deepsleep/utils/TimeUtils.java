package com.daltedex.deepsleep.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** Lock-screen date, e.g. "6月18日 星期三". */
    public static String getDate() {
        return new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(new Date());
    }

    /** Lock-screen clock, e.g. "22:05". */
    public static String getHHmm() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }
}
