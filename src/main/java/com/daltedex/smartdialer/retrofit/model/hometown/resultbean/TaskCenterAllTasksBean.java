package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskCenterAllTasksBean implements Serializable {
    public List<TaskBean> allTasks = new ArrayList<>();
    /** Whether the host has got the reward of his first comment. */
    public boolean firstComment;

    @Override
    public String toString() {
        return "TaskCenterAllTasksBean{" + allTasks + ", firstComment=" + firstComment + "}";
    }
}
