package com.daltedex.dialer.base.baseutil.thread;

import android.os.Looper;

public class ThreadUtil {
    /** Runs the work on a background thread; off the main thread it runs at once, in the caller's thread. */
    public static void runInNonUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadExecutor.execute(runnable);
        } else {
            runnable.run();
        }
    }
}
