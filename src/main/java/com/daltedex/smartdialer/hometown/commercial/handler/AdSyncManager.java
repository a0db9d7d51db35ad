/*
 * Holds, for the whole process, one ad for the comment slot. The first registration starts a
 * background load of one ad, and the result is stored and announced to every registered listener
 * on the UI thread. Once the ad is held, later registrations get an immediate callback. Click and
 * exposure events go to AdEventManager under the same slot name.
 */
package com.daltedex.smartdialer.hometown.commercial.handler;

import android.view.View;

import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.smartdialer.hometown.commercial.interfaces.IAdDownloadListener;
import com.daltedex.smartdialer.hometown.commercial.model.AdModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Loads the one ad the video cards' comment rows share, and tells the registered rows when it is there. */
public class AdSyncManager {
    public static final String TU_COMMENT = "hometown_comment";
    private static final AdSyncManager sInst = new AdSyncManager();
    private final List<IAdDownloadListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile AdModel mAdModel;
    /**
     * Set while a load is running, so a second registration does not start another load during
     * that time.
     */
    private boolean mLoading;

    public static AdSyncManager getInstance() {
        return sInst;
    }

    /** The first row to register starts the load; a row registering after it gets the ad at once. */
    public void registerDownload(View view, IAdDownloadListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        if (mAdModel != null) {
            listener.onDownloadAD();
        } else if (!mLoading) {
            mLoading = true;
            ThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker thread and asks for at most one ad; an empty result leaves
                    // mAdModel null, so the next registration can try again.
                    List<AD> ads = AD.load(TU_COMMENT, 1);
                    final AdModel model = ads.isEmpty() ? null : new AdModel(ads.get(0), TU_COMMENT);
                    UiThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Both fields change together on the UI thread, and listeners that
                            // registered during the load are called only if an ad arrived.
                            mLoading = false;
                            mAdModel = model;
                            if (model != null) {
                                for (IAdDownloadListener l : mListeners) {
                                    l.onDownloadAD();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    public void unRegisterDown(IAdDownloadListener listener) {
        mListeners.remove(listener);
    }

    public AdModel getAdModel() {
        return mAdModel;
    }

    public void onNativeClicked(View view, AD ad) {
        AdEventManager.getInstance().notifyAdClick(TU_COMMENT, view, ad);
    }

    public void onNativeExposed(View view, AD ad) {
        AdEventManager.getInstance().notifyAdExpose(TU_COMMENT, view, ad);
    }
}
