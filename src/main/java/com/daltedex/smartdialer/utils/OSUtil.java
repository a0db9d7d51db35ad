/*
 * Tells whether the device's maker or brand matches one of the listed names, ignoring case.
 */
package com.daltedex.smartdialer.utils;

import android.os.Build;

public class OSUtil {
    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
