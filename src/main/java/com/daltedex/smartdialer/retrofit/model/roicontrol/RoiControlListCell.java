/*
 * Holds the four remote switches, each mapped by Gson from its snake_case JSON name. A switch
 * missing from the JSON stays 0, which counts as off.
 */
package com.daltedex.smartdialer.retrofit.model.roicontrol;

import com.google.gson.annotations.SerializedName;

/** The remote feature switches: 1 on, anything else off. */
public class RoiControlListCell {
    @SerializedName("feeds_bottom")
    public int feedsBottom;
    @SerializedName("lockscreen")
    public int lockscreen;
    @SerializedName("ots")
    public int ots;
    @SerializedName("float_window")
    public int floatWindow;
}
