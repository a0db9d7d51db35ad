/*
 * Holds a tu and a type, and on request fetches control-server data for them on a ThreadExecutor
 * background thread. Each slot in the returned dataId list is logged and dispatched by its
 * adPlatformId: 1 goes to RedpacketAdDataManagerImpl.downloadRedpacketAdForDavic, while 100 and
 * 101 go through loadPlatformAd. Other ids are only logged. loadPlatformAd calls AD.load for the
 * tu with a count of 10, takes the first ad whose source matches the platform, wraps it in an
 * IndexFeedsItem and hands its image URLs, with the slot's size, rank, skey and button style, to
 * RedpacketAdDataManagerImpl.
 */
package com.daltedex.smartdialer.feeds.model;

import android.content.Context;

import com.daltedex.ads.platform.AD;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.smartdialer.commercial.CommercialDataManagerImpl;
import com.daltedex.smartdialer.commercial.ControlServerData;
import com.daltedex.smartdialer.touchlife.element.IndexFeedsItem;

/**
 * Asks the control server which ad platforms serve a red-packet slot (tu), and has the ad of each
 * platform named prepared by RedpacketAdDataManagerImpl (its images downloaded and kept).
 */
public class RedpacketControlserverDataManager {
    private static final String TAG = "RedpacketControlserver";

    /**
     * Tags the platform an ad came from for the image downloads; id 100 maps to the first value
     * and 101 to the second, and the third is not set here.
     */
    public enum AD_PLATFORM {
        BAIDU, GDT, DAVINCI
    }

    private final int mTu;
    private final int mType;

    public RedpacketControlserverDataManager(int tu, int type) {
        mTu = tu;
        mType = type;
    }

    /** Runs in the background; the ads are kept as their images arrive. */
    public void request(Context context) {
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ControlServerData data = CommercialDataManagerImpl.getInst().requestControlServerData(mTu, mType);
                // With no data or no slot list there is nothing to prepare, so the task ends
                // without a log line.
                if (data == null || data.dataId == null) {
                    return;
                }
                for (ControlServerData.DataId slot : data.dataId) {
                    TLog.i(TAG, "tu %d: platform %d", mTu, slot.adPlatformId);
                    if (slot.adPlatformId == 1) {
                        RedpacketAdDataManagerImpl.getInst().downloadRedpacketAdForDavic(mTu, data.expid, slot.rank, slot.skey, slot.buttonStyle);
                    } else if (slot.adPlatformId == 100 || slot.adPlatformId == 101) {
                        loadPlatformAd(slot, data.expid);
                    }
                }
            }
        });
    }

    /** The first ad the platform (the ad stand-in's source "baidu" or "tencent") offers for the slot. */
    private void loadPlatformAd(ControlServerData.DataId slot, int expid) {
        boolean baidu = slot.adPlatformId == 100;
        // The tu is passed as a string; ads from the other platform's source are skipped.
        for (AD ad : AD.load(String.valueOf(mTu), 10)) {
            if (!(baidu ? "baidu" : "tencent").equals(ad.getSource())) {
                continue;
            }
            IndexFeedsItem item = new IndexFeedsItem(baidu ? IndexFeedsItem.TYPE_BAIDU : IndexFeedsItem.TYPE_GDT);
            item.mStyle = slot.style;
            item.mAd = ad;
            AD_PLATFORM platform = baidu ? AD_PLATFORM.BAIDU : AD_PLATFORM.GDT;
            // Styles "multi" and "multinotxt" get the multi-image download with getMultiPicUrls;
            // any other style, null included, uses the single getImageUrl.
            if ("multi".equals(slot.style) || "multinotxt".equals(slot.style)) {
                RedpacketAdDataManagerImpl.getInst().downloadBaiduMutilRedpacketAdImg(ad.getMultiPicUrls(), mTu, item, platform,
                        slot.width, slot.height, expid, slot.rank, slot.skey, slot.buttonStyle);
            } else {
                RedpacketAdDataManagerImpl.getInst().downloadRedpacketAdImg(ad.getImageUrl(), mTu, item, platform,
                        slot.width, slot.height, expid, slot.rank, slot.skey, slot.buttonStyle);
            }
            // Only the first matching ad is used for each slot.
            return;
        }
        // Reached when AD.load returned no ad with the wanted source.
        TLog.w(TAG, "no ad of platform %d for tu %d", slot.adPlatformId, mTu);
    }
}
