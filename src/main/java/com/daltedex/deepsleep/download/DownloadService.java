package com.daltedex.deepsleep.download;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * Handles one intent at a time on the IntentService worker thread. The download keeps running in
 * DownloadHelper after onHandleIntent returns.
 */
public class DownloadService extends IntentService {

    public static final String DOWNLOAD_VIDEO_ACTION = "DOWNLOAD_VIDEO_ACTION";
    public static final String DOWNLOAD_MUSIC_ACTION = "DOWNLOAD_MUSIC_ACTION";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("DownloadService", "onHandleIntent: " + Thread.currentThread().getId());

        Log.i("DownloadService", "onHandleIntent: ");
        if (intent == null) {
            return;
        }

        if (intent.getAction().equals(DOWNLOAD_MUSIC_ACTION)) {
            // The "action_name" extra carries the URL to download.
            String url = intent.getStringExtra("action_name");
            if (!TextUtils.isEmpty(url)) {
                DownloadHelper.get().downloadResourcesByType(url, "test",
                        null, DownloadHelper.DOWNLOAD_TYPE_MUSIC);
            }
        } else {
            String url = intent.getStringExtra("action_name");
            Log.i("DownloadService", "onHandleIntent: " + url);
            if (!TextUtils.isEmpty(url)) {
                DownloadHelper.get().downloadResourcesByType(url, "test",
                        null, DownloadHelper.DOWNLOAD_TYPE_VIDEO);
            }
        }

    }
}
