/*
 * Formats a duration in seconds as minutes and seconds.
 */
package com.daltedex.smartdialer.hometown.utils;

import java.util.Locale;

public class VideoUtils {
    /** 75 seconds -> "01:15". */
    public static String durationToStr(int seconds) {
        // Minutes are not capped at 59: 3725 seconds gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
