package com.daltedex.stub.billing;

/**
 * Stand-in for the billing / VIP membership service (not part of this project): nobody has paid,
 * so every VIP check answers false.
 */
public class VipStandIn {
    private static boolean sVip = false;

    public static boolean isVip() {
        return sVip;
    }
}
