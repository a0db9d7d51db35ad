package com.daltedex.smartdialer.utils.touchlib;

import com.daltedex.smartdialer.usage.StatRecorder;

/** Stats of the screens opened from the notice library (notifications, floating bar). */
public class TouchLibStatRecordUtil {

    public static void recordEvent(String event) {
        StatRecorder.recordEvent("path_touchlib", event);
    }
}
