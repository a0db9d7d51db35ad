/*
 * A Retrofit interface for the feeds backend, with one GET endpoint that sends the list name as
 * the query parameter "name" and returns an RxJava Observable. Holder builds the single
 * implementation on the first get(), using Gson conversion, an RxJava call adapter, a new
 * OkHttpClient and a base URL passed through ServerUrl.of.
 */
package com.daltedex.smartdialer.feeds.model;

import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.smartdialer.retrofit.model.roicontrol.RoiControlListResponse;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/** The feeds' backend calls. */
public interface FeedsService {
    String HOST = "https://dialer.example/";

    /** The remote feature switches of the list named (e.g. "upgrade_show_list"). */
    @GET("dialer/roi_control_list")
    Observable<RoiControlListResponse> roiControlList(@Query("name") String name);

    class Holder {
        private static FeedsService sService;

        /**
         * Synchronized, so two first calls on different threads cannot build two services.
         */
        public static synchronized FeedsService get() {
            if (sService == null) {
                sService = new Retrofit.Builder().baseUrl(ServerUrl.of(HOST))
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .client(new OkHttpClient())
                        .build().create(FeedsService.class);
            }
            return sService;
        }
    }
}
