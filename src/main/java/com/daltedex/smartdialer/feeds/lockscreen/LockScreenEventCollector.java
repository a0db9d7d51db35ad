package com.daltedex.smartdialer.feeds.lockscreen;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.stat.StatRecorder;

/** Stats of the lock screen. */
public class LockScreenEventCollector {

    private static final String PATH = "path_lock_screen";

    public static void customEvent(String event) {
        StatRecorder.record(PATH, "custom_event", event);
    }

    /** An event together with whether the phone charges from USB. */
    public static void recordWithRechargeInfo(String event, boolean usbConnected) {
        StatRecorder.record(PATH, usbConnected ? "usb_event" : "power_event", event);
    }

    /** An event together with the lock-screen type the user chose (pref screen_lock_status). */
    public static void recordWithType(String event) {
        StatRecorder.record(PATH, "type_" + PrefUtil.getKeyInt("screen_lock_status", 1), event);
    }
}
