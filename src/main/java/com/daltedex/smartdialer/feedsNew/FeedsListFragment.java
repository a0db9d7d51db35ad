/*
 * Shows a news list for TU 117. onCreateView first fills the list from NewsFetchCacheApi's cache,
 * then starts a network load whose result replaces the whole list on the main thread and is marked
 * seen. More loads come from RxBus FeedsListStateEvent refresh events, and from pageStart when
 * FeedsHomeManager allows it. Each new load cancels the previous subscription, so only the latest
 * result lands. Both subscriptions live from onCreateView to onDestroyView.
 */
package com.daltedex.smartdialer.feedsNew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.feedsnews.cache.NewsFetchCacheApi;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.feedsNew.util.FeedsHomeManager;
import com.daltedex.smartdialer.retrofit.model.feeds.NewsItem;
import com.daltedex.smartdialer.tools.RxBus;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.tordabex.matrix_sleep.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/** The discovery tab's feeds page: the news of the feed, each opening in the in-app browser. */
public class FeedsListFragment extends BaseFragment {
    private static final String TAG = "FeedsListFragment";
    public static final int TU = 117;
    /**
     * The page size, passed to fetchNews as a string.
     */
    private static final String COUNT = "10";
    /**
     * The adapter uses this same list, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private final List<NewsItem> mNews = new ArrayList<>();
    private FeedsListFragmentDelegate mDelegate;
    private ArrayAdapter<NewsItem> mAdapter;
    private TextView mHint;
    private Subscription mEvents;
    private Subscription mLoad;

    public interface FeedsListFragmentDelegate {
        void beforeForceRefresh();
    }

    public void setFeedsListFragmentDelegate(FeedsListFragmentDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.feeds_list_fragment, container, false);
        mHint = (TextView) root.findViewById(R.id.feeds_hint);
        ListView list = (ListView) root.findViewById(R.id.feeds_list);
        // The fragment keeps this list when its view is recreated, so without the clear the cached
        // items would be appended to the old ones.
        mNews.clear();
        mNews.addAll(NewsFetchCacheApi.getCachedNews(TU));
        mAdapter = new ArrayAdapter<NewsItem>(inflater.getContext(), R.layout.feeds_list_item, R.id.feeds_item_title, mNews) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates feeds_list_item and puts toString into the title view;
                // the two setText calls then set the real title and the source.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.feeds_item_title)).setText(getItem(position).title);
                ((TextView) view.findViewById(R.id.feeds_item_source)).setText(getItem(position).source);
                return view;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsItem item = mNews.get(position);
                startActivity(IntentUtil.viewLinkInOurWebPage(item.url, item.title, false, true, false));
            }
        });
        // Handling moves to the main thread, because onStateEvent changes views whatever thread
        // posted the event.
        mEvents = RxBus.getIns().toObservable(FeedsListStateEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FeedsListStateEvent>() {
                    @Override
                    public void call(FeedsListStateEvent event) {
                        onStateEvent(event);
                    }
                });
        load();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Ending both subscriptions with the view keeps callbacks from touching a destroyed
        // adapter or hint; only mLoad is null-checked.
        mEvents.unsubscribe();
        if (mLoad != null) {
            mLoad.unsubscribe();
        }
        super.onDestroyView();
    }

    /** Coming into view, the page reloads when the discovery tab allows it. */
    @Override
    public void pageStart() {
        super.pageStart();
        // getView() is null before onCreateView and after onDestroyView, when no adapter is ready
        // for a result.
        if (getView() != null && FeedsHomeManager.getInst().isAllowTriggerBG()) {
            load();
        }
    }

    private void onStateEvent(FeedsListStateEvent event) {
        // States not listed here are ignored.
        switch (event.state) {
            case FeedsListStateEvent.STATE_REFRESH:
                // The delegate is told before the reload starts.
                if (mDelegate != null) {
                    mDelegate.beforeForceRefresh();
                }
                load();
                break;
            case FeedsListStateEvent.STATE_SIGN_IN:
                showHint(R.string.feeds_hint_sign_in);
                break;
            case FeedsListStateEvent.STATE_RED_PACKET:
                showHint(R.string.feeds_hint_red_packet);
                // Stores the day of year (e.g. 32 on 1 February) under the key
                // DiscoveryStateManager checks with DateAndTimeUtil.isNextDay before it shows the
                // red-packet state.
                PrefUtil.setKey("slidedialer_redpacket_time", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                break;
        }
    }

    private void showHint(int textId) {
        mHint.setText(textId);
        mHint.setVisibility(View.VISIBLE);
    }

    private void load() {
        // Cancels a load still in flight, so a slower older response cannot overwrite a newer one.
        if (mLoad != null) {
            mLoad.unsubscribe();
        }
        mLoad = NewsFetchCacheApi.fetchNews(TU, COUNT).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<NewsItem>>() {
                    @Override
                    public void call(List<NewsItem> news) {
                        // The response replaces the list entirely; an empty response empties the
                        // page.
                        mNews.clear();
                        mNews.addAll(news);
                        mAdapter.notifyDataSetChanged();
                        NewsFetchCacheApi.markSeen(TU, news);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure is only logged; the list keeps what it already showed.
                        TLog.e(TAG, "load failed: " + throwable);
                    }
                });
    }
}
