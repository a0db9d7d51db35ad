/*
 * Sends an app usage record through one shared Retrofit client built on first use. activate reads
 * or creates a persisted uuid, picks the first-activation or open action from a preference flag,
 * adds the device id when permission allows, and issues the GET on an IO thread. The reply is
 * unwrapped from BaseResponse, failures are retried, and the result is handled on the main thread,
 * where a "suc" update sets the flag so later calls report opens.
 */
package com.daltedex.deepsleep.http.retrofit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.deepsleep.http.retrofit.model.BaseResponse;
import com.daltedex.deepsleep.http.retrofit.model.OpenModel;
import com.daltedex.deepsleep.http.retrofit.model.exception.RequestException;
import com.daltedex.deepsleep.http.retrofit.service.OpenService;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.dialer.base.pref.PrefUtil;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NetHandler {
    public static final String TAG = NetHandler.class.getSimpleName();
    public static final String ACT = "open";
    public static final String channel_code = "000001";
    public static final String APP_NAME = "SleepMusic";
    public static final String OS_NAME = "android";//operating system
    public static final String UUID_NAME = "uuid";
    public static final String FIRST_ACTIVATE = "activate";
    private static final String HOST = "https://touchlife.example";

    private Retrofit mRetrofit;
    /**
     * volatile is needed for the double-checked lock in getInst, so another thread never sees a
     * partly constructed instance.
     */
    private volatile static NetHandler sInst;

    /**
     * The first null test skips the lock once the instance exists; the second, inside the lock,
     * stops two racing threads from each building a client.
     */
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
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Requests carry the device's ids, so they are logged only in a debug build.
        httpLoggingInterceptor.setLevel(BaseUtil.isDebugMode() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Keeps up to 20 idle connections for 5 minutes; connecting fails after 5 s, while reads
        // and writes may take 20 s.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(20, 5, TimeUnit.MINUTES))
                .addInterceptor(httpLoggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl(ServerUrl.of(HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
    }

    public void activate(Context ctx) {
        String uuid;
        String action;
        // The uuid is generated once and persisted, so every later call sends the same id.
        if (PrefUtil.containsKey(UUID_NAME)) {
            uuid = PrefUtil.getKeyString(UUID_NAME, "");
        } else {
            uuid = UUID.randomUUID().toString();
            PrefUtil.setKey(UUID_NAME, uuid);
        }

        // The key read here is the same string as FIRST_ACTIVATE, which onNext sets, so every call
        // sends the first-activation action until one succeeds.
        if (!PrefUtil.getKeyBoolean("activate", false)) {
            action = FIRST_ACTIVATE;
        } else {
            action = ACT;
        }
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(ctx.TELEPHONY_SERVICE);
        String imei = null;
        // The device id is read only when READ_PHONE_STATE is granted; otherwise imei stays null.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            imei = telephonyManager.getDeviceId();
        }
        if (BaseUtil.isDebugMode()) {
            Log.d(TAG, "imei is: " + imei);
        }
        // The act parameter always carries ACT, while at carries the action chosen above.
        mRetrofit.create(OpenService.class)
                .usageRecord(uuid, OS_NAME, APP_NAME, ACT, action, channel_code, imei)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<BaseResponse<OpenModel>, Observable<OpenModel>>() {
                    @Override
                    public Observable<OpenModel> call(BaseResponse<OpenModel> openModelBaseResponse) {
                        // A null reply or any resultCode other than 2000 becomes an error, so
                        // retry and onError treat it like a network failure.
                        if (openModelBaseResponse == null) {
                            return Observable.error(new RequestException("error happened.", 5000));
                        } else if (openModelBaseResponse.resultCode != 2000) {
                            return Observable.error(new RequestException("error happened.", 5000));
                        } else {
                            return Observable.just(openModelBaseResponse.result);
                        }
                    }
                })
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OpenModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is only logged; the flag stays unset, so the next activate
                        // again sends the first-activation action.
                        Log.e(TAG, "activate request error:" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(OpenModel openModel) {
                        // TextUtils.equals accepts null, so a reply without update_res takes the
                        // error branch.
                        if (TextUtils.equals("suc", openModel.updateRet)) {
                            Log.d(TAG, "activate or open successfully");
                            PrefUtil.setKey(FIRST_ACTIVATE, true);
                        } else {
                            Log.d(TAG, "activate error for result msg.");
                        }
                    }
                });
    }
}
