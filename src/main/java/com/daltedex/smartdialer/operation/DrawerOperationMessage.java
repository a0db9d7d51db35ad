package com.daltedex.smartdialer.operation;

/** The operation (e.g. an invitation) the left drawer shows: its icon and where a tap leads. */
public class DrawerOperationMessage {
    public String icon;
    public String clkUrl;
}
