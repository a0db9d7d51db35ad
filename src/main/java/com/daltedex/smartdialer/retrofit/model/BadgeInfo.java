package com.daltedex.smartdialer.retrofit.model;

import com.google.gson.annotations.SerializedName;

/** A tab's badge: its image and how long (ms) it animates. */
public class BadgeInfo {
    @SerializedName("image")
    public String image;
    @SerializedName("duration")
    public int duration;
}
