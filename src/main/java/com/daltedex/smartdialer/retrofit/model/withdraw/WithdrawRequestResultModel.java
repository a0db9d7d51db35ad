package com.daltedex.smartdialer.retrofit.model.withdraw;

import com.google.gson.annotations.SerializedName;

/** The answer to a withdrawal: 1 = accepted; 2 balance too low, 3 no bound account, 4 real-name info missing. */
public class WithdrawRequestResultModel {
    @SerializedName("request_result")
    private int mRequestResult;

    public int getRequestResult() {
        return mRequestResult;
    }

    @Override
    public String toString() {
        return "WithdrawRequestResultModel{requestResult=" + mRequestResult + "}";
    }
}
