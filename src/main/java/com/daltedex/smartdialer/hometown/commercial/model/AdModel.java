package com.daltedex.smartdialer.hometown.commercial.model;

import com.daltedex.ads.platform.AD;

/** An ad with the ad slot (tu) it was loaded for. */
public class AdModel {
    private final AD mAD;
    private final String mTu;

    public AdModel(AD ad, String tu) {
        mAD = ad;
        mTu = tu;
    }

    public AD getAD() {
        return mAD;
    }

    public String getTu() {
        return mTu;
    }
}
