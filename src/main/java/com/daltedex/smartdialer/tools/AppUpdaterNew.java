/*
 * Downloads a file over HTTP into the update folder of the app's files directory on a background
 * thread, then reports on the main thread. download refuses a second concurrent download with a
 * volatile flag. fetch streams the body to disk and posts progress percentages. finish clears the
 * flag and picks the callback from fetch's result code, and unless silent, install hands the file
 * to the package installer through a FileProvider uri. Checking isFinishing between chunks ties
 * each download to the activity's life.
 */
package com.daltedex.smartdialer.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an app package into the app's files (update/), telling the callback on the main
 * thread how far it got; unless silent, the system installer opens it afterwards. A download
 * stops as canceled when its screen closes.
 */
public class AppUpdaterNew {

    private static final String TAG = "AppUpdaterNew";
    private static final OkHttpClient sClient = new OkHttpClient();

    public interface UpdateCallback {
        void onDownloadStart();

        void onDownloadProgress(int progress);

        void onDownloadSuccess();

        void onDownloadFailed();

        void onDownloadCanceled();
    }

    private final Activity mActivity;
    /**
     * Set on the calling thread in download and cleared on the main thread in finish; volatile
     * makes the clear visible across threads. While it is true, new download calls are ignored
     * without any callback.
     */
    private volatile boolean mDownloading;

    public AppUpdaterNew(Activity activity) {
        mActivity = activity;
    }

    public void download(final String url, final boolean silent, final UpdateCallback callback) {
        if (mDownloading) {
            return;
        }
        mDownloading = true;
        callback.onDownloadStart();
        // The file name is the URL's last path segment, so a URL ending in app.apk saves to
        // update/app.apk and overwrites an earlier download of the same name.
        final File file = new File(new File(mActivity.getFilesDir(), "update"), Uri.parse(url).getLastPathSegment());
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int result = fetch(url, file, callback);
                finish(result, file, silent, callback);
            }
        });
    }

    /** 1 done, 0 failed, -1 canceled. */
    private int fetch(String url, File file, final UpdateCallback callback) {
        file.getParentFile().mkdirs();
        Request request = new Request.Builder().url(ServerUrl.of(url)).build();
        try (Response response = sClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length, and then progress stays 0 until
            // success.
            long total = response.body().contentLength();
            long done = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Checked before each write, so a closed screen stops the download within one
                    // 8 KB chunk and removes the partial file.
                    if (mActivity.isFinishing()) {
                        file.delete();
                        return -1;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, 3,000,000 of 12,000,000 bytes gives 25. Only changes are
                    // posted, so the main thread gets at most 101 progress updates, one for each
                    // value from 0 to 100.
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        UiThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloadProgress(progress);
                            }
                        });
                    }
                }
            }
            return 1;
        } catch (IOException e) {
            TLog.e(TAG, "download %s failed: %s", url, e);
            file.delete();
            return 0;
        }
    }

    private void finish(final int result, final File file, final boolean silent, final UpdateCallback callback) {
        UiThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the callbacks run, so a callback may start a new
                // download.
                mDownloading = false;
                if (result > 0) {
                    callback.onDownloadSuccess();
                    if (!silent) {
                        install(file);
                    }
                } else if (result == 0) {
                    callback.onDownloadFailed();
                } else {
                    callback.onDownloadCanceled();
                }
            }
        });
    }

    private void install(File file) {
        try {
            // The authority is the package name plus .update, which must match a FileProvider
            // declared for the update folder; an IllegalArgumentException from a mismatch is only
            // logged.
            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".update", file);
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            TLog.e(TAG, "no installer for %s: %s", file, e);
        }
    }
}
