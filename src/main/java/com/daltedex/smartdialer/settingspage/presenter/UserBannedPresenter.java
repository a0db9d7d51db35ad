/*
 * Fetches and updates the signed-in account's banned ids through NetHandler and hands the outcomes
 * to the view. Each request runs on the io scheduler, delivers on the Android main thread, and its
 * subscription joins one shared CompositeSubscription. unSubscribe clears that set, so the host
 * should call it when the view goes away to stop late callbacks.
 */
package com.daltedex.smartdialer.settingspage.presenter;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.contract.IUserBannedContract;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/** Reads and changes the user's muted ids at the server; the answers go to the view. */
public class UserBannedPresenter implements IUserBannedContract.IUserBannedPresenter {

    private static final String TAG = "UserBannedPresenter";

    private final IUserBannedContract.IUserBannedView mView;
    /**
     * Holds every in-flight request so that unSubscribe can stop them together.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public UserBannedPresenter(IUserBannedContract.IUserBannedView view) {
        mView = view;
    }

    @Override
    public void getBannedId() {
        mSubscriptions.add(NetHandler.getInst().fetchBannedIds(AccountUtil.getAuthToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<String>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch is only logged, and onGetBannedId is not called.
                        TLog.e(TAG, "getBannedId: " + e);
                    }

                    @Override
                    public void onNext(BaseResponse<List<String>> response) {
                        // Only a response with result code 2000 and a non-null list reaches the
                        // view; any other answer is dropped without notice.
                        if (response != null && response.resultCode == 2000 && response.result != null) {
                            mView.onGetBannedId(response.result);
                        }
                    }
                }));
    }

    @Override
    public void uploadBannedId(String id, int banned) {
        mSubscriptions.add(NetHandler.getInst().uploadBannedId(AccountUtil.getAuthToken(), id, banned)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.e(TAG, "uploadBannedId: " + e);
                        // Unlike the fetch, an upload failure is reported to the view as false, so
                        // the view hears back on error as well as on a response.
                        mView.onUploadBannedIdResult(false);
                    }

                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        // A null response or any result code other than 2000 also counts as false.
                        mView.onUploadBannedIdResult(response != null && response.resultCode == 2000);
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        // clear, unlike unsubscribe, leaves the composite usable, so later get or upload calls
        // still register their requests.
        mSubscriptions.clear();
    }
}
