package com.daltedex.smartdialer.net.android;

import android.os.Handler;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into one file on a background thread: into "<file>.tmp" first, renamed to the
 * file once complete, so a file of that name is always whole.
 */
public class SingleFileDownloader implements Runnable {
    private static final String TAG = "SingleFileDownloader";
    public static final int FAILED = -1;
    /** The messages a download with a handler ends with. */
    public static final int MSG_DONE = 200;
    public static final int MSG_FAILED = 400;

    private final String mUrl;
    private final File mFile;
    private final MultiPackDownloader.IDownloaderCallback mCallback;
    private final Handler mHandler;
    private int mRetry;
    private volatile int mProgress;
    private volatile boolean mCanceled;

    public SingleFileDownloader(String url, String dstPath, MultiPackDownloader.IDownloaderCallback callback) {
        mUrl = url;
        mFile = new File(dstPath);
        mCallback = callback;
        mHandler = null;
    }

    /** A download that tries retry more times when it fails, then sends MSG_DONE or MSG_FAILED to the handler. */
    public SingleFileDownloader(String url, File file, int retry, Handler handler) {
        mUrl = url;
        mFile = file;
        mCallback = null;
        mRetry = retry;
        mHandler = handler;
    }

    public void download() {
        ThreadExecutor.execute(this);
    }

    public void start() {
        ThreadExecutor.execute(this);
    }

    /** Stops the download; it then ends as failed. */
    public void cancel() {
        mCanceled = true;
    }

    /** 0..99 while running, 100 once done (after the callback heard of it), FAILED (-1) when it failed or was canceled. */
    public int getProgress() {
        return mProgress;
    }

    public File getFile() {
        return mFile;
    }

    @Override
    public void run() {
        File tmp = new File(mFile.getPath() + ".tmp");
        boolean done = false;
        HttpURLConnection connection = null;
        try {
            mFile.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(ServerUrl.of(mUrl)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            long read = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (mCanceled) {
                        throw new IOException("canceled");
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0) {
                        setProgress((int) Math.min(99, read * 100 / total));
                    }
                }
            }
            done = tmp.renameTo(mFile);
        } catch (IOException e) {
            TLog.e(TAG, "download %s failed: %s", mUrl, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            tmp.delete();
        }
        if (mCallback != null) {
            mCallback.onFinished(mUrl, done);
        }
        mProgress = done ? 100 : FAILED;
        if (mHandler != null) {
            if (!done && mRetry-- > 0) {
                run();
                return;
            }
            mHandler.sendEmptyMessage(done ? MSG_DONE : MSG_FAILED);
        }
    }

    private void setProgress(int progress) {
        if (progress != mProgress) {
            mProgress = progress;
            if (mCallback != null) {
                mCallback.onProgress(mUrl, progress);
            }
        }
    }
}
