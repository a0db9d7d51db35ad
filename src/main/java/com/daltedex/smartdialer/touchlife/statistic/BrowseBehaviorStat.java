/*
 * Records one "path_browse_behavior" entry for each call. The entry holds the item's s, ad_id and
 * tu, plus the start time in wall-clock milliseconds. getInst returns the one shared instance.
 */
package com.daltedex.smartdialer.touchlife.statistic;

import com.daltedex.smartdialer.usage.StatRecorder;

import java.util.HashMap;
import java.util.Map;

/** Records when the browsing of an ad page begins. */
public class BrowseBehaviorStat {
    private static final BrowseBehaviorStat sInst = new BrowseBehaviorStat();

    public static BrowseBehaviorStat getInst() {
        return sInst;
    }

    public void browseBegin(String s, String adId, String tu) {
        Map<String, Object> values = new HashMap<>();
        values.put("s", s);
        values.put("ad_id", adId);
        values.put("tu", tu);
        values.put("begin", System.currentTimeMillis());
        StatRecorder.record("path_browse_behavior", values);
    }
}
