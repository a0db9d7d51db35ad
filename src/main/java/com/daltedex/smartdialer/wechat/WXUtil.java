/*
 * Looks up WeChat's account type on the device: the first account of that type, and the first sync
 * adapter registered for it.
 */
package com.daltedex.smartdialer.wechat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.SyncAdapterType;

import com.daltedex.smartdialer.TPApplication;

/**
 * The WeChat account on the device and the sync adapter WeChat registers for it.
 */
public class WXUtil {
    private static final String WX_ACCOUNT_TYPE = "com.tencent.mm.account";

    public static Account getWXAccount() {
        try {
            Account[] accounts = AccountManager.get(TPApplication.getAppContext()).getAccountsByType(WX_ACCOUNT_TYPE);
            return accounts.length > 0 ? accounts[0] : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static SyncAdapterType getWXSyncAdapter() {
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            if (WX_ACCOUNT_TYPE.equals(type.accountType)) {
                return type;
            }
        }
        // Null when no adapter on the device declares that account type.
        return null;
    }
}
