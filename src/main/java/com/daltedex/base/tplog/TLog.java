/*
 * Thin wrappers over android.util.Log, with a plain overload and a String.format overload for each
 * level.
 */
package com.daltedex.base.tplog;

import android.util.Log;

public class TLog {
    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Java picks this overload only when arguments follow, so a plain message containing % goes
     * through the unformatted overload.
     */
    public static void i(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    public static void printStackTrace(Throwable t) {
        // Logs at error level under the fixed tag "TLog".
        Log.e("TLog", Log.getStackTraceString(t));
    }
}
