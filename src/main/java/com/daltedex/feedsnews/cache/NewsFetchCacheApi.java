package com.daltedex.feedsnews.cache;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.discovery.DiscoveryStateManager;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.feeds.NewsItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The news of a feed (by tu): fetched from the server and kept in the prefs. A fetch in the
 * background that finds news the user has not seen marks the discovery tab.
 */
public class NewsFetchCacheApi {
    private static final String TAG = "NewsFetchCacheApi";
    private static final Gson sGson = new Gson();

    public static void launchFetchNewsBackground(final int tu, String count) {
        fetchNews(tu, count).subscribe(new Action1<List<NewsItem>>() {
            @Override
            public void call(List<NewsItem> news) {
                if (!news.isEmpty() && !news.get(0).id.equals(PrefUtil.getKeyString("news_seen_" + tu, null))) {
                    DiscoveryStateManager.getInst().addFlag(DiscoveryStateManager.STATE_FEEDS_UPDATE);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                TLog.e(TAG, "fetch news failed: " + throwable);
            }
        });
    }

    /** Fetches (on the io pool) and keeps the news. */
    public static Observable<List<NewsItem>> fetchNews(final int tu, String count) {
        return NetHandler.getInst().fetchNews(tu, count).subscribeOn(Schedulers.io())
                .map(new Func1<BaseResponse<List<NewsItem>>, List<NewsItem>>() {
                    @Override
                    public List<NewsItem> call(BaseResponse<List<NewsItem>> response) {
                        if (response.resultCode != 2000 || response.result == null) {
                            throw new IllegalStateException("news answer " + response);
                        }
                        PrefUtil.setKey("news_cache_" + tu, sGson.toJson(response.result));
                        return response.result;
                    }
                });
    }

    public static List<NewsItem> getCachedNews(int tu) {
        String json = PrefUtil.getKeyString("news_cache_" + tu, null);
        return json == null ? new ArrayList<NewsItem>() : sGson.<List<NewsItem>>fromJson(json, new TypeToken<List<NewsItem>>() {}.getType());
    }

    /** The user has seen the news up to the newest one. */
    public static void markSeen(int tu, List<NewsItem> news) {
        if (!news.isEmpty()) {
            PrefUtil.setKey("news_seen_" + tu, news.get(0).id);
        }
    }
}
