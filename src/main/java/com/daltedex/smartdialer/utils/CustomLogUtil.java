package com.daltedex.smartdialer.utils;

import com.daltedex.base.tplog.TLog;

/** Logs the key events of a screen part, tagged with its class. */
public class CustomLogUtil {
    private static final String TAG = "KeyEvent";

    public static void keyEventLog(Object owner, String event) {
        TLog.i(TAG, owner.getClass().getSimpleName() + " " + event);
    }

    public static void keyEventLog(Object owner, String event, String format, Object... args) {
        TLog.i(TAG, owner.getClass().getSimpleName() + " " + event + " " + String.format(format, args));
    }
}
