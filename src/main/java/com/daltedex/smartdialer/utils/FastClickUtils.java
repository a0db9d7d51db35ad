package com.daltedex.smartdialer.utils;

import android.os.SystemClock;

/** Tells a second tap within 800 ms of the last one, so one action is not started twice. */
public class FastClickUtils {
    private static final long INTERVAL_MS = 800;
    private static final FastClickUtils sInst = new FastClickUtils();
    private long mLastClick;

    public static FastClickUtils getInstance() {
        return sInst;
    }

    public synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = mLastClick != 0 && now >= mLastClick && now - mLastClick < INTERVAL_MS;
        mLastClick = now;
        return fast;
    }
}
