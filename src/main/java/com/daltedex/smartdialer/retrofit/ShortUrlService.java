/*
 * A package-private Retrofit endpoint for short links. NetHandler.genShortUrl creates it from its
 * own Retrofit on each call, so it shares NetHandler's host and timeouts.
 */
package com.daltedex.smartdialer.retrofit;

import com.daltedex.smartdialer.retrofit.model.shorturl.GenShortUrlParam;
import com.daltedex.smartdialer.retrofit.model.shorturl.GenShortUrlResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/** The backend's short-URL service (share links). */
interface ShortUrlService {
    @POST("dialer/short_url")
    Observable<GenShortUrlResponse> genShortUrl(@Body GenShortUrlParam param);
}
