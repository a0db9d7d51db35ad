package com.daltedex.smartdialer.retrofit.model.withdraw;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The withdrawal account (Alipay) of the user: bound or not, and how it is shown. */
public class AccountModel implements Serializable {
    /** 1 = bound. */
    @SerializedName("bind_status")
    public int mBindStatus;
    @SerializedName("nick_name")
    public String nickName;
    @SerializedName("avatar")
    public String avatar;

    public boolean hasBound() {
        return mBindStatus == 1;
    }

    public boolean isAccountInfoEmpty() {
        return TextUtils.isEmpty(nickName);
    }

    @Override
    public String toString() {
        return "AccountModel{bindStatus=" + mBindStatus + ", nickName=" + nickName + ", avatar=" + avatar + "}";
    }
}
