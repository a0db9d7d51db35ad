package com.daltedex.smartdialer.feeds.util;

import com.daltedex.dialer.base.pref.PrefUtil;

public class GoldEggHelper {
    /** Forgets that today's fortune-wheel turns are used up. */
    public static void cleanFortuneWheelFinishedFlag() {
        PrefUtil.deleteKey("fortune_wheel_finished");
    }
}
