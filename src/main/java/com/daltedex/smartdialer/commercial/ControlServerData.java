package com.daltedex.smartdialer.commercial;

import com.google.gson.annotations.SerializedName;

/** The control server's answer for an ad slot: the ad platforms to ask, in order, with how each shows its ad. */
public class ControlServerData {
    @SerializedName("expid")
    public int expid;
    @SerializedName("data_id")
    public DataId[] dataId;

    public static class DataId {
        /** 1 the own ad server, 100 Baidu, 101 GDT. */
        @SerializedName("ad_platform_id")
        public int adPlatformId;
        @SerializedName("rank")
        public int rank;
        @SerializedName("skey")
        public String skey;
        @SerializedName("style")
        public String style;
        @SerializedName("button_style")
        public String buttonStyle;
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
    }
}
