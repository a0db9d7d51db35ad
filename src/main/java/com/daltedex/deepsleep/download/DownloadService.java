/*
 * Starts downloads requested by intents. DOWNLOAD_MUSIC_ACTION fetches an .mp3 and any other
 * action fetches an .mp4, in both cases from the URL in the "action_name" extra. onHandleIntent
 * only starts the asynchronous DownloadHelper request, so it can return before the file is saved.
 * Results reach only DownloadHelper's registered ActionDownloadListeners, because a null per-call
 * listener is passed.
 */
package com.daltedex.deepsleep.download;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.utils.AudioDataProvider;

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

        // Every action other than music, including DOWNLOAD_VIDEO_ACTION or no action at all, goes
        // to the video branch.
        if (DOWNLOAD_MUSIC_ACTION.equals(intent.getAction())) {
            String url = intent.getStringExtra("action_name");
            if (!TextUtils.isEmpty(url)) {
                DownloadHelper.get().downloadResourcesByType(url, getFileName(url, ".mp3"),
                        null, DownloadHelper.DOWNLOAD_TYPE_MUSIC);
            }
        } else {
            String url = intent.getStringExtra("action_name");
            Log.i("DownloadService", "onHandleIntent: " + url);
            if (!TextUtils.isEmpty(url)) {
                DownloadHelper.get().downloadResourcesByType(url, getFileName(url, ".mp4"),
                        null, DownloadHelper.DOWNLOAD_TYPE_VIDEO);
            }
        }

    }

    /**
     * Saved as "<title><ext>", the name DownloadActionHelper looks for; the title comes from the
     * cached list, else the URL's file name is used.
     */
    private static String getFileName(String url, String ext) {
        PlayerListBean.MusicsBean bean = AudioDataProvider.getInstance().findBeanByUrl(url);
        if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
            return bean.getTitle() + ext;
        }
        String name = Uri.parse(url).getLastPathSegment();
        // The last path segment is returned as it is, without ext added. If there is no segment,
        // the name falls back to the URL's hash code plus ext.
        return TextUtils.isEmpty(name) ? String.valueOf(url.hashCode()) + ext : name;
    }
}
