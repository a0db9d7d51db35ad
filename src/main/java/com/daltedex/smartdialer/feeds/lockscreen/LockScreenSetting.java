package com.daltedex.smartdialer.feeds.lockscreen;

import com.daltedex.dialer.base.pref.PrefUtil;

/** Whether the lock screen runs: the user's choice and the server's switch "lockscreen_switch" (on until the server says otherwise). */
public class LockScreenSetting {
    private static final LockScreenSetting sInstance = new LockScreenSetting();

    public static LockScreenSetting getInstance() {
        return sInstance;
    }

    public boolean isLockScreenEnable() {
        return LockScreenUtil.isOpen() && PrefUtil.getKeyBoolean("lockscreen_switch", true);
    }
}
