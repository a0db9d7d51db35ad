package com.daltedex.smartdialer.utils;

import com.daltedex.dialer.base.pref.PrefUtil;

/** The settings the user chooses at run time; they live in the app's prefs (PrefUtil). */
public class PrefRuntimeUtil {

    public static void setKey(String key, String value) {
        PrefUtil.setKey(key, value);
    }

    public static void setKey(String key, int value) {
        PrefUtil.setKey(key, value);
    }

    public static String getKeyString(String key, String defValue) {
        return PrefUtil.getKeyString(key, defValue);
    }

    public static int getKeyInt(String key, int defValue) {
        return PrefUtil.getKeyInt(key, defValue);
    }
}
