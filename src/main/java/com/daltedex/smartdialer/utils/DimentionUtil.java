/*
 * Converts dimension resources and dp to pixels through the application's resources. Text sizes
 * are scaled by a ratio that is read once from the character_size setting and cached.
 */
package com.daltedex.smartdialer.utils;

import android.content.res.Resources;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPApplication;

/** Sizes in pixels; text sizes follow the character size chosen in the settings. */
public class DimentionUtil {
    private static final float[] TEXT_RATIOS = {0.9f, 1f, 1.15f, 1.3f};
    private static float sTextRatio = -1;

    private static Resources res() {
        return TPApplication.getAppContext().getResources();
    }

    public static int getDimen(int dimenId) {
        return res().getDimensionPixelSize(dimenId);
    }

    public static float getTextSize(int dimenId) {
        // -1 means the ratio is not read yet. After the setting changes, calcuateRatio must be
        // called again for new sizes to apply.
        if (sTextRatio < 0) {
            calcuateRatio();
        }
        return res().getDimension(dimenId) * sTextRatio;
    }

    public static int dp2px(int dp) {
        // Adds 0.5 before truncating, which rounds: 3 dp at density 1.5 is 4.5, giving 5 px.
        return (int) (dp * res().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return Math.round(dp * res().getDisplayMetrics().density);
    }

    public static int getFullWidth() {
        return res().getDisplayMetrics().widthPixels;
    }

    /** Reads the character size (pref "character_size": 0 small .. 3 huge, default 1 normal). */
    public static void calcuateRatio() {
        int size = PrefUtil.getKeyInt("character_size", 1);
        // Clamped to the table, so size 7 gives 1.3 and size -2 gives 0.9.
        sTextRatio = TEXT_RATIOS[Math.max(0, Math.min(TEXT_RATIOS.length - 1, size))];
    }
}
