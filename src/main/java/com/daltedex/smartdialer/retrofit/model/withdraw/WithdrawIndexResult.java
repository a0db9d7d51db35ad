package com.daltedex.smartdialer.retrofit.model.withdraw;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

/** The withdraw home: balance, the amounts one may take out, the bound account and the real-name rules. */
public class WithdrawIndexResult implements Serializable {
    @SerializedName("phone")
    public String phone;
    @SerializedName("confirm_note")
    public String confirmNote;
    @SerializedName("new_withdraw")
    public boolean newWithdraw;
    @SerializedName("need_user_info")
    public boolean needUserInfo;
    /** In cents. */
    @SerializedName("balance")
    public int balance;
    @SerializedName("amounts")
    public int[] amounts;
    /** Percent of the amount kept as service charge. */
    @SerializedName("service_charge_rate")
    public int serviceChargeRate;
    @SerializedName("account")
    public AccountModel account;

    @Override
    public String toString() {
        return "WithdrawIndexResult{phone=" + phone + ", newWithdraw=" + newWithdraw + ", needUserInfo=" + needUserInfo
                + ", balance=" + balance + ", amounts=" + Arrays.toString(amounts) + ", rate=" + serviceChargeRate + ", account=" + account + "}";
    }
}
