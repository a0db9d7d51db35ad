package com.daltedex.dialer.base.baseutil.thread;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/** Background work by kind; network work shares the io pool. */
public class BackgroundExecutor {
    public enum ThreadType {
        NETWORK
    }

    public static void execute(Runnable runnable, ThreadType type) {
        ThreadExecutor.execute(runnable);
    }

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler network() {
        return Schedulers.io();
    }
}
