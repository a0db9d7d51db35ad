package com.daltedex.smartdialer.commercial;

/** The cache of the own ad server's ads. */
public interface CommercialDataManager {
    interface ICacheAdsResourceCallback {
        void onAdsReady();
    }
}
