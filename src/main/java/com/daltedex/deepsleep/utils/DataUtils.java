package com.daltedex.deepsleep.utils;

import com.daltedex.deepsleep.constant.StatConst;
import com.daltedex.dialer.base.stat.StatRecorder;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {
    /** Countdown choices in minutes; index 5 is the default 30 minutes. */
    private static final int[] TIME_MINUTES = {5, 10, 15, 20, 25, 30, 45, 60, 90, 120};

    public static void recordTopBeanClick(String tabLabel) {
        StatRecorder.record(StatConst.PATH, "key_top_bean_click", tabLabel);
    }

    /**
     * Labels of the countdown wheel; the first run of digits in each is its number of minutes.
     */
    public static List<String> buildTimeData() {
        List<String> data = new ArrayList<>();
        for (int minutes : TIME_MINUTES) {
            data.add(minutes + " 分钟");
        }
        return data;
    }
}
