/*
 * Estimates how far the server's clock runs ahead of the phone's and stores that value in prefs
 * under PREF_OFFSET. update fetches the server time on a background thread, so the caller returns
 * at once and the pref changes later.
 */
package com.daltedex.smartdialer.utils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The offset of the server's clock from the phone's (pref "server_time_offset", ms). */
public class ServerTimeUtil {
    private static final String TAG = "ServerTimeUtil";
    private static final String URL = "https://dialer.example/dialer/server_time";
    public static final String PREF_OFFSET = "server_time_offset";

    /** Asks the server for its time in the background and keeps the offset. */
    public static void update() {
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long sent = System.currentTimeMillis();
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(ServerUrl.of(URL)).build()).execute()) {
                    JSONObject json = new JSONObject(response.body().string());
                    // Any other result_code leaves the stored offset unchanged.
                    if (json.optInt("result_code") == 2000) {
                        long now = System.currentTimeMillis();
                        // The server's reading is matched to the midpoint of sending and
                        // receiving, which halves the effect of the round trip: sent 1000, now
                        // 1200 and result 5000 store 5000 - 1100 = 3900.
                        PrefUtil.setKey(PREF_OFFSET, json.getLong("result") - (sent + now) / 2);
                    }
                } catch (Exception e) {
                    // Network, JSON and parse failures are only logged, and the previous offset
                    // stays.
                    TLog.e(TAG, "update: " + e);
                }
            }
        });
    }
}
