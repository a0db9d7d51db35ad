package com.daltedex.deepsleep.http.retrofit.model;

import com.google.gson.a.c;

/**
 * Common envelope for server replies. NetHandler treats result_code 2000 as success and reads
 * result.
 */
public class BaseResponse<T> {
    @c(a = "is_ios")
    public boolean isIos;
    @c(a = "timestamp")
    public String timestamp;
    @c(a = "err_msg")
    public String errMsg;
    @c(a = "result")
    public T result;
    @c(a = "req_id")
    public int reqId;
    @c(a = "result_code")
    public int resultCode;

    /**
     * Lists every field, for logging.
     */
    @Override
    public String toString() {
        return "BaseResponse{" +
                "isIos=" + isIos +
                ", timestamp='" + timestamp + '\'' +
                ", errMsg='" + errMsg + '\'' +
                ", result=" + result +
                ", reqId=" + reqId +
                ", resultCode=" + resultCode +
                '}';
    }
}
