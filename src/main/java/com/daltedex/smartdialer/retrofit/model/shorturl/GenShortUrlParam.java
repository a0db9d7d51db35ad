/*
 * The request body for a short URL: the long URL, sent under the JSON name long_url.
 */
package com.daltedex.smartdialer.retrofit.model.shorturl;

import com.google.gson.annotations.SerializedName;

public class GenShortUrlParam {
    @SerializedName("long_url")
    public String longUrl;
}
