/*
 * Holds a view and one CompositeSubscription that every request and bus subscription is added to.
 * load builds a comment fetch for one post and page and hands the result to the view, flagged as
 * first page or not. controlVideo listens on the RxBus for PlayerStartEvent and forwards its
 * stopOthers flag to the view on the main thread. unSubscribe clears the composite, ending pending
 * requests and the bus listener together.
 */
package com.daltedex.smartdialer.hometown.presenter;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.hometown.contract.TweetDetailContract;
import com.daltedex.smartdialer.hometown.event.PlayerStartEvent;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;
import com.daltedex.smartdialer.tools.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/** Loads the pages of a post's comments for the detail page, and pauses its video when another player starts. */
public class TweetDetailPresenter {
    private static final String TAG = "TweetDetailPresenter";
    private final TweetDetailContract.ITweetDetailView mView;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public TweetDetailPresenter(TweetDetailContract.ITweetDetailView view) {
        mView = view;
    }

    /** Reloads the first page (0). */
    public void loadComments(String tweetId, Object unused) {
        // The second argument is ignored.
        load(tweetId, 0, true);
    }

    public void loadMoreData(String tweetId, int page) {
        load(tweetId, page, false);
    }

    /**
     * isFirst only travels to bindCommentData; it is final so the anonymous callback can read it.
     */
    private void load(String tweetId, int page, final boolean isFirst) {
        TLog.i(TAG, "load tweetId=[%s], page=[%d]", tweetId, page);
        // The auth token is read at call time, so each page uses whatever account is current when
        // it is requested. The third argument is the failure message for
        // HometownService.Holder.request.
        mSubscriptions.add(HometownService.Holder.request(HometownService.Holder.get()
                .fetchTweetComments(AccountUtil.getAuthToken(), tweetId, page), new Action1<TweetCommentResultBean>() {
            @Override
            public void call(TweetCommentResultBean result) {
                mView.bindCommentData(result, isFirst);
            }
        }, "评论加载失败"));
    }

    /**
     * Every call adds one more listener, and each stays until unSubscribe.
     */
    public void controlVideo() {
        mSubscriptions.add(RxBus.getDefault().toObservable(PlayerStartEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PlayerStartEvent>() {
                    @Override
                    public void call(PlayerStartEvent event) {
                        mView.controlVideo(event.stopOthers);
                    }
                }));
    }

    public void unSubscribe() {
        // clear, unlike unsubscribe, leaves the composite usable, so load and controlVideo still
        // work afterwards.
        mSubscriptions.clear();
    }
}
