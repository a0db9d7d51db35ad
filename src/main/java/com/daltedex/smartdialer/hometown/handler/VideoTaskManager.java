/*
 * A singleton that broadcasts a completed task's reward bean to registered task listeners.
 * HometownTweetManager calls notifyTaskCompleted when a comment response carries a reward.
 */
package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.smartdialer.hometown.interfaces.IVideoTaskListener;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the task pages of a task the server counted as completed (with its reward). */
public class VideoTaskManager {
    private static final VideoTaskManager sInst = new VideoTaskManager();
    private final List<IVideoTaskListener> mListeners = new CopyOnWriteArrayList<>();

    public static VideoTaskManager getInstance() {
        return sInst;
    }

    public void registerVideoTaskListener(IVideoTaskListener listener) {
        // Null and duplicate registrations are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterVideoTaskListener(IVideoTaskListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Listeners are removed directly or through TaskCenterManage, which skips null. Copy-on-write
     * iteration keeps the loop intact if one listener unregisters mid-notify.
     */
    public void notifyTaskCompleted(HometownReceiveRewardBean reward) {
        for (IVideoTaskListener listener : mListeners) {
            listener.onTaskCompleted(reward);
        }
    }
}
