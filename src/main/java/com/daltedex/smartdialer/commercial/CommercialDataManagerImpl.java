/*
 * Caches one ad per slot from the own ad server. tryCacheAdsFromNetwork runs fetchLocalAd on a
 * worker thread, which reads the JSON ad list, keeps the first ad's fields, writes its material
 * page to local_ads/html/<tu>.html and stores the result in mLocalAds by tu. The getLocalAds*
 * getters and getLocalAdItem only read that map. requestControlServerData separately queries the
 * control server and caches its answer; getControlServerData reads only that cache. Both maps are
 * concurrent because a worker thread writes while other threads may read.
 */
package com.daltedex.smartdialer.commercial;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.feedsad.item.DavinciItem;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The own ad server's ads: per slot (tu) the newest ad's page, kept on disk under local_ads/html
 * with its size and item, and the control server's answer (which platforms to ask).
 */
public class CommercialDataManagerImpl implements CommercialDataManager {
    private static final String TAG = "CommercialDataManager";
    private static final String CONTROL_URL = "https://ad.example/ad/control";
    private static CommercialDataManagerImpl sInst;

    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Slot id (tu) to its last cached ad; an entry is put only after its page file was written, so
     * its path is never null.
     */
    private final Map<Integer, LocalAd> mLocalAds = new ConcurrentHashMap<>();
    /**
     * Control answers keyed "tu_type", e.g. tu 60 and type 2 give "60_2".
     */
    private final Map<String, ControlServerData> mControlData = new ConcurrentHashMap<>();

    private static class LocalAd {
        String path;
        int width;
        int height;
        DavinciItem item;
    }

    public static synchronized CommercialDataManagerImpl getInst() {
        if (sInst == null) {
            sInst = new CommercialDataManagerImpl();
        }
        return sInst;
    }

    /** Fetches the request's ads in the background and keeps the first one's page; then calls back on the main thread. */
    public void tryCacheAdsFromNetwork(final DaltedexAdRequest request, final ICacheAdsResourceCallback callback, final String statPath) {
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LocalAd ad = fetchLocalAd(request);
                // The stat is recorded for success and failure alike; on failure the slot's older
                // entry stays and the callback is never called.
                StatRecorder.record(statPath, "cache_ads_" + request.tu, ad != null);
                if (ad == null) {
                    return;
                }
                mLocalAds.put(request.tu, ad);
                // The callback is optional and, when given, runs on the main thread only after the
                // map holds the new ad.
                if (callback != null) {
                    UiThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAdsReady();
                        }
                    });
                }
            }
        });
    }

    private LocalAd fetchLocalAd(DaltedexAdRequest request) {
        File dir = ExternalStorage.getDirectory("local_ads");
        try {
            // Two blocking requests run here, the ad list and then the chosen ad's material page;
            // an exception from either, or a missing material field, makes the whole fetch return
            // null.
            JSONArray ads = new JSONObject(get(request.getUrl())).optJSONArray("ads");
            if (dir == null || ads == null || ads.length() == 0) {
                return null;
            }
            // Only the first ad of the list is kept; a missing w or h becomes 0 through optInt.
            JSONObject json = ads.getJSONObject(0);
            LocalAd ad = new LocalAd();
            ad.width = json.optInt("w");
            ad.height = json.optInt("h");
            ad.item = new DavinciItem();
            // A missing curl leaves mUrl null, which WebCommercialView.view_detail treats as no
            // landing page.
            ad.item.mUrl = json.optString("curl", null);
            ad.item.mImageUrlList.add(json.optString("image"));
            addAll(ad.item.mEdMonitorUrls, json.optJSONArray("ed_monitor_url"));
            addAll(ad.item.mClkMonitorUrls, json.optJSONArray("clk_monitor_url"));
            // The page is named by slot, so each slot has one file that the next fetch overwrites,
            // e.g. tu 60 writes local_ads/html/60.html.
            File file = new File(dir, "html/" + request.tu + ".html");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // material holds a URL; its downloaded body, not the URL, is stored as UTF-8 text.
                out.write(get(json.getString("material")).getBytes("UTF-8"));
            }
            ad.path = file.getAbsolutePath();
            return ad;
        } catch (Exception e) {
            TLog.e(TAG, "no ad for tu %d: %s", request.tu, e);
            return null;
        }
    }

    private static void addAll(ArrayList<String> to, JSONArray from) {
        for (int i = 0; from != null && i < from.length(); i++) {
            to.add(from.optString(i));
        }
    }

    private String get(String url) throws IOException {
        try (Response response = mClient.newCall(new Request.Builder().url(ServerUrl.of(url)).build()).execute()) {
            // Any non-2xx status becomes an IOException, e.g. "HTTP 404", so callers handle HTTP
            // and network failures the same way; try-with-resources still closes the response.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    /** Asks the control server (blocking) which platforms serve the slot, and keeps the answer; null on failure. */
    public ControlServerData requestControlServerData(int tu, int type) {
        try {
            BaseResponse<ControlServerData> response = new Gson().fromJson(get(CONTROL_URL + "?tu=" + tu + "&type=" + type),
                    new TypeToken<BaseResponse<ControlServerData>>() {}.getType());
            if (response != null && response.resultCode == 2000 && response.result != null) {
                mControlData.put(tu + "_" + type, response.result);
                return response.result;
            }
        } catch (Exception e) {
            TLog.e(TAG, "control server for tu %d: %s", tu, e);
        }
        // A failed or rejected answer also drops the slot's older cached answer, so
        // getControlServerData then returns null rather than an earlier answer.
        mControlData.remove(tu + "_" + type);
        return null;
    }

    /** The control server's last answer for the slot; null when there is none. */
    public ControlServerData getControlServerData(int tu, int type) {
        return mControlData.get(tu + "_" + type);
    }

    public int getLocalAdsWidth(int tu) {
        LocalAd ad = mLocalAds.get(tu);
        return ad == null ? 0 : ad.width;
    }

    public int getLocalAdsHeight(int tu) {
        LocalAd ad = mLocalAds.get(tu);
        return ad == null ? 0 : ad.height;
    }

    /** The kept page of the slot's ad; null when there is none or its file is gone. */
    public String getLocalAdsPath(int tu) {
        LocalAd ad = mLocalAds.get(tu);
        // The file is checked on each call, so a page deleted from storage makes checkLocalAds
        // false although the map still holds the ad.
        return ad != null && new File(ad.path).isFile() ? ad.path : null;
    }

    public boolean checkLocalAds(int tu) {
        return getLocalAdsPath(tu) != null;
    }

    /** The ad whose page is kept at path; null for none. */
    public DavinciItem getLocalAdItem(String path) {
        for (LocalAd ad : mLocalAds.values()) {
            if (ad.path.equals(path)) {
                return ad.item;
            }
        }
        return null;
    }
}
