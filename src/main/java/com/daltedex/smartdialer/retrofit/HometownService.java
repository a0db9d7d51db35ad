/*
 * Declares the hometown backend endpoints as a Retrofit interface, each sending the auth token as
 * the _token query, plus a Holder that builds one shared proxy and helps run calls. Callers build
 * POST bodies with Holder.body and pass the proxy's Observable to Holder.request. Holder.request
 * goes through unwrap, so only answers with code 2000 and a non-null result reach onResult.
 * NetHandler reaches this backend through Holder.get and unwrap as well.
 */
package com.daltedex.smartdialer.retrofit;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.HometownTweetDetailResult;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.param.TweetCommentDeleteParam;
import com.daltedex.smartdialer.retrofit.model.hometown.response.TweetCommentDeleteResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterAllTasksBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetUserBean;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** The hometown backend: tasks, posts, comments, likes and follows. Every call carries the auth token. */
public interface HometownService {
    /**
     * Interface constants are implicitly public static final. Holder.get passes this value through
     * ServerUrl.of before it becomes the base URL.
     */
    String HOST = "https://hometown.example/";

    @GET("hometown/task/all")
    Observable<BaseResponse<TaskCenterAllTasksBean>> fetchTaskCenterAllTasks(@Query("_token") String token);

    @GET("hometown/user/assets")
    Observable<BaseResponse<JsonObject>> fetchAssets(@Query("_token") String token);

    @GET("hometown/tweet/detail")
    Observable<BaseResponse<HometownTweetDetailResult>> fetchTweetDetail(@Query("_token") String token, @Query("tweet_id") String tweetId);

    @GET("hometown/tweet/comments")
    Observable<BaseResponse<TweetCommentResultBean>> fetchTweetComments(@Query("_token") String token, @Query("tweet_id") String tweetId, @Query("page") int page);

    @GET("hometown/tweet/list")
    Observable<BaseResponse<List<TweetModel>>> fetchTweets(@Query("_token") String token, @Query("user_id") String userId);

    @GET("hometown/tweet/likes")
    Observable<BaseResponse<List<TweetUserBean>>> fetchTweetLikes(@Query("_token") String token, @Query("tweet_id") String tweetId);

    /**
     * A multipart request. Each entry of fields becomes a part named by its key, and each element
     * of files is sent as an already built part, alongside the token query.
     */
    @Multipart
    @POST("hometown/tweet/publish")
    Observable<BaseResponse<JsonObject>> publishTweet(@Query("_token") String token, @PartMap Map<String, okhttp3.RequestBody> fields,
                                                      @Part List<MultipartBody.Part> files);

    /** Bodies: tweet_id; tweet_id + like; tweet_id + reply_comment_id + content + source_type; comment_id + like; user_id + follow + from. */
    @POST("hometown/tweet/delete")
    Observable<BaseResponse<JsonObject>> deleteTweet(@Query("_token") String token, @Body Map<String, Object> body);

    @POST("hometown/tweet/read")
    Observable<BaseResponse<JsonObject>> readTweet(@Query("_token") String token, @Body Map<String, Object> body);

    @POST("hometown/tweet/like")
    Observable<BaseResponse<JsonObject>> likeTweet(@Query("_token") String token, @Body Map<String, Object> body);

    @POST("hometown/comment/add")
    Observable<BaseResponse<JsonObject>> addComment(@Query("_token") String token, @Body Map<String, Object> body);

    /**
     * Answers with TweetCommentDeleteResponse rather than BaseResponse<T>, so it does not fit
     * unwrap or request without a cast. NetHandler.deleteTweetComment returns it as is, which
     * leaves the result code to the caller.
     */
    @POST("hometown/comment/delete")
    Observable<TweetCommentDeleteResponse> deleteComment(@Query("_token") String token, @Body TweetCommentDeleteParam param);

    @POST("hometown/comment/like")
    Observable<BaseResponse<JsonObject>> likeComment(@Query("_token") String token, @Body Map<String, Object> body);

    @POST("hometown/user/follow")
    Observable<BaseResponse<JsonObject>> follow(@Query("_token") String token, @Body Map<String, Object> body);

    class Holder {
        /**
         * Built on the first get and kept for the life of the process. It is read and written only
         * inside the synchronized get.
         */
        private static HometownService sService;

        /**
         * Synchronized on the Holder class, so concurrent first calls build a single proxy. Its
         * OkHttpClient is created plainly, with no timeouts set here, unlike NetHandler's client.
         */
        public static synchronized HometownService get() {
            if (sService == null) {
                sService = new Retrofit.Builder().baseUrl(ServerUrl.of(HOST))
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .client(new OkHttpClient())
                        .build().create(HometownService.class);
            }
            return sService;
        }

        /**
         * Pairs the arguments as key, value, key, value. A trailing key with no value is dropped,
         * a later duplicate key overwrites the earlier one, and a non-String key throws
         * ClassCastException. For example, body("tweet_id", "7", "like", 1) gives {tweet_id=7,
         * like=1}. With three arguments the loop stops at i = 2, because 3 < 3 fails.
         */
        public static Map<String, Object> body(Object... keysAndValues) {
            Map<String, Object> body = new HashMap<>();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return body;
        }

        /** Runs the call on io and hands its result to onResult on the main thread; a failure is logged and toasted. */
        public static <T> Subscription request(Observable<BaseResponse<T>> call, Action1<T> onResult, final String failToast) {
            // Errors from unwrap, the network or Gson all land in the error action, and a null
            // failToast only logs. The returned Subscription lets the caller cancel the call.
            return unwrap(call).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onResult, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            TLog.e("HometownService", "request failed: " + throwable);
                            if (failToast != null) {
                                ToastUtil.showMessage(TPApplication.getAppContext(), failToast);
                            }
                        }
                    });
        }

        /** The result of a 2000 answer; any other code is an error. */
        public static <T> Observable<T> unwrap(Observable<BaseResponse<T>> call) {
            // An exception thrown inside map ends the stream with onError. So an answer of {4003,
            // null}, or {2000, null}, reaches the subscriber as an IllegalStateException whose
            // message holds the response's toString.
            return call.map(new Func1<BaseResponse<T>, T>() {
                @Override
                public T call(BaseResponse<T> response) {
                    if (response == null || response.resultCode != 2000 || response.result == null) {
                        throw new IllegalStateException("hometown answer " + response);
                    }
                    return response.result;
                }
            });
        }
    }
}
