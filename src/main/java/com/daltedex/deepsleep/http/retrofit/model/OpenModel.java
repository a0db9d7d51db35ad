/*
 * Usage reply payload; NetHandler compares update_res with "suc" to confirm activation.
 */
package com.daltedex.deepsleep.http.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OpenModel implements Serializable{
    @SerializedName("update_res")
    public String updateRet;
}
