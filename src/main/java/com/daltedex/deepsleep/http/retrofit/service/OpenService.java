package com.daltedex.deepsleep.http.retrofit.service;

import com.daltedex.deepsleep.http.retrofit.model.BaseResponse;
import com.daltedex.deepsleep.http.retrofit.model.OpenModel;

import retrofit2.b.f;
import retrofit2.b.t;

import rx.Observable;

/**
 * Usage record endpoint, relative to the client's host. NetHandler passes the constant "open" as
 * act and "activate" or "open" as action.
 */
public interface OpenService {
    @f(a = "yellowpage_v3/dialer_matrix")
    Observable<BaseResponse<OpenModel>> usageRecord(@t(a = "uuid") String uuid,
                                         @t(a = "os") String os,
                                         @t(a = "an") String an,
                                         @t(a = "act") String act,
                                         @t(a = "at") String action,
                                         @t(a = "cc") String cc,
                                                     @t(a = "imei") String imei);

}
