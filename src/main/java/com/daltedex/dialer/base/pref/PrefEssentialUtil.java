package com.daltedex.dialer.base.pref;

/** The essential store (cookie, push token): kept apart from the ordinary prefs. */
public class PrefEssentialUtil {
    private static final String PREF_NAME = "essential_pref";

    public static String getKeyString(String key, String defValue) {
        return PrefUtil.getPref(PREF_NAME).getString(key, defValue);
    }

    public static void setKey(String key, String value) {
        PrefUtil.getPref(PREF_NAME).edit().putString(key, value).apply();
    }

    public static void setKey(String key, boolean value) {
        PrefUtil.getPref(PREF_NAME).edit().putBoolean(key, value).apply();
    }
}
