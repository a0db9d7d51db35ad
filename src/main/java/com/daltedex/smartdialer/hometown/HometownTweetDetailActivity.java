/*
 * Shows one post's detail page. On a fresh create it shows a loading fragment, then fetches the
 * post and its first comment page in parallel. It swaps in the detail fragment, or an error
 * fragment whose retry runs the same load again. Every touch event is also passed to the
 * registered listeners before normal dispatch, and the pending request is dropped when the
 * activity is destroyed.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.hometown.fragments.TweetDetailFragment;
import com.daltedex.smartdialer.hometown.module.TweetDetailAndCommentWrapper;
import com.daltedex.smartdialer.pages.FragmentUtil;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.daltedex.smartdialer.retrofit.model.hometown.HometownTweetDetailResult;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;
import com.tordabex.matrix_sleep.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/** A post's detail page: loads the post with its first page of comments, then shows TweetDetailFragment. */
public class HometownTweetDetailActivity extends TPBaseAppCompatActivity implements RetryListener {
    private static final String TAG = "HometownTweetDetailActivity";
    public static final String EXTRA_TWEET_ID = "extra_tweet_id";
    public static final String EXTRA_SOURCE_TYPE = "extra_source_type";

    /**
     * Copy-on-write, so a listener may register or unregister from inside onTouchEvent without
     * disturbing the loop in dispatchTouchEvent.
     */
    private final List<MyTouchListener> mTouchListeners = new CopyOnWriteArrayList<>();
    /**
     * Kept only so onDestroy can unsubscribe; each retry overwrites it with the new request.
     */
    private Subscription mSubscription;

    /** Hears every touch of the page before its views do. */
    public interface MyTouchListener {
        void onTouchEvent(MotionEvent event);
    }

    public static void start(Context context, String tweetId, int sourceType) {
        Intent intent = new Intent(context, HometownTweetDetailActivity.class);
        intent.putExtra(EXTRA_TWEET_ID, tweetId);
        intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hometown_tweet_detail);
        findViewById(R.id.tweet_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After a recreate, the fragment manager restores whichever fragment was showing, so the
        // load runs only on a fresh start.
        if (savedInstanceState == null) {
            load();
        }
    }

    private void load() {
        final String tweetId = getIntent().getStringExtra(EXTRA_TWEET_ID);
        // Defaults to 0 when the caller gave no source type; the value is passed on to
        // TweetDetailFragment.
        final int sourceType = getIntent().getIntExtra(EXTRA_SOURCE_TYPE, 0);
        // The loading fragment goes in first, and the success or error callback later replaces it
        // in the same container.
        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.tweet_detail_container, LoadingFragment.newInstance(TAG));
        String token = AccountUtil.getAuthToken();
        // zip waits for both requests and emits once with the pair, which the function packs into
        // one wrapper; if either request fails, the error action runs and no wrapper is built. The
        // requests run on the IO scheduler and the callbacks run on the main thread, where
        // fragment transactions belong.
        mSubscription = Observable.zip(
                HometownService.Holder.unwrap(HometownService.Holder.get().fetchTweetDetail(token, tweetId)),
                HometownService.Holder.unwrap(HometownService.Holder.get().fetchTweetComments(token, tweetId, 0)),
                new Func2<HometownTweetDetailResult, TweetCommentResultBean, TweetDetailAndCommentWrapper>() {
                    @Override
                    public TweetDetailAndCommentWrapper call(HometownTweetDetailResult detail, TweetCommentResultBean comments) {
                        TweetDetailAndCommentWrapper wrapper = new TweetDetailAndCommentWrapper();
                        wrapper.detailResult = detail;
                        wrapper.tweetCommentResult = comments;
                        return wrapper;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TweetDetailAndCommentWrapper>() {
                    @Override
                    public void call(TweetDetailAndCommentWrapper wrapper) {
                        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.tweet_detail_container,
                                TweetDetailFragment.newInstance(wrapper, tweetId, null, sourceType));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Logs the failure and shows an error fragment with this activity as its
                        // RetryListener, so the fragment's retry calls load again.
                        TLog.e(TAG, "load failed: " + throwable);
                        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.tweet_detail_container,
                                ErrorFragment.newInstance(TAG, HometownTweetDetailActivity.this));
                    }
                });
    }

    @Override
    public void retry() {
        // Repeats the whole load, loading fragment first, under a new subscription.
        load();
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        // The contains check stops a listener from being added twice, so a listener never hears
        // the same event twice.
        if (!mTouchListeners.contains(listener)) {
            mTouchListeners.add(listener);
        }
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        mTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners only observe: each one gets the event before the views do, and the super call
        // always runs afterwards, so no listener can consume it.
        for (MyTouchListener listener : mTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the callbacks from replacing fragments after the activity is gone; the field is
        // null when the load never ran because state was restored.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
