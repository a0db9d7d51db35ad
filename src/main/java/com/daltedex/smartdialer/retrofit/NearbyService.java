/*
 * Declares the nearby-people and profile endpoints as a Retrofit interface, with a Holder that
 * lazily builds one shared proxy and supplies the token and location the calls need. NetHandler
 * and ProfileManager get the proxy from Holder.get and take the token and coordinates from Holder
 * on every request. Each request therefore uses the account and position current at that moment.
 * Profile updates answer with the whole UserMetaInfo, which ProfileManager stores only on code
 * 2000.
 */
package com.daltedex.smartdialer.retrofit;

import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyLikePersonsResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModuleRefreshResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResponse;
import com.daltedex.smartdialer.retrofit.model.profile.ProfileAvatar;
import com.daltedex.smartdialer.retrofit.model.sincere.SincereMatchResponse;
import com.daltedex.smartdialer.websearch.WebSearchLocateManager;

import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/** The nearby people's and the profile's backend calls; each names the user by the auth token. */
public interface NearbyService {
    String HOST = "https://dialer.example/";

    /** lookSex "", "male" or "female"; the distances are measured from latitude/longitude. */
    @GET("nearby/persons")
    Observable<NearbyMutipleResponse> fetchPersons(@Query("_token") String token, @Query("look_sex") String lookSex,
                                                   @Query("latitude") double latitude, @Query("longitude") double longitude);

    @GET("nearby/module/refresh")
    Observable<NearbyModuleRefreshResponse> refreshModule(@Query("_token") String token, @Query("name") String name,
                                                          @Query("look_sex") String lookSex,
                                                          @Query("latitude") double latitude, @Query("longitude") double longitude);

    /** The praises of userId (null: mine) older than recordId (0: the newest). */
    @GET("nearby/likes")
    Observable<NearbyLikePersonsResponse> fetchLikePersons(@Query("_token") String token, @Query("user_id") String userId,
                                                           @Query("record_id") int recordId);

    @GET("nearby/sincere/match")
    Observable<SincereMatchResponse> fetchSincereMatch(@Query("_token") String token);

    /** The result is the person's praise count; 4003 when I already praised them. */
    @POST("nearby/praise")
    Observable<BaseResponse<Integer>> praise(@Query("_token") String token, @Query("user_id") String userId);

    @POST("nearby/visible")
    Observable<BaseResponse<Object>> switchVisible(@Query("_token") String token, @Query("visible") int visible);

    /** kind "send_hi" or "send_sincere". */
    @POST("nearby/greeting")
    Observable<BaseResponse<Object>> greet(@Query("_token") String token, @Query("user_id") String userId, @Query("kind") String kind);

    @POST("nearby/report")
    Observable<BaseResponse<Object>> report(@Query("_token") String token, @Query("user_id") String userId, @Query("reason") String reason);

    /** The fields set in info replace those of my profile; the result is the whole profile. */
    @POST("andes/profile/update")
    Observable<BaseResponse<UserMetaInfo>> updateProfile(@Query("_token") String token, @Body UserMetaInfo info);

    /**
     * Returns the whole profile, like updateProfile. ProfileManager.updateNickNameAndAvatar copies
     * userAvatarPath from this answer into the profile it sends next.
     */
    @POST("andes/profile/avatar")
    Observable<BaseResponse<UserMetaInfo>> updateAvatar(@Query("_token") String token, @Body ProfileAvatar avatar);

    class Holder {
        /**
         * A shared proxy created on the first get. It is touched only inside the synchronized get,
         * so concurrent first calls build one instance.
         */
        private static NearbyService sService;

        /**
         * Uses the same lazy, class-synchronized build as HometownService.Holder.get, with a plain
         * OkHttpClient and the Gson and RxJava adapters.
         */
        public static synchronized NearbyService get() {
            if (sService == null) {
                sService = new Retrofit.Builder().baseUrl(ServerUrl.of(HOST))
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .client(new OkHttpClient())
                        .build().create(NearbyService.class);
            }
            return sService;
        }

        /**
         * Reads AccountUtil on every call rather than caching, so a sign-in or sign-out shows up
         * in the next request built.
         */
        public static String token() {
            return AccountUtil.getAuthToken();
        }

        /**
         * Taken from WebSearchLocateManager on every call, like longitude(), with no caching in
         * Holder.
         */
        public static double latitude() {
            return WebSearchLocateManager.getInst().getLatitude();
        }

        public static double longitude() {
            return WebSearchLocateManager.getInst().getLongitude();
        }
    }
}
