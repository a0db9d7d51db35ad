package com.daltedex.smartdialer.feedsNew.util;

/** Whether the feeds list may reload from the server when its page comes into view. */
public class FeedsHomeManager {
    private static final FeedsHomeManager sInst = new FeedsHomeManager();
    private volatile boolean mAllowTriggerBG;

    public static FeedsHomeManager getInst() {
        return sInst;
    }

    public void setAllowTriggerBG(boolean allow) {
        mAllowTriggerBG = allow;
    }

    public boolean isAllowTriggerBG() {
        return mAllowTriggerBG;
    }
}
