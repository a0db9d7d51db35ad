/*
 * Looks up, by reflection, Activity's nested class whose simple name contains
 * TranslucentConversionListener, then the declared convertToTranslucent method taking it and
 * ActivityOptions. It invokes that method with two nulls. Any Throwable, a missing method
 * included, is logged as a warning and otherwise ignored.
 */
package com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib;

import android.app.Activity;
import android.app.ActivityOptions;

import com.daltedex.base.tplog.TLog;

import java.lang.reflect.Method;

/** After ikew0ng's SwipeBackLayout (Apache-2.0). */
public class Utils {

    /** Makes an opaque activity translucent (hidden platform API), so the one below shows through. */
    public static void convertActivityToTranslucent(Activity activity) {
        try {
            Class<?> listener = null;
            for (Class<?> cls : Activity.class.getDeclaredClasses()) {
                // When several nested classes match, the last one found wins.
                if (cls.getSimpleName().contains("TranslucentConversionListener")) {
                    listener = cls;
                }
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent", listener, ActivityOptions.class);
            method.setAccessible(true);
            method.invoke(activity, null, null);
        } catch (Throwable t) {
            TLog.w("SwipeBack", "convertActivityToTranslucent: " + t);
        }
    }
}
