package com.daltedex.andes.newchat.imgmsg.compress.event;

/** The bridge through which the picker calls back into the app that opened it. */
public class MainAppTransision {
    private static final MainAppTransision sInst = new MainAppTransision();
    private MainAppMethodInterface mMainAppMethodInterface;

    public static MainAppTransision getInst() {
        return sInst;
    }

    public void setMainAppMethodInterface(MainAppMethodInterface mainAppMethodInterface) {
        mMainAppMethodInterface = mainAppMethodInterface;
    }

    public MainAppMethodInterface getMainAppMethodInterface() {
        return mMainAppMethodInterface;
    }
}
