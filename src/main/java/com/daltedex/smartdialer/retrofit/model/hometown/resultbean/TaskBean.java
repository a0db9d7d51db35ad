package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;

/** One task of the task center: its reward and whether it is done. */
public class TaskBean implements Serializable {
    public String title;
    public String desc;
    public String reward;
    public boolean finished;

    @Override
    public String toString() {
        return "TaskBean{" + title + ", " + reward + ", finished=" + finished + "}";
    }
}
