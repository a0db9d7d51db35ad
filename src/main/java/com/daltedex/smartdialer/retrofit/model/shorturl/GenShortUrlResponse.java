package com.daltedex.smartdialer.retrofit.model.shorturl;

import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.google.gson.annotations.SerializedName;

/** resultCode 2000: result.shortUrl is the short URL of the long one. */
public class GenShortUrlResponse extends BaseResponse<GenShortUrlResponse.Result> {

    public static class Result {
        @SerializedName("short_url")
        public String shortUrl;

        @Override
        public String toString() {
            return shortUrl;
        }
    }
}
