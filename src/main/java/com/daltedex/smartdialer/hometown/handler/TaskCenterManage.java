/*
 * A singleton holding task-center helpers. It records in preferences whether the first-comment
 * reward was received, and it forwards listener removal to VideoTaskManager.
 */
package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.hometown.interfaces.IVideoTaskListener;

/** The task center's state kept for the other hometown pages. */
public class TaskCenterManage {
    private static final TaskCenterManage sInst = new TaskCenterManage();

    public static TaskCenterManage getInstance() {
        return sInst;
    }

    public void setHasReceivedFirstCommentReward(boolean received) {
        PrefUtil.setKey("hometown_first_comment_reward_received", received);
    }

    public void unRegisterVideoTaskListener(IVideoTaskListener listener) {
        // A null listener is dropped here rather than passed on.
        if (listener != null) {
            VideoTaskManager.getInstance().unRegisterVideoTaskListener(listener);
        }
    }
}
