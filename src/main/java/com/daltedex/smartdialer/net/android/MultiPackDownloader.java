package com.daltedex.smartdialer.net.android;

/** Downloads of packs (skins and the like). */
public class MultiPackDownloader {

    /** Told on the downloading thread how a download goes. */
    public interface IDownloaderCallback {
        void onProgress(String url, int progress);

        void onFinished(String url, boolean success);
    }
}
