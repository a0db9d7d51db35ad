package com.daltedex.smartdialer.retrofit;

import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.smartdialer.retrofit.model.BadgeInfo;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.feeds.NewsItem;
import com.daltedex.smartdialer.retrofit.model.shorturl.GenShortUrlParam;
import com.daltedex.smartdialer.retrofit.model.shorturl.GenShortUrlResponse;
import com.daltedex.smartdialer.touchlife.element.IndexItem;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/** The smartdialer screens' backend calls. */
public class NetHandler {
    private static final String HOST = "https://dialer.example/";
    private static volatile NetHandler sInst;
    private final Api mApi;
    private final Retrofit mRetrofit;

    interface Api {
        @GET("dialer/config")
        Observable<BaseResponse<Map<String, String>>> fetchConfig();

        @GET("dialer/experiment")
        Observable<BaseResponse<String>> queryExperiment(@Query("key") String key);

        @GET("dialer/config_cache/{name}")
        Observable<BaseResponse<JsonElement>> fetchConfigCache(@Path("name") String name);

        @GET("dialer/badge")
        Observable<BaseResponse<BadgeInfo>> fetchBadge(@Query("key") String key);

        @GET("dialer/news")
        Observable<BaseResponse<List<NewsItem>>> fetchNews(@Query("tu") int tu, @Query("count") String count);

        @GET("dialer/wallet/banners")
        Observable<BaseResponse<List<IndexItem>>> fetchBanners();

        @GET("andes/profile")
        Observable<BaseResponse<UserMetaInfo>> fetchHostProfile(@Query("_token") String token);

        @GET("dialer/message/banned_ids")
        Observable<BaseResponse<List<String>>> fetchBannedIds(@Query("_token") String token);

        @GET("dialer/message/banned")
        Observable<BaseResponse<Object>> uploadBannedId(@Query("_token") String token, @Query("id") String id, @Query("banned") int banned);
    }

    public static NetHandler getInst() {
        if (sInst == null) {
            synchronized (NetHandler.class) {
                if (sInst == null) {
                    sInst = new NetHandler();
                }
            }
        }
        return sInst;
    }

    private NetHandler() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(ServerUrl.of(HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
        mApi = mRetrofit.create(Api.class);
    }

    /** A short URL for a long share link (ShortUrlService). */
    public Observable<GenShortUrlResponse> genShortUrl(GenShortUrlParam param) {
        return mRetrofit.create(ShortUrlService.class).genShortUrl(param);
    }

    /** The remote config: key to value. */
    public Observable<BaseResponse<Map<String, String>>> fetchConfig() {
        return mApi.fetchConfig();
    }

    /** The group of an experiment (e.g. "show"). */
    public Observable<BaseResponse<String>> queryExperiment(String key) {
        return mApi.queryExperiment(key);
    }

    /** One of the config sets the feeds keep a copy of. */
    public Observable<BaseResponse<JsonElement>> fetchConfigCache(String name) {
        return mApi.fetchConfigCache(name);
    }

    public Observable<BaseResponse<BadgeInfo>> fetchBadge(String key) {
        return mApi.fetchBadge(key);
    }

    public Observable<BaseResponse<List<NewsItem>>> fetchNews(int tu, String count) {
        return mApi.fetchNews(tu, count);
    }

    public Observable<BaseResponse<List<IndexItem>>> fetchBanners() {
        return mApi.fetchBanners();
    }

    /** The hometown task center's tasks. */
    public Observable<com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterAllTasksBean> fetchTaskCenterAllTasks() {
        return HometownService.Holder.unwrap(HometownService.Holder.get().fetchTaskCenterAllTasks(com.daltedex.dialer.base.account.AccountUtil.getAuthToken()));
    }

    public Observable<com.daltedex.smartdialer.retrofit.model.hometown.response.TweetCommentDeleteResponse> deleteTweetComment(
            com.daltedex.smartdialer.retrofit.model.hometown.param.TweetCommentDeleteParam param) {
        return HometownService.Holder.get().deleteComment(com.daltedex.dialer.base.account.AccountUtil.getAuthToken(), param);
    }

    /** The nearby page's modules around my location; lookSex "", "male" or "female". */
    public Observable<com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResponse> fetchNearbyPersons(String lookSex) {
        return NearbyService.Holder.get().fetchPersons(NearbyService.Holder.token(), lookSex,
                NearbyService.Holder.latitude(), NearbyService.Holder.longitude());
    }

    /** The nearby module with new users or banners; lookSex may be null. */
    public Observable<com.daltedex.smartdialer.retrofit.model.nearby.NearbyModuleRefreshResponse> refreshNearbyModuleUsers(String moduleName, String lookSex) {
        return NearbyService.Holder.get().refreshModule(NearbyService.Holder.token(), moduleName, lookSex,
                NearbyService.Holder.latitude(), NearbyService.Holder.longitude());
    }

    /** Who praised me, older than recordId (0: from the newest). */
    public Observable<com.daltedex.smartdialer.retrofit.model.nearby.NearbyLikePersonsResponse> fetchNearbyLikePersons(int recordId) {
        return NearbyService.Holder.get().fetchLikePersons(NearbyService.Holder.token(), null, recordId);
    }

    public Observable<com.daltedex.smartdialer.retrofit.model.nearby.NearbyLikePersonsResponse> fetchOtherNearbyLikePersons(String userId, int recordId) {
        return NearbyService.Holder.get().fetchLikePersons(NearbyService.Holder.token(), userId, recordId);
    }

    /** My place in the sincere match queue: matched or not yet. */
    public Observable<com.daltedex.smartdialer.retrofit.model.sincere.SincereMatchResponse> fetchSincereMatch() {
        return NearbyService.Holder.get().fetchSincereMatch(NearbyService.Holder.token());
    }

    /** The signed-in user's profile at the chat backend. */
    public Observable<BaseResponse<UserMetaInfo>> fetchHostProfile(String token) {
        return mApi.fetchHostProfile(token);
    }

    /** The ids whose messages the user has muted ("banned_all": all messages). */
    public Observable<BaseResponse<List<String>>> fetchBannedIds(String token) {
        return mApi.fetchBannedIds(token);
    }

    /** Mutes (banned 1) or unmutes (0) the messages of the id. */
    public Observable<BaseResponse<Object>> uploadBannedId(String token, String id, int banned) {
        return mApi.uploadBannedId(token, id, banned);
    }

    /** The withdraw home; infoHash is the hash of the real-name info kept on the device. */
    public Observable<BaseResponse<com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult>> fetchWithdrawIndex(int version, String infoHash) {
        return com.daltedex.smartdialer.pay.withdraw.WithdrawService.Holder.get().fetchIndex(
                com.daltedex.smartdialer.pay.withdraw.WithdrawService.Holder.token(), version, infoHash);
    }

    /** The user's consent that the phone number is given to Alipay for binding the withdrawal account. */
    public Observable<BaseResponse> alipayCommitToServer() {
        return com.daltedex.smartdialer.pay.withdraw.WithdrawService.Holder.get().agreeAlipay(
                com.daltedex.smartdialer.pay.withdraw.WithdrawService.Holder.token());
    }

    /** The remote feature switches of the list named. */
    public Observable<com.daltedex.smartdialer.retrofit.model.roicontrol.RoiControlListResponse> roiControlList(String name) {
        return com.daltedex.smartdialer.feeds.model.FeedsService.Holder.get().roiControlList(name);
    }
}
