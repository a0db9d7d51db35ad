package com.daltedex.smartdialer.pay.withdraw;

import java.io.Serializable;

/** A withdrawal request; with version 2 it may carry the user's real-name info (hash and RSA-encrypted ID and name). */
public class WithdrawParam implements Serializable {
    public String type;
    public int version;
    /** In cents. */
    public int amount;
    public boolean isNeedVerify;
    public String userInfoHash;
    public String userId;
    public String userName;

    @Override
    public String toString() {
        return "WithdrawParam{type=" + type + ", version=" + version + ", amount=" + amount + ", isNeedVerify=" + isNeedVerify
                + ", userInfoHash=" + userInfoHash + ", userId=" + userId + ", userName=" + userName + "}";
    }
}
