/*
 * Vibrates for the given milliseconds through the application's Vibrator service, and does nothing
 * on a device with no vibrator.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;
import android.os.Vibrator;

import com.daltedex.smartdialer.TPApplication;

/** Haptic feedback. */
public class FeedbackUtil {

    public static void playVibration(int millis) {
        Vibrator vibrator = (Vibrator) TPApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }
}
