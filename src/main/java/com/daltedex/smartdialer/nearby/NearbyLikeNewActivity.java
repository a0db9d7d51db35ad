/*
 * Shows the list of people who liked a user, either the logged-in host or another user id passed
 * in the start intent. On creation it runs one Rx chain. The chain checks login, shows a loading
 * page and fetches the first page from NetHandler. It then swaps a normal, no-data or error page
 * fragment into a single container. The normal-page fragment also serves as the scroll listener,
 * so a title click can scroll it to the top. The error page retries by running the same load
 * again.
 */
package com.daltedex.smartdialer.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.utils.TextUtils;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.nearby.listeners.PageChangeListener;
import com.daltedex.smartdialer.nearby.listeners.ScrollListener;
import com.daltedex.smartdialer.pages.FragmentUtil;
import com.daltedex.smartdialer.pages.PageState;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.pages.fragments.NoDataFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.nearby.ForbiddenInfo;
import com.daltedex.smartdialer.retrofit.model.nearby.LikePerson;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyLikePersonsResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyLikePersonsResult;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.utils.LoginUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NearbyLikeNewActivity extends TPBaseAppCompatActivity implements View.OnClickListener, PageChangeListener, RetryListener {

    private ScrollListener mScrollListener;

    private static final String EXTRA_USER_ID = "user_id";
    /**
     * Targets the host user's own list by storing the host user id, while getStartIntent(String)
     * stores any given id. The activity later compares this id with the host id to pick the fetch
     * call and the no-data wording.
     */
    public static Intent getStartIntent() {
        Intent intent = new Intent(TPApplication.getAppContext(), NearbyLikeNewActivity.class);
        intent.putExtra(EXTRA_USER_ID, ContactManager.getInst().getHostUserId());
        return intent;
    }

    public static Intent getStartIntent(String userId) {
        Intent intent = new Intent(TPApplication.getAppContext(), NearbyLikeNewActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nearby_like_news);

        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);

        initView();
        loadNearbyLikeNews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops pending callbacks from swapping fragments after the activity is
        // destroyed.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    private Subscription mSubscription;

    private String mUserId;

    private void loadNearbyLikeNews() {
        // The login check is deferred, so it is evaluated on each subscription, retries included,
        // on an io thread. If the user is not logged in, the filter drops the value and the stream
        // just completes with no page change. Otherwise the loading page is shown on the main
        // thread, the request runs on io, and the result comes back on the main thread.
        mSubscription = Observable
                .defer(new Func0<Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call() {
                        return Observable.just(LoginUtil.isLogged());
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isLogin) {
                        return isLogin;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Boolean, Object>() {
                    @Override
                    public Object call(Boolean isLogin) {
                        // Switches to the loading page on the main thread, where fragment
                        // transactions run, before the request starts.
                        changeToPageLoading();
                        return isLogin;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Object, rx.Observable<NearbyLikePersonsResponse>>() {
                    @Override
                    public rx.Observable<NearbyLikePersonsResponse> call(Object o) {
                        // Requests page 0 of the list. It uses the host's own endpoint when the
                        // stored id is the host id, and otherwise the endpoint for another user
                        // keyed by mUserId.
                        if (TextUtils.equals(ContactManager.getInst().getHostUserId(), mUserId)) {
                            return NetHandler.getInst().fetchNearbyLikePersons(0);
                        } else {
                            return NetHandler.getInst().fetchOtherNearbyLikePersons(mUserId, 0);
                        }
                    }
                })
                .filter(new Func1<NearbyLikePersonsResponse, Boolean>() {
                    @Override
                    public Boolean call(NearbyLikePersonsResponse response) {
                        // Only a 2000 result code with a non-null body reaches the page. Other
                        // responses fail the stream, so onError shows the error page.
                        if (response != null && response.resultCode == 2000 && response.result != null) {
                            return true;
                        }
                        throw new IllegalStateException("bad response: " + response);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NearbyLikePersonsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the request and from the response filter both land here and
                        // show the error page, whose retry reruns this load.
                        TLog.printStackTrace(e);
                        changeToPageError();
                    }

                    @Override
                    public void onNext(NearbyLikePersonsResponse response) {
                        loadNearbyLikeNewsSuccess(response);
                    }
                });
    }

    private void loadNearbyLikeNewsSuccess(NearbyLikePersonsResponse response) {
        NearbyLikePersonsResult result = response.result;
        List<LikePerson> list = result.userList;
        // A withoutData value of 0 means more pages exist, and any other value marks the end.
        boolean hasMore = result.withoutData == 0;
        if (list != null && list.size() > 0) {
            // The last entry's recordId is handed to the list fragment along with the first page.
            // For example, three people with recordIds 41, 40 and 39 pass 39. A null or empty
            // userList goes to the no-data page instead.
            int recordId = list.get(list.size() - 1).recordId;
            changeToPageNormal(list, result.praiseCount, hasMore, recordId);
        } else {
            changeToPageNodata();
        }
    }

    private void initView() {
        ((ImageView) findViewById(R.id.act_nearby_like_news_back)).setOnClickListener(this);
        findViewById(R.id.act_nearby_like_news_title).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_nearby_like_news_back:
                finish();
                break;
            case R.id.act_nearby_like_news_title:
                // Scrolls only when AppUtils.isFastClick(600L) returns true and a normal page has
                // registered itself as the scroll listener. Until then mScrollListener is null.
                if (AppUtils.isFastClick(600L) && mScrollListener != null) {
                    mScrollListener.scrollToTop();
                }
                break;
        }
    }

    private void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void changeToPageLoading() {
        changeToPage(PageState.Loading, LoadingFragment.newInstance(NearbyLikeNewActivity.class.getSimpleName()));
    }

    @Override
    public void changeToForbidden(ForbiddenInfo forbiddenInfo) {

    }

    @Override
    public void changeToPageNormal(boolean hasMore, List<NearbyModule> modules) {
    }

    @Override
    public void changeToPageNormal(List<LikePerson> list, int praiseCount, boolean hasMore, int recordId) {
        // The new fragment becomes the scroll listener for title clicks, and it also receives
        // mUserId along with the first page's data.
        NearbyLikeNewsFragment fragment = NearbyLikeNewsFragment.newInstance(list, praiseCount, hasMore, recordId, mUserId); // pass recordId
        setScrollListener(fragment);
        changeToPage(PageState.Normal, fragment);
    }

    @Override
    public void changeToPageNodata() {
        // The extra string tells the no-data page whether the list is the host's own ("self") or
        // another user's ("other").
        changeToPage(PageState.NoData, NoDataFragment.newInstance(NearbyLikeNewActivity.class.getSimpleName(), getExtraString()));
    }

    @Override
    public void changeToPageLocateHint() {

    }

    @Override
    public void changeToPageError() {
        ErrorFragment fragment = ErrorFragment.newInstance(NearbyLikeNewActivity.class.getSimpleName());
        // The activity is the retry listener, so retry() restarts the full load, including the
        // login check.
        fragment.setRetryListener(this);
        changeToPage(PageState.Error, fragment);
    }

    /**
     * Each page is shown by replacing whatever fragment sits in the one container through
     * FragmentUtil, so the fragment passed in decides what appears.
     */
    private void changeToPage(PageState toPage, BaseFragment fragment) {
        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.act_nearby_like_news_container, fragment);
    }

    @Override
    public void retry() {
        loadNearbyLikeNews();
    }

    private String getExtraString() {
        if (TextUtils.equals(ContactManager.getInst().getHostUserId(), mUserId)) {
            return "self";
        } else {
            return "other";
        }
    }
}
