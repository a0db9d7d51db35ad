/*
 * getBanners reads the banner list cached as JSON in the prefs. When the cached time is older than
 * the interval and no update is running, it starts update in the background. update fetches the
 * list and downloads each banner image; only after all of them succeed does it save the list and
 * the time. getBannerPath maps an image link to its file, for both writing and reading.
 */
package com.daltedex.smartdialer.wallet;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.touchlife.element.IndexItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The wallet's banners: the list of the last update is kept in the prefs and each banner's image
 * in a local file. An update runs in the background when the kept list is older than 30 minutes.
 */
public class WalletDataManager {
    private static final String TAG = "WalletDataManager";
    private static final String PREF_BANNERS = "wallet_banners";
    private static final String PREF_BANNERS_TIME = "wallet_banners_time";
    /**
     * 30 minutes in milliseconds, 1,800,000; with no saved time, the default 0 makes the first
     * call update.
     */
    private static final long UPDATE_INTERVAL = 30 * 60 * 1000L;
    private static final WalletDataManager sInst = new WalletDataManager();
    private final Gson mGson = new Gson();
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Set before the worker starts and cleared in its finally block, so getBanners does not start
     * a second update while one is running.
     */
    private volatile boolean mUpdating;

    public static WalletDataManager getInst() {
        return sInst;
    }

    /** The banners of the last update (null before the first one); their images are downloaded by then. */
    public List<IndexItem> getBanners() {
        if (!mUpdating && System.currentTimeMillis() - PrefUtil.getKeyLong(PREF_BANNERS_TIME, 0) > UPDATE_INTERVAL) {
            update();
        }
        String json = PrefUtil.getKeyString(PREF_BANNERS, null);
        // The list comes from the prefs as they are now; an update started by this call shows only
        // on a later call.
        return json == null ? null : mGson.<List<IndexItem>>fromJson(json, new TypeToken<List<IndexItem>>() {}.getType());
    }

    /** The local file of a banner image. */
    public String getBannerPath(String imageLink) {
        if (imageLink == null) {
            return null;
        }
        File dir = new File(TPApplication.getAppContext().getFilesDir(), "wallet_banner");
        // The file name is the link's hash code in hex; for example, a hash of -1 gives
        // ffffffff.img, so the same link always maps to the same file.
        return new File(dir, Integer.toHexString(imageLink.hashCode()) + ".img").getAbsolutePath();
    }

    private void update() {
        mUpdating = true;
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseResponse<List<IndexItem>> response = NetHandler.getInst().fetchBanners().toBlocking().first();
                    // Any other result code, or a null result, leaves the saved list and time
                    // untouched, so the next getBanners tries again.
                    if (response.resultCode == 2000 && response.result != null) {
                        for (IndexItem item : response.result) {
                            // A failed download throws out of the loop and skips the save below.
                            download(item.mImageLink);
                        }
                        PrefUtil.setKey(PREF_BANNERS, mGson.toJson(response.result));
                        PrefUtil.setKey(PREF_BANNERS_TIME, System.currentTimeMillis());
                    }
                } catch (RuntimeException | IOException e) {
                    TLog.e(TAG, "banner update failed: " + e);
                } finally {
                    mUpdating = false;
                }
            }
        });
    }

    private void download(String imageLink) throws IOException {
        if (imageLink == null) {
            return;
        }
        File file = new File(getBannerPath(imageLink));
        file.getParentFile().mkdirs();
        // Writing to a temporary file and renaming it afterwards keeps a partly written image from
        // taking the final name.
        File temp = new File(file.getPath() + ".tmp");
        try (Response response = mClient.newCall(new Request.Builder().url(ServerUrl.of(imageLink)).build()).execute();
             FileOutputStream out = new FileOutputStream(temp)) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + imageLink);
            }
            out.write(response.body().bytes());
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot keep " + file);
        }
    }
}
