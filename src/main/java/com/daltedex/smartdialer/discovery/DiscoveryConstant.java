package com.daltedex.smartdialer.discovery;

public class DiscoveryConstant {
    /** The tab positions of the profit center and the living page; -1 while they are not shown. */
    public static int PROFIT_CENTER = -1;
    public static int LIVING_POSITION = -1;
    public static final String ChangeDiscoveryTAG = "ChangeDiscovery";
}
