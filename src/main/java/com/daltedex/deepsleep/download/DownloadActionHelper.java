/*
 * Builds file paths inside DownloadHelper's save directory by joining the save path, a name and an
 * optional extension. It also reports whether a track's .mp3 or .mp4 already exists there, or
 * whether the track has a URL to fetch. The exists checks use the track title as the name, which
 * matches what DownloadService saves when the title is known.
 */
package com.daltedex.deepsleep.download;

import android.text.TextUtils;

import com.daltedex.deepsleep.bean.PlayerListBean;

import java.io.File;

public class DownloadActionHelper {

    /**
     * No separator is added here, because checkSaveDir stores the save path with a trailing "/";
     * "rain" becomes "<save dir>/rain".
     */
    public static String getDownloadFile(String actionName) {
        File file = new File(DownloadHelper.get().getSavePath() + actionName);
        return file.getPath();
    }

    public static String getDownloadFile(String actionName, String type) {
        File file = new File(DownloadHelper.get().getSavePath() + actionName + type);
        return file.getPath();
    }

    public static File getVideoFile(String actionName) {
        return new File(getDownloadFile(actionName, ".mp4"));
    }

    public static File getMusicFile(String actionName) {
        return new File(getDownloadFile(actionName, ".mp3"));
    }

    public static boolean isMusicDownloaded(PlayerListBean.MusicsBean musicsBean) {

        File file = new File(getDownloadFile(musicsBean.getTitle(), ".mp3"));
        return file.exists();
    }

    public static boolean isVideoDownloaded(PlayerListBean.MusicsBean musicsBean) {
        File file = new File(getDownloadFile(musicsBean.getTitle(), ".mp4"));
        return file.exists();
    }

    /**
     * This only tests that a music URL is present, not whether the file is already on disk; pair
     * it with isMusicDownloaded for that.
     */
    public static boolean isMusicNeedDownload(PlayerListBean.MusicsBean musicsBean) {
        return !TextUtils.isEmpty(musicsBean.getMusic_url());
    }

    public static boolean isVideoNeedDownload(PlayerListBean.MusicsBean musicsBean) {
        return !TextUtils.isEmpty(musicsBean.getVideo_url());
    }

}
