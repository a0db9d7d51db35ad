/*
 * Gson target for the result part of a reply; isSuccess compares error_code with 0.
 */
package com.daltedex.deepsleep.http.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "result" object of a server reply: error_code 0 means success, msg describes it.
 */
public class SMBaseHttpResultBean implements Serializable {
    private static final int SUCCESS_CODE = 0;

    @SerializedName("msg")
    private String msg;

    /**
     * Starts at -1, so when Gson builds this through the no-argument constructor, a missing
     * error_code reads as failure.
     */
    @SerializedName("error_code")
    private int errorCode = -1;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS_CODE;
    }
}
