package com.daltedex.deepsleep.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.daltedex.base.tplog.TLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the assets once and keeps them.
 */
public class FontHelper {
    private static final Map<String, Typeface> sCache = new HashMap<>();

    public static synchronized Typeface getFont(Context context, String assetPath) {
        Typeface typeface = sCache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                sCache.put(assetPath, typeface);
            } catch (RuntimeException e) {
                TLog.e("FontHelper", "cannot load " + assetPath + ": " + e);
                return Typeface.DEFAULT;
            }
        }
        return typeface;
    }
}
