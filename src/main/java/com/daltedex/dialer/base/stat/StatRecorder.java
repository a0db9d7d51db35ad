package com.daltedex.dialer.base.stat;

import com.daltedex.base.tplog.TLog;

import java.util.HashMap;
import java.util.Map;

/** Usage statistics: each record is written to the log under its path. */
public class StatRecorder {
    private static final String TAG = "StatRecorder";

    public static void record(String path, Map<String, Object> values) {
        TLog.i(TAG, path + " " + values);
    }

    /** Sends what is recorded at once; the records here go straight to the log, so nothing waits. */
    public static void realTimeSend() {
        TLog.i(TAG, "realTimeSend");
    }

    public static void record(String path, String key, Object value) {
        Map<String, Object> values = new HashMap<>();
        values.put(key, value);
        record(path, values);
    }
}
