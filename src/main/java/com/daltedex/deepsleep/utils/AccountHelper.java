package com.daltedex.deepsleep.utils;

import com.daltedex.stub.billing.VipStandIn;

/**
 * VIP state of the signed-in account, as the billing service reports it.
 */
public class AccountHelper {

    public static boolean isCurrentAccountVip() {
        return VipStandIn.isVip();
    }
}
