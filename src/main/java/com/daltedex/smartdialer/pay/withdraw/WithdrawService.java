/*
 * Declares the withdrawal backend for Retrofit: the withdraw home, agreeing to the Alipay binding,
 * the Alipay auth info, binding, withdrawing and the history. fetchAlipayAuthInfo, bindAlipay and
 * requestWithdraw return Calls, which AccountLoginManager executes blocking and in sequence. The
 * others return RxJava Observables. Every method passes the auth token as the _token query
 * parameter.
 */
package com.daltedex.smartdialer.pay.withdraw;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.withdraw.BindModel;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawHistoryItem;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawRequestResultModel;

import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/** The cash withdrawal's backend calls; each names the user by the auth token. */
public interface WithdrawService {
    /**
     * Base address handed to ServerUrl.of when the Retrofit instance is built.
     */
    String HOST = "https://pay.example/";

    /** infoHash: the hash of the real-name info kept on the device ("" when none). */
    @GET("withdraw/index")
    Observable<BaseResponse<WithdrawIndexResult>> fetchIndex(@Query("_token") String token, @Query("version") int version,
                                                             @Query("info_hash") String infoHash);

    /** The user agrees that the phone number is given to Alipay for the binding. */
    @POST("withdraw/alipay/agree")
    Observable<BaseResponse> agreeAlipay(@Query("_token") String token);

    /** The signed request the Alipay SDK's authorisation takes. */
    @GET("withdraw/alipay/auth_info")
    Call<BaseResponse<String>> fetchAlipayAuthInfo(@Query("_token") String token);

    /**
     * authCode and alipayUserId are the auth_code and user_id that AccountLoginManager takes from
     * the Alipay SDK's result.
     */
    @POST("withdraw/alipay/bind")
    Call<BaseResponse<BindModel>> bindAlipay(@Query("_token") String token, @Query("auth_code") String authCode,
                                             @Query("alipay_user_id") String alipayUserId);

    /**
     * The WithdrawParam goes as the JSON request body through the Gson converter; only the token
     * is in the query.
     */
    @POST("withdraw/request")
    Call<BaseResponse<WithdrawRequestResultModel>> requestWithdraw(@Query("_token") String token, @Body WithdrawParam param);

    /** Newest first. */
    @GET("withdraw/history")
    Observable<BaseResponse<List<WithdrawHistoryItem>>> fetchHistory(@Query("_token") String token);

    /**
     * Builds the Retrofit service lazily on the first get and reuses it; get is synchronized so
     * two threads cannot build two instances. token reads the auth token afresh on every call
     * instead of caching it.
     */
    class Holder {
        private static WithdrawService sService;

        public static synchronized WithdrawService get() {
            if (sService == null) {
                sService = new Retrofit.Builder().baseUrl(ServerUrl.of(HOST))
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .client(new OkHttpClient())
                        .build().create(WithdrawService.class);
            }
            return sService;
        }

        public static String token() {
            return AccountUtil.getAuthToken();
        }
    }
}
