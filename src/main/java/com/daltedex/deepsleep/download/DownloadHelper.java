/*
 * Downloads a URL with OkHttp and streams the body into a save directory on external storage,
 * falling back to the app's files directory. downloadResourcesByType marks the URL as in progress
 * and enqueues the request. On a response it runs an AsyncTask on a shared pool that writes a
 * ".download" temp file and then renames it. Progress and the result go to the per-call listener
 * and to every registered ActionDownloadListener, and the in-progress mark is removed on both the
 * failure and the completion paths. The single instance from get() owns copy-on-write lists, so
 * callbacks on other threads can iterate them while they change.
 */
package com.daltedex.deepsleep.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.BaseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadHelper {

    /**
     * The name starts and ends with "/" so it can be appended straight to a storage root.
     */
    private static final String DIR_NAME = "/SLEEP_MUSIC/";

    private static final String TAG = "DownloadHelper";

    public static final int DOWNLOAD_TYPE_MUSIC = 1;
    public static final int DOWNLOAD_TYPE_VIDEO = 0;

    /**
     * Static and empty until checkSaveDir succeeds; once set it always ends in "/".
     */
    private static String mSavePath;

    private static DownloadHelper INSTANCE;

    /**
     * Every download saves on this one pool, so its threads are reused.
     */
    private static final Executor SAVE_EXECUTOR = Executors.newFixedThreadPool(10);

    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS).build();

    private List<String> mDownloadingMusics;

    /**
     * Holds the URLs passed to downloadResourcesByType, at most once each because
     * setActionDownloadingState skips duplicates.
     */
    private List<String> mDownloadingActions;

    private List<ActionDownloadListener> actionDownloadListeners;

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static DownloadHelper get() {
        if (INSTANCE == null) {
            INSTANCE = new DownloadHelper();
        }
        return INSTANCE;
    }

    private DownloadHelper() {
        mDownloadingMusics = new CopyOnWriteArrayList<>();
        mDownloadingActions = new CopyOnWriteArrayList<>();
        actionDownloadListeners = new CopyOnWriteArrayList<>();
    }

    public void downloadResourcesByType(final String url, final String fileName, final
    DownloadUpdateListener listener, final int downloadType) {
        // The URL is marked before the request is enqueued, so isActionDownloading is already true
        // when this method returns.
        setActionDownloadingState(url);
        Request request = new Request.Builder().url(url).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The listener can be null; DownloadService passes null and relies only on the
                // registered ActionDownloadListeners.
                if (listener != null) {
                    listener.onFailure(new Throwable(e));
                }
                removeActionDownloadingState(url);
                if (actionDownloadListeners != null) {
                    for (ActionDownloadListener actionDownloadListener : actionDownloadListeners) {
                        actionDownloadListener.onFailure();
                    }
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // doInBackground runs on a SAVE_EXECUTOR thread, and onProgressUpdate and
                // onPostExecute run on the main thread, so the listener UI updates stay off the
                // network thread.
                new AsyncTask<Void, Integer, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // 开始保存文件到本地。
                        return saveResourceToFile(response, fileName, new UpdateListener() {

                            @Override
                            public void updateProgress(float progress) {
                                // The percentage is truncated to an int, so 37.8 is published as
                                // 37.
                                publishProgress((int) progress);
                            }
                        }, downloadType);
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                        if (listener != null) {
                            listener.updateProgress(values[0]);
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean isSuccess) {
                        // The mark is cleared before listeners are notified, so a listener that
                        // checks isActionDownloading sees false.
                        removeActionDownloadingState(url);

                        if (listener != null) {
                            if (isSuccess) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure(new Throwable("Save File Failure"));
                            }
                        }

                        if (actionDownloadListeners != null) {
                            for (ActionDownloadListener actionDownloadListener : actionDownloadListeners) {
                                if (isSuccess) {
                                    actionDownloadListener.onSuccess();
                                } else {
                                    actionDownloadListener.onFailure();
                                }
                            }
                        }
                    }

                }.executeOnExecutor(SAVE_EXECUTOR);

            }
        });
    }

    private boolean saveResourceToFile(Response response, String fileName, UpdateListener
            updateListener, int downloadType) {
        // A missing body or a non-2xx status counts as failure; an existing body is closed so the
        // connection is released.
        if (response == null
                || response.body() == null
                || !response.isSuccessful()) {
            if (response != null && response.body() != null) {
                response.close();
            }
            return false;
        }

        // This runs again on every save so that mSavePath is set before any path below is built
        // from it.
        if (!checkSaveDir()) {
            return false;
        }

        // Canonical paths reject names that resolve outside the directory; a fileName of
        // "../x.mp3" resolves to the parent and fails the prefix test.
        if (!isInSaveDir(new File(getSavePath() + fileName))
                || !isInSaveDir(new File(getSavePath() + fileName + ".download"))) {
            return false;
        }

        TLog.i(TAG, "save file name: " + fileName);

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = response.body().byteStream();
            // Write to a temporary file first; it is renamed once the download completes.
            fileOutputStream = new FileOutputStream(getSavePath() + fileName + ".download");
            byte[] byteArray = new byte[4096];
            int len;
            long total = 0;
            long totalLen = response.body().contentLength();
            while ((len = inputStream.read(byteArray)) != -1) {
                total += len;
                fileOutputStream.write(byteArray, 0, len);
                if (updateListener != null) {
                    // This is a percentage of the declared length; 524288 of 2097152 bytes gives
                    // 25.0.
                    float progress = total * 1.0f / totalLen * 100;
                    updateListener.updateProgress(progress);
                }
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed in finally on success and on error; exceptions from close
            // are logged and ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        TLog.i(TAG, "save finish: " + fileName);
        // The final name appears only after the whole body is written, so the exists checks in
        // DownloadActionHelper see only complete files. When the write fails, the ".download" file
        // is left behind.
        File file = new File(getSavePath() + fileName + ".download");
        return file.renameTo(new File(getSavePath() + fileName));
    }

    /**
     * A separator is appended to the base so that a sibling such as "SLEEP_MUSIC2" does not pass
     * the prefix test.
     */
    private boolean isInSaveDir(File file) {
        try {
            String base = new File(getSavePath()).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tries external storage first, then the app's files directory. If neither can be found or
     * created, it returns false and leaves mSavePath unchanged.
     */
    public static boolean checkSaveDir() {
        File file = new File(Environment.getExternalStorageDirectory() + DIR_NAME);
        boolean result = file.isDirectory() || file.mkdir();
        if (result) {
            mSavePath = file.getPath() + "/";
            return true;
        }

        file = new File(BaseUtil.getAppContext().getFilesDir() + DIR_NAME);
        result = file.isDirectory() || file.mkdir();
        if (result) {
            mSavePath = file.getPath() + "/";
            return true;
        }

        return false;
    }

    /**
     * Returns null when no save directory has ever been set up, because mSavePath starts null.
     */
    public String getSavePath() {
        if (TextUtils.isEmpty(mSavePath)) {
            checkSaveDir();
        }
        return mSavePath;
    }

    /**
     * This keeps one entry per URL, so a single remove clears it.
     */
    public void setActionDownloadingState(String actionName) {

        if (mDownloadingActions.contains(actionName)) {
            return;
        }

        mDownloadingActions.add(actionName);
    }

    public void removeActionDownloadingState(String actionName) {
        mDownloadingActions.remove(actionName);
    }

    public void removeAllDownloadActions() {
        mDownloadingActions.clear();
    }

    public boolean isMusicDownloading(String musicName) {
        return mDownloadingMusics.contains(musicName);
    }

    public boolean isActionDownloading(String actionName) {
        return mDownloadingActions.contains(actionName);
    }

    public void addActionDownloadListener(ActionDownloadListener listener) {
        if (listener == null) {
            return;
        }

        if (actionDownloadListeners == null) {
            actionDownloadListeners = new CopyOnWriteArrayList<>();
        }

        actionDownloadListeners.add(listener);
    }

    public void removeActionDownloadListener(ActionDownloadListener listener) {
        if (listener == null || actionDownloadListeners == null) {
            return;
        }

        actionDownloadListeners.remove(listener);
    }

    /**
     * A CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop does not throw.
     */
    public void removeActionDownloadListener() {
        for (ActionDownloadListener listener : actionDownloadListeners) {
            actionDownloadListeners.remove(listener);
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect who is notified.
     */
    public List<ActionDownloadListener> getActionDownloadListeners() {
        return actionDownloadListeners;
    }

    private interface UpdateListener {
        void updateProgress(float value);
    }

    /**
     * Callers receive updateProgress with the int percentage from onProgressUpdate, widened to
     * float.
     */
    public interface DownloadUpdateListener extends UpdateListener {
        void onSuccess();

        void onFailure(Throwable reason);
    }

    public interface ActionDownloadListener {
        void onSuccess();

        void onFailure();
    }
}
