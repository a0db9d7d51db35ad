package com.daltedex.smartdialer.usage;

/** Usage statistics of the smartdialer screens: the records of the base StatRecorder, by kind. */
public class StatRecorder extends com.daltedex.dialer.base.stat.StatRecorder {
    public static void recordEvent(String path, String event) {
        record(path, "event", event);
    }

    public static void recordDualSim(String key, boolean value) {
        record("path_dual_sim", key, value);
    }

    public static void recordRateData(String key) {
        record("path_rate", key, 1);
    }

    public static void recordCustomEvent(String event) {
        record("path_custom_event", "event", event);
    }

    /** Sends what was recorded at once; the records are written as they come, so none wait. */
    public static void realTimeSend() {
    }
}
