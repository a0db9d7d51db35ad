/*
 * Runs one experiment query for a key on a ThreadExecutor thread and blocks there until the server
 * answers. It then calls exactly one of the two callbacks: onSuc with the result on code 2000, or
 * onRequestFail for any other code or a failed request.
 */
package com.daltedex.smartdialer.touchlife;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;

/** Asks the server which group of an experiment this user is in. */
public class ExpImmeController {
    private static final String TAG = "ExpImmeController";

    public interface ExpImmeCb {
        void onSuc(String result);

        void onRequestFail();
    }

    /** The callback runs on a background thread. */
    public static void queryInThread(final String key, final ExpImmeCb cb) {
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BaseResponse<String> response;
                try {
                    // toBlocking().first() waits for the first item. A network error or an empty
                    // stream is thrown here as a RuntimeException.
                    response = NetHandler.getInst().queryExperiment(key).toBlocking().first();
                } catch (RuntimeException e) {
                    TLog.e(TAG, "query " + key + " failed: " + e);
                    cb.onRequestFail();
                    return;
                }
                if (response.resultCode == 2000) {
                    cb.onSuc(response.result);
                } else {
                    cb.onRequestFail();
                }
            }
        });
    }
}
