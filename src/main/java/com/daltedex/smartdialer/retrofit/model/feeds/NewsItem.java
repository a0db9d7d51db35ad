/*
 * Gson model of one entry in NetHandler.fetchNews's list, with each field read from the JSON key
 * of the same name.
 */
package com.daltedex.smartdialer.retrofit.model.feeds;

import com.google.gson.annotations.SerializedName;

public class NewsItem {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("source")
    public String source;
    @SerializedName("url")
    public String url;
}
