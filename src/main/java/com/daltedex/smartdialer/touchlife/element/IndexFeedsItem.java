package com.daltedex.smartdialer.touchlife.element;

import com.daltedex.ads.platform.AD;

/** An item of the feeds: an ad of the own ad server (TYPE_LOCAL), of Baidu or of GDT. */
public class IndexFeedsItem {
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_BAIDU = 2;
    public static final int TYPE_GDT = 3;

    private final int mType;
    /** "small", "large", "multi", "multinotxt", "single" or "banner". */
    public String mStyle;
    public String mLink;
    public AD mAd;

    public IndexFeedsItem(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mAd == null ? null : mAd.getTitle();
    }

    public String getStyle() {
        return mStyle;
    }

    public String getLink() {
        return mLink;
    }

    public AD getBaiduAdItem() {
        return mType == TYPE_BAIDU ? mAd : null;
    }

    public AD getGdtAdItem() {
        return mType == TYPE_GDT ? mAd : null;
    }
}
