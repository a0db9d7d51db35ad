package com.daltedex.permission;

/** The permission guide for one phone maker's system; only some systems have one. */
public class PermissionGuideStrategy {

    private final String mManufacturer;
    private final boolean mSupported;

    PermissionGuideStrategy(String manufacturer, boolean supported) {
        mManufacturer = manufacturer;
        mSupported = supported;
    }

    /** True when this system has a guide the app can show. */
    public boolean supportGuideExport() {
        return mSupported;
    }

    public String getManufacturer() {
        return mManufacturer;
    }
}
