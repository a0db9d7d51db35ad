package com.daltedex.smartdialer.retrofit.model.withdraw;

import com.google.gson.annotations.SerializedName;

/** One withdrawal the user asked for; amounts in cents, time in epoch milliseconds. */
public class WithdrawHistoryItem {
    @SerializedName("amount")
    public int amount;
    @SerializedName("arrive_amount")
    public int arriveAmount;
    @SerializedName("time")
    public long time;
    @SerializedName("status")
    public String status;
}
