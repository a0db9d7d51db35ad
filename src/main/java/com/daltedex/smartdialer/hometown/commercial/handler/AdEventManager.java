package com.daltedex.smartdialer.hometown.commercial.handler;

import android.view.View;

import com.daltedex.ads.platform.AD;
import com.daltedex.smartdialer.usage.StatRecorder;

/** Reports an ad's exposure and click to its platform, and counts them per ad slot. */
public class AdEventManager {
    private static final AdEventManager sInst = new AdEventManager();

    public static AdEventManager getInstance() {
        return sInst;
    }

    public void notifyAdExpose(String tu, View view, AD ad) {
        ad.onExposed(view);
        StatRecorder.record("path_hometown_ad", "expose", tu);
    }

    public void notifyAdClick(String tu, View view, AD ad) {
        ad.onClicked(view);
        StatRecorder.record("path_hometown_ad", "click", tu);
    }
}
