package com.daltedex.smartdialer.touchlife.element;

import com.google.gson.annotations.SerializedName;

/** When an item counts: between start and end (ms since 1970; 0 = open). */
public class ItemFilter {
    @SerializedName("start")
    public long mStart;
    @SerializedName("end")
    public long mEnd;

    public static boolean validByFilter(ItemFilter filter) {
        if (filter == null) {
            return true;
        }
        long now = System.currentTimeMillis();
        return (filter.mStart == 0 || now >= filter.mStart) && (filter.mEnd == 0 || now <= filter.mEnd);
    }
}
