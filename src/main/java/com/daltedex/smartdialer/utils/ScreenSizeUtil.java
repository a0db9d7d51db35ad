/*
 * Reads the screen's size from the app's resources, giving either a copy of the display metrics or
 * the height left below the status bar.
 */
package com.daltedex.smartdialer.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.daltedex.smartdialer.TPApplication;

public class ScreenSizeUtil {
    /** The screen's metrics (widthPixels, heightPixels, density ...). */
    public static class ScreenSize extends DisplayMetrics {
    }

    public static ScreenSize getScreenSize() {
        ScreenSize size = new ScreenSize();
        // setTo copies the values, so a caller may change the returned object without touching the
        // metrics that the resources share.
        size.setTo(TPApplication.getAppContext().getResources().getDisplayMetrics());
        return size;
    }

    /** The screen height less the status bar's. */
    public static int getAvailScreenHeight() {
        Resources res = TPApplication.getAppContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The system dimen id is 0 when it is not found, and then nothing is taken off. For
        // example, 1920 pixels with a 72-pixel status bar gives 1848.
        return getScreenSize().heightPixels - (id > 0 ? res.getDimensionPixelSize(id) : 0);
    }
}
