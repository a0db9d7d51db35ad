/*
 * Debounces taps with one static time shared by all callers, and every call stores its time, fast
 * or not.
 */
package com.daltedex.smartdialer.touchlife.util;

import android.os.SystemClock;

public class AppUtils {
    private static final long FAST_CLICK_WINDOW = 500;
    private static long sLastClickTime = -1;

    /** True when this click follows the previous one within windowMs. */
    public static synchronized boolean isFastClick(long windowMs) {
        long now = SystemClock.elapsedRealtime();
        // The -1 start makes the first call not fast.
        boolean fast = sLastClickTime >= 0 && now >= sLastClickTime && now - sLastClickTime < windowMs;
        sLastClickTime = now;
        return fast;
    }

    public static boolean isNotFastClick() {
        return !isFastClick(FAST_CLICK_WINDOW);
    }
}
