/*
 * Runs work on the main thread through a Handler bound to the main Looper; the Holder class
 * creates the shared instance on the first getInstance call, once, during class initialization.
 */
package com.daltedex.deepsleep.http.thread;

import android.os.Handler;
import android.os.Looper;

public class SMMainHandler {

    private Handler mMainHandler;

    public static SMMainHandler getInstance() {
        return Holder.sInstance;
    }

    private static class Holder {
        private static SMMainHandler sInstance = new SMMainHandler();
    }

    public SMMainHandler() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs inline when already on the main thread, finishing before this returns; otherwise it is
     * queued and runs later.
     */
    public final void runOnUiThread(Runnable runnable) {
        if (SMThreadUtils.isInMainThread()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Always queued, even from the main thread; the delay is in milliseconds.
     */
    public void postDelayed(Runnable runnable, long delay) {
        mMainHandler.postDelayed(runnable, delay);
    }

}
