package com.daltedex.smartdialer.touchlife.element;

import com.google.gson.annotations.SerializedName;

/** Where an index item leads: a page of the in-app browser. */
public class IndexLink {
    @SerializedName("url")
    public String mUrl;
    @SerializedName("show_close_btn")
    public boolean mShowCloseBtn;
}
