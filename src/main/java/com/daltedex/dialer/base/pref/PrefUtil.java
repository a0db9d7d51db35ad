package com.daltedex.dialer.base.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.dialer.base.baseutil.BaseUtil;

public class PrefUtil {
    private static final String PREF_NAME = "app_pref";

    static SharedPreferences getPref(String name) {
        return BaseUtil.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean containsKey(String key) {
        return getPref(PREF_NAME).contains(key);
    }

    public static String getKeyString(String key, String defValue) {
        return getPref(PREF_NAME).getString(key, defValue);
    }

    public static boolean getKeyBoolean(String key, boolean defValue) {
        return getPref(PREF_NAME).getBoolean(key, defValue);
    }

    public static int getKeyInt(String key, int defValue) {
        return getPref(PREF_NAME).getInt(key, defValue);
    }

    /** The boolean under the key, or the bool resource as its default. */
    public static boolean getKeyBooleanRes(String key, int defResId) {
        return getPref(PREF_NAME).getBoolean(key, BaseUtil.getAppContext().getResources().getBoolean(defResId));
    }

    public static long getKeyLong(String key, long defValue) {
        return getPref(PREF_NAME).getLong(key, defValue);
    }

    public static void setKey(String key, String value) {
        getPref(PREF_NAME).edit().putString(key, value).apply();
    }

    public static void setKey(String key, boolean value) {
        getPref(PREF_NAME).edit().putBoolean(key, value).apply();
    }

    public static void setKey(String key, int value) {
        getPref(PREF_NAME).edit().putInt(key, value).apply();
    }

    public static void setKey(String key, long value) {
        getPref(PREF_NAME).edit().putLong(key, value).apply();
    }

    public static void deleteKey(String key) {
        getPref(PREF_NAME).edit().remove(key).apply();
    }
}
