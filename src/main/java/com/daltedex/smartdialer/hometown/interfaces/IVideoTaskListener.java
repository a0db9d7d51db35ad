/*
 * Receives the reward bean that VideoTaskManager broadcasts when a task completes.
 */
package com.daltedex.smartdialer.hometown.interfaces;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;

public interface IVideoTaskListener {
    void onTaskCompleted(HometownReceiveRewardBean reward);
}
