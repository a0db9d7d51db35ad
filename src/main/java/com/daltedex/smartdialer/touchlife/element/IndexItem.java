/*
 * Gson fills these fields from the JSON keys named in each SerializedName, and a missing key
 * leaves its field null, or false for the boolean. TouchLifeManager reads mLink, and
 * ItemFilter.validByFilter reads mFilter.
 */
package com.daltedex.smartdialer.touchlife.element;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** An item of the index (a wallet banner): its image, its link and its ad tracking. */
public class IndexItem {
    @SerializedName("identifier")
    public String mIdentifier;
    @SerializedName("title")
    public String mTitle;
    @SerializedName("image")
    public String mImageLink;
    @SerializedName("link")
    public IndexLink mLink;
    @SerializedName("filter")
    public ItemFilter mFilter;
    @SerializedName("no_ad_tag")
    public String mNoAdTag;
    @SerializedName("ad_id")
    public String mAdId;
    @SerializedName("tu")
    public String mTu;
    @SerializedName("s")
    public String mS;
    /**
     * These are lists of monitor URLs for an exposure and a click, null when the JSON has none.
     */
    @SerializedName("ed_monitor_url")
    public ArrayList<String> mEdMonitorUrl;
    @SerializedName("clk_monitor_url")
    public ArrayList<String> mClkMonitorUrl;
    @SerializedName("reload_after_back")
    public boolean mNeedReloadAssetAfterBack;
}
