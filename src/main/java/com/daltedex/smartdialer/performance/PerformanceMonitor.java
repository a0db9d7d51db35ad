package com.daltedex.smartdialer.performance;

import com.daltedex.base.tplog.TLog;

/** Logs when the app reaches a point worth timing (e.g. the feeds shown). */
public class PerformanceMonitor {
    public static void recordTimestamp(String point, long timeMillis) {
        TLog.i("PerformanceMonitor", point + " at " + timeMillis);
    }
}
