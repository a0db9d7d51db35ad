/*
 * Shows a paged list of people who praised a user, starting with the page passed in the arguments.
 * Scrolling the last row into view posts loadMore. loadMore requests the page after mRecordId from
 * the own-user or other-user endpoint, appends it and moves the cursor to the last returned
 * record. mHasMore and mLoading gate requests, so only one runs at a time and none runs after the
 * server reports no more data. The adapter's footer status follows each step.
 */
package com.daltedex.smartdialer.nearby;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.nearby.listeners.ScrollListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.nearby.LikePerson;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyLikePersonsResponse;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;
import com.tordabex.matrix_sleep.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** Who praised the user, a page at a time: the next page loads when the list is scrolled to its end. */
public class NearbyLikeNewsFragment extends BaseFragment implements ScrollListener {
    private RecyclerView mList;
    private NearbyLikeNewsAdapter mAdapter;
    /**
     * False once the server reports no more data; loadMore then returns at once.
     */
    private boolean mHasMore;
    /**
     * Paging cursor: the record id of the last person received, sent as the start of the next
     * page.
     */
    private int mRecordId;
    private String mUserId;
    /**
     * Non-null and subscribed while a page request is running.
     */
    private Subscription mLoading;

    public static NearbyLikeNewsFragment newInstance(List<LikePerson> persons, int praiseCount, boolean hasMore, int recordId, String userId) {
        NearbyLikeNewsFragment fragment = new NearbyLikeNewsFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because putSerializable needs a Serializable list.
        args.putSerializable("persons", new ArrayList<>(persons));
        args.putInt("praise_count", praiseCount);
        args.putBoolean("has_more", hasMore);
        args.putInt("record_id", recordId);
        args.putString("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_nearby_like_news, container, false);
        Bundle args = getArguments();
        mHasMore = args.getBoolean("has_more");
        mRecordId = args.getInt("record_id");
        mUserId = args.getString("user_id");
        mAdapter = new NearbyLikeNewsAdapter();
        mAdapter.setUserId(mUserId);
        mAdapter.setPraiseCount(args.getInt("praise_count"));
        mAdapter.updateDatas((List<LikePerson>) args.getSerializable("persons"));
        mAdapter.setLoadMoreStatus(mHasMore ? HolderLoadMoreStatus.IDLE : HolderLoadMoreStatus.NO_MORE);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mList = (RecyclerView) view.findViewById(R.id.frag_nearby_like_news_list);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(mAdapter);
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This fires on every scroll step while the last adapter row is visible;
                // loadMore's guard drops the repeated calls.
                if (layoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    // Posted because RecyclerView rejects adapter changes made inside a scroll
                    // callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMore();
                        }
                    });
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLoading != null) {
            // Stops a running request so its callback does not touch the adapter after the view is
            // gone.
            mLoading.unsubscribe();
        }
    }

    private void loadMore() {
        // In RxJava 1 a finished subscription reports itself unsubscribed, so only a request still
        // running blocks a new one.
        if (!mHasMore || (mLoading != null && !mLoading.isUnsubscribed())) {
            return;
        }
        mAdapter.setLoadMoreStatus(HolderLoadMoreStatus.LOADING);
        // The user's own praises and another user's come from different endpoints.
        Observable<NearbyLikePersonsResponse> call = TextUtils.equals(ContactManager.getInst().getHostUserId(), mUserId)
                ? NetHandler.getInst().fetchNearbyLikePersons(mRecordId)
                : NetHandler.getInst().fetchOtherNearbyLikePersons(mUserId, mRecordId);
        mLoading = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NearbyLikePersonsResponse>() {
                    @Override
                    public void call(NearbyLikePersonsResponse response) {
                        // Only resultCode 2000 with a result counts as success; any other reply
                        // shows the failed footer and keeps the cursor, so the next scroll retries
                        // the same page.
                        if (response.resultCode != 2000 || response.result == null) {
                            mAdapter.setLoadMoreStatus(HolderLoadMoreStatus.FAILED);
                            return;
                        }
                        List<LikePerson> persons = response.result.userList;
                        mAdapter.appendDatas(persons);
                        if (persons != null && !persons.isEmpty()) {
                            // If the last person's recordId is 57, for example, the next request
                            // starts from 57.
                            mRecordId = persons.get(persons.size() - 1).recordId;
                        }
                        // withoutData 0 means more pages remain; any other value ends paging.
                        mHasMore = response.result.withoutData == 0;
                        mAdapter.setLoadMoreStatus(mHasMore ? HolderLoadMoreStatus.LOADED : HolderLoadMoreStatus.NO_MORE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TLog.e(TAG, "loadMore failed: " + throwable);
                        mAdapter.setLoadMoreStatus(HolderLoadMoreStatus.FAILED);
                    }
                });
    }

    @Override
    public void scrollToTop() {
        if (mList != null) {
            mList.scrollToPosition(0);
        }
    }
}
