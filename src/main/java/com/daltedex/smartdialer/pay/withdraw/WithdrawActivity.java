/*
 * Shows the withdrawal screen: onCreate builds a header bar with back and a history link,
 * subscribes to WithdrawContentChangeEvent on RxBus, then loads the index data. fetchData reads
 * the VerifyInfo JSON that VerifyUserInfoActivity saved, sends its infoHash, or an empty string,
 * with the index request off the main thread, and shows WithdrawFragment on success or
 * ErrorFragment otherwise. ErrorFragment's retry calls fetchData again. An event of type 1 swaps
 * in AlipayResultFragment and hides the history link. All subscriptions share mSubscriptions,
 * which onDestroy clears.
 */
package com.daltedex.smartdialer.pay.withdraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.smartdialer.TPBaseFragmentActivity;
import com.daltedex.smartdialer.pages.FragmentUtil;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.pay.withdraw.delegate.WithdrawContentChangeEvent;
import com.daltedex.smartdialer.pay.withdraw.view.AlipayResultFragment;
import com.daltedex.smartdialer.pay.withdraw.view.WithdrawFragment;
import com.daltedex.smartdialer.pay.withdraw.view.WithdrawHistoryActivity;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult;
import com.daltedex.smartdialer.tools.RxBus;
import com.daltedex.smartdialer.voip.c2c.assetinfo.verify.VerifyInfo;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 零钱提现 Activity
 *
 * 1、请求并显示 WithdrawIndexResult【提现首页数据】，若没加载成功，就会显示 ErrorFragment
 * 2、使用 RxBus 显示 AlipayResultFragment
 */
public class WithdrawActivity extends TPBaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "WithdrawActivity";

    /**
     * Holds the RxBus subscription and every fetchData request, including those started by retry,
     * so onDestroy cancels all of them in one clear.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * 启动提现页面
     * @param context
     */
    public static final void start(Context context) {
        // The flag is added only when context is not an Activity. Android requires
        // FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity context.
        Intent intent = new Intent(context, WithdrawActivity.class);

        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 软键盘不会自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.frag_base);

        // Must run before the RxBus handler can fire, since the handler hides the same right-side
        // view that this sets up.
        initHeadbar();
        // 显示"提现结果"界面的回调
        Subscription subscription = RxBus.getIns()
                .toObservable(WithdrawContentChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WithdrawContentChangeEvent>() {
                    @Override
                    public void call(WithdrawContentChangeEvent event) {
                        // Only type 1 is handled; other types are ignored. Hiding the right action
                        // keeps the history link off the result page.
                        switch (event.type) {
                            case 1:
                                FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.fragment_container, new AlipayResultFragment());
                                findViewById(R.id.func_bar).findViewById(qiu.niorgai.R.id.right).setVisibility(View.GONE);
                                break;
                        }
                    }
                });

        mSubscriptions.add(subscription);

        fetchData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mSubscriptions.clear();
    }

    private void initHeadbar() {
        View headbar = findViewById(R.id.func_bar);
        headbar.setVisibility(View.VISIBLE);

        headbar.findViewById(R.id.back).setOnClickListener(this);

        // The header views use ids from both the app's R and qiu.niorgai.R; onClick matches the
        // same ids, so a layout id change must be made in both places.
        TextView rightAction = (TextView) headbar.findViewById(qiu.niorgai.R.id.right);
        rightAction.setText("提现记录");
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setOnClickListener(this);

        TextView title = (TextView) headbar.findViewById(qiu.niorgai.R.id.title);
        title.setText("零钱提现");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case qiu.niorgai.R.id.right:
                WithdrawHistoryActivity.start(this);
                // Recorded after the history screen has been started.
                StatRecorder.record("path_withdraw", "history_click", "1");
                break;
        }
    }

    /**
     * 读取本地保存的实名制信息并请求提现首页, 若请求失败, 会显示 ErrorFragment 界面
     */
    private void fetchData() {
        // defer runs the preference read and JSON parsing at subscription time on the io thread,
        // not on the main thread where fetchData is called. A missing value, or JSON that parses
        // to null, leaves the hash as an empty string; malformed JSON makes Gson throw, which
        // defer sends to onError and so to the error page.
        mSubscriptions.add(Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                String hash = "";
                String verifyStr = PrefUtil.getKeyString("user_id_verify", null);
                if (TextUtils.isEmpty(verifyStr)) {
                    TLog.i(TAG, "fetchData : pref has not verify info, verifyStr=[%s]", verifyStr);
                } else {
                    VerifyInfo info = new Gson().fromJson(verifyStr, VerifyInfo.class);
                    TLog.i(TAG, "fetchData : verifyInfo=[%s]", info);
                    if (info == null) {
                        TLog.i(TAG, "fetchData : verifyInfo is null !!!");
                    } else {
                        hash = info.infoHash;
                    }
                }

                return Observable.just(hash);
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<BaseResponse<WithdrawIndexResult>>>() {
                    @Override
                    public Observable<BaseResponse<WithdrawIndexResult>> call(String hash) {
                        return NetHandler.getInst().fetchWithdrawIndex(2, hash);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<WithdrawIndexResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        changeToErrorPage();
                    }

                    @Override
                    public void onNext(BaseResponse<WithdrawIndexResult> result) {
                        // Only a non-null response with resultCode 2000 shows content; a null
                        // response or any other code shows the same error page as a network
                        // failure.
                        if (result == null || result.resultCode != 2000) {
                            changeToErrorPage();
                        } else {
                            FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.fragment_container, WithdrawFragment.newInstance(result.result));
                        }
                    }
                }));
    }

    private void changeToErrorPage() {
        // Retry runs the whole of fetchData again, including the preference read, so verification
        // info saved since the first attempt is used.
        ErrorFragment errorFragment = ErrorFragment.newInstance(getClass().getSimpleName(), new RetryListener() {
            @Override
            public void retry() {
                fetchData();
            }
        });

        // Replaces whatever fragment is showing, including an earlier error page, without a
        // transition.
        FragmentUtil.replaceFragmentWithNoAnimation(getSupportFragmentManager(), R.id.fragment_container, errorFragment);
    }
}
