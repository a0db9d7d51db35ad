/*
 * Fires GET requests for a list of URLs, one background task per URL on ThreadExecutor, through a
 * single shared OkHttpClient. Their answers are ignored apart from logging failures.
 */
package com.daltedex.smartdialer.thread;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Sends monitor URLs (ad exposure and click reports) in the background. */
public class SendUrlThreadExecutor {
    private static final String TAG = "SendUrlThreadExecutor";
    private static final OkHttpClient sClient = new OkHttpClient();

    /** retry: send a failed URL once more. */
    public static void sendUrl(ArrayList<String> urls, final boolean retry) {
        if (urls == null) {
            return;
        }
        // Iterating a copy keeps later changes to the caller's list from affecting the loop.
        for (final String url : new ArrayList<>(urls)) {
            ThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Each URL gets at most two attempts; a non-2xx response counts as a failure
                    // just like an exception.
                    if (!send(url) && retry) {
                        send(url);
                    }
                }
            });
        }
    }

    private static boolean send(String url) {
        try (Response response = sClient.newCall(new Request.Builder().url(ServerUrl.of(url)).build()).execute()) {
            return response.isSuccessful();
        } catch (IOException | IllegalArgumentException e) {
            TLog.e(TAG, "send " + url + " failed: " + e);
            return false;
        }
    }
}
