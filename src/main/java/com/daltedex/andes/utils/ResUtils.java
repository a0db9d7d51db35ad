/*
 * Resolves strings and colors against the application context, so callers need no context of their
 * own.
 */
package com.daltedex.andes.utils;

import com.daltedex.smartdialer.TPApplication;

public class ResUtils {
    public static String getString(int resId, Object... args) {
        return TPApplication.getAppContext().getString(resId, args);
    }

    public static int getColor(int colorId) {
        return TPApplication.getAppContext().getResources().getColor(colorId);
    }
}
