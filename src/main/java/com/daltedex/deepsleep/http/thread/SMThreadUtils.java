/*
 * Detects the main thread only by comparing the current thread's name with "main".
 */
package com.daltedex.deepsleep.http.thread;

public class SMThreadUtils {
    private static final String THREAD_MAIN = "main";

    public static boolean isInMainThread() {
        return THREAD_MAIN.equals(Thread.currentThread().getName());
    }
}
