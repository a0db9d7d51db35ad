package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

/** A reward the server gave for a completed task. */
public class HometownReceiveRewardBean {
    public String taskTitle;
    public String reward;

    @Override
    public String toString() {
        return "HometownReceiveRewardBean{" + taskTitle + ", " + reward + "}";
    }
}
