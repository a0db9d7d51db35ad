package com.daltedex.ads.platform;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.ServerUrl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the ad platforms' native ad (the Baidu, GDT, Toutiao and ad-server SDKs, not part
 * of this project): a creative fetched from the ad server (/ad/native), which reports its
 * exposure (once) and its clicks to the monitor URLs it came with; a click opens its landing page.
 */
public class AD {
    private static final String TAG = "AD";
    private static final String AD_URL = "https://ad.example/ad/native";
    private static final OkHttpClient sClient = new OkHttpClient();

    private String mTitle;
    private String mDesc;
    private String mImageUrl;
    private String mIconUrl;
    private String mLandingUrl;
    private String mSource;
    private final List<String> mMultiPicUrls = new ArrayList<>();
    private final List<String> mExposeUrls = new ArrayList<>();
    private final List<String> mClickUrls = new ArrayList<>();
    private boolean mExposed;

    /** Up to count ads of the ad slot tu; empty when none can be had. Blocks: call it off the main thread. */
    public static List<AD> load(String tu, int count) {
        List<AD> ads = new ArrayList<>();
        Request request = new Request.Builder().url(ServerUrl.of(AD_URL) + "?tu=" + tu + "&count=" + count).build();
        try (Response response = sClient.newCall(request).execute()) {
            JSONArray list = new JSONObject(response.body().string()).getJSONArray("ads");
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                AD ad = new AD();
                ad.mTitle = json.optString("title");
                ad.mDesc = json.optString("desc");
                ad.mImageUrl = json.optString("image");
                ad.mIconUrl = json.optString("icon");
                ad.mLandingUrl = json.optString("landing");
                ad.mSource = json.optString("source");
                addAll(ad.mMultiPicUrls, json.optJSONArray("images"));
                addAll(ad.mExposeUrls, json.optJSONArray("expose_urls"));
                addAll(ad.mClickUrls, json.optJSONArray("click_urls"));
                ads.add(ad);
            }
        } catch (Exception e) {
            TLog.e(TAG, "no ad for " + tu + ": " + e);
        }
        return ads;
    }

    private static void addAll(List<String> to, JSONArray from) {
        for (int i = 0; from != null && i < from.length(); i++) {
            to.add(from.optString(i));
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /** The pictures of a three-picture ad; empty for others. */
    public List<String> getMultiPicUrls() {
        return mMultiPicUrls;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    /** The platform: "baidu", "davinci", "tencent" or "toutiao". */
    public String getSource() {
        return mSource;
    }

    public void onExposed(View view) {
        if (!mExposed) {
            mExposed = true;
            report(mExposeUrls);
        }
    }

    public void onClicked(View view) {
        report(mClickUrls);
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrl.of(mLandingUrl)))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            TLog.e(TAG, "cannot open " + mLandingUrl + ": " + e);
        }
    }

    private static void report(final List<String> urls) {
        for (final String url : urls) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (Response ignored = sClient.newCall(new Request.Builder().url(ServerUrl.of(url)).build()).execute()) {
                        TLog.i(TAG, "reported " + url);
                    } catch (Exception e) {
                        TLog.e(TAG, "report " + url + " failed: " + e);
                    }
                }
            }).start();
        }
    }
}
