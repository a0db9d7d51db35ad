/*
 * A singleton timer for one page at a time. startStat remembers the activity's class name and the
 * start time. pauseStat records the elapsed milliseconds under a single stat path.
 */
package com.daltedex.smartdialer.hometown.handler;

import android.app.Activity;
import android.os.SystemClock;

import com.daltedex.smartdialer.usage.StatRecorder;

import java.util.HashMap;
import java.util.Map;

/** Records how long a hometown page stays in front: from startStat to pauseStat. */
public class WatchTimeStatHandler {
    private static final WatchTimeStatHandler sInst = new WatchTimeStatHandler();
    private String mPage;
    private long mStart;

    public static WatchTimeStatHandler getInst() {
        return sInst;
    }

    public void startStat(Activity activity) {
        mPage = activity == null ? null : activity.getClass().getSimpleName();
        // A second startStat before pauseStat overwrites the page and the start time.
        mStart = SystemClock.elapsedRealtime();
    }

    public void pauseStat() {
        if (mStart == 0) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("page", mPage);
        values.put("watch_ms", SystemClock.elapsedRealtime() - mStart);
        StatRecorder.record("path_hometown_watch_time", values);
        // Zero marks that no timer is running, so a repeated pauseStat records nothing. Example:
        // start at 10000 and pause at 13500 records 3500 once.
        mStart = 0;
    }
}
