/*
 * Gson envelope for the usage reply, mapping snake_case JSON keys; the payload type T comes from
 * the service method's declared return type.
 */
package com.daltedex.deepsleep.http.retrofit.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {
    @SerializedName("is_ios")
    public boolean isIos;
    @SerializedName("timestamp")
    public String timestamp;
    @SerializedName("err_msg")
    public String errMsg;
    @SerializedName("result")
    public T result;
    @SerializedName("req_id")
    public int reqId;
    /**
     * Stays 0 when the key is absent, which NetHandler treats as an error because it accepts only
     * 2000.
     */
    @SerializedName("result_code")
    public int resultCode;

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
