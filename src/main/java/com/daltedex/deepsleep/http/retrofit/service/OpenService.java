/*
 * Retrofit description of the usage-record GET; the relative path resolves against NetHandler's
 * base URL, and the RxJava adapter delivers the reply as an Observable.
 */
package com.daltedex.deepsleep.http.retrofit.service;

import com.daltedex.deepsleep.http.retrofit.model.BaseResponse;
import com.daltedex.deepsleep.http.retrofit.model.OpenModel;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface OpenService {
    /**
     * Retrofit leaves out a query parameter whose value is null, so a missing imei is simply not
     * sent.
     */
    @GET("yellowpage_v3/dialer_matrix")
    Observable<BaseResponse<OpenModel>> usageRecord(@Query("uuid") String uuid,
                                         @Query("os") String os,
                                         @Query("an") String appName,
                                         @Query("act") String act,
                                         @Query("at") String action,
                                         @Query("cc") String channelCode,
                                                     @Query("imei") String imei);

}
