/*
 * Typed read and write wrappers over the app's default SharedPreferences. The package-private
 * getPref(name) also serves named stores such as PrefEssentialUtil's. Each call looks the store up
 * again through the application context. Writes use apply(), which updates the in-memory copy at
 * once and saves to disk in the background, so a read right after a write sees the new value.
 */
package com.daltedex.dialer.base.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltedex.dialer.base.baseutil.BaseUtil;

public class PrefUtil {
    /**
     * Each name is its own file, and MODE_PRIVATE keeps it to this app.
     */
    static SharedPreferences getPref(String name) {
        return BaseUtil.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The app's default store, which preference screens also write. */
    private static SharedPreferences getPref() {
        return PreferenceManager.getDefaultSharedPreferences(BaseUtil.getAppContext());
    }

    public static boolean containsKey(String key) {
        return getPref().contains(key);
    }

    public static String getKeyString(String key, String defValue) {
        return getPref().getString(key, defValue);
    }

    public static boolean getKeyBoolean(String key, boolean defValue) {
        return getPref().getBoolean(key, defValue);
    }

    public static int getKeyInt(String key, int defValue) {
        // As with every typed getter, a value stored under this key with another type makes
        // SharedPreferences throw ClassCastException.
        return getPref().getInt(key, defValue);
    }

    /** The boolean under the key, or the bool resource as its default. */
    public static boolean getKeyBooleanRes(String key, int defResId) {
        // The resource default is read on every call, even when the key is present.
        return getPref().getBoolean(key, BaseUtil.getAppContext().getResources().getBoolean(defResId));
    }

    public static long getKeyLong(String key, long defValue) {
        return getPref().getLong(key, defValue);
    }

    /**
     * A later setter for the same key with another type replaces the value, and then the old typed
     * getter throws on it.
     */
    public static void setKey(String key, String value) {
        getPref().edit().putString(key, value).apply();
    }

    public static void setKey(String key, boolean value) {
        getPref().edit().putBoolean(key, value).apply();
    }

    public static void setKey(String key, int value) {
        getPref().edit().putInt(key, value).apply();
    }

    public static void setKey(String key, long value) {
        getPref().edit().putLong(key, value).apply();
    }

    public static void deleteKey(String key) {
        getPref().edit().remove(key).apply();
    }
}
