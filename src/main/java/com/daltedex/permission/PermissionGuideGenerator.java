/*
 * Lowercases the device maker's name and marks a guide as supported only when that name is in a
 * fixed list.
 */
package com.daltedex.permission;

import android.app.Activity;
import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Picks the permission guide for the phone's maker. */
public class PermissionGuideGenerator {

    private static final List<String> GUIDED = Arrays.asList("xiaomi", "huawei", "honor", "oppo", "vivo", "meizu");

    public static PermissionGuideStrategy generateGuideStratagy(Activity activity) {
        // Locale.US keeps "HUAWEI" mapping to "huawei" in every locale. A null maker is treated as
        // not in the list.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        return new PermissionGuideStrategy(manufacturer, GUIDED.contains(manufacturer));
    }
}
