package com.daltedex.smartdialer.hometown.commercial.helper;

import com.daltedex.dialer.base.pref.PrefUtil;

/** Keeps when the user last tapped an ad whose touch handling is switched on. */
public class AdOptRecordManager {
    public static final String KEY_LAST_AD = "hometown_ad_opt_last_time";
    private static final AdOptRecordManager sInst = new AdOptRecordManager();

    public static AdOptRecordManager getInstance() {
        return sInst;
    }

    public void recordLastedAd() {
        PrefUtil.setKey(KEY_LAST_AD, System.currentTimeMillis());
    }
}
