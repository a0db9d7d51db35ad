package com.daltedex.smartdialer.retrofit.model;

import com.google.gson.annotations.SerializedName;

/** The backend's answer: resultCode 2000 is a success, result its content. */
public class BaseResponse<T> {
    @SerializedName("result_code")
    public int resultCode;
    @SerializedName("result")
    public T result;

    @Override
    public String toString() {
        return "BaseResponse{" + resultCode + ", " + result + "}";
    }
}
