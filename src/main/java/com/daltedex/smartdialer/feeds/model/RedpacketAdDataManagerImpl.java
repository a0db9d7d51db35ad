/*
 * Caches ready-to-show ads for a red-packet reward dialog and builds the dialog view for the ad it
 * picks. Images are fetched on a background thread or through SingleFileDownloader, wrapped in
 * RedpacketAdData and pushed into a per-key AdStore inside mRedpacketAdDataMaps.
 * isNeedShowRedpacketAd walks the platform order returned by the control server, pops the first
 * usable entry and parks it in the static mNeedShowRedpacketAdData. showRedpacketAdView reads that
 * parked entry, so the check must run before the view is built. The layout follows the entry's
 * showStyle and buttonStyle, and a plain red-packet view is used when nothing is parked.
 */
package com.daltedex.smartdialer.feeds.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.blankj.utilcode.utils.StringUtils;
import com.daltedex.ads.platform.AD;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.baseutil.thread.ThreadUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.feedsnews.bean.QueryFeedsBonus;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.commercial.AdsConstant;
import com.daltedex.smartdialer.commercial.CommercialDataManager;
import com.daltedex.smartdialer.commercial.CommercialDataManagerImpl;
import com.daltedex.smartdialer.commercial.ControlServerData;
import com.daltedex.smartdialer.commercial.DaltedexAdRequest;
import com.daltedex.smartdialer.commercial.WebCommercialView;
import com.daltedex.smartdialer.commercial.ads.AdTag;
import com.daltedex.smartdialer.feeds.RedpacketAdDialogActivity;
import com.daltedex.smartdialer.feeds.model.RedpacketControlserverDataManager.AD_PLATFORM;
import com.daltedex.smartdialer.feedsNew.FindNewsBrowserActivity;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.net.android.DownloadManager;
import com.daltedex.smartdialer.net.android.SingleFileDownloader;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.roicontrol.RoiControlListCell;
import com.daltedex.smartdialer.retrofit.model.roicontrol.RoiControlListResponse;
import com.daltedex.smartdialer.tools.SSPStat;
import com.daltedex.smartdialer.touchlife.TouchLifeManager;
import com.daltedex.smartdialer.touchlife.element.IndexFeedsItem;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.utils.FileUtils;
import com.daltedex.smartdialer.utils.NetworkLocalImageUtil;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;

/**
 * Singleton that holds every cached ad entry in plain in-memory maps, so the cache starts empty in
 * each process.
 */
public class RedpacketAdDataManagerImpl {

    private static final String TAG = "RedpacketAdDataManagerImpl";

    /**
     * Created lazily by getInst. The single instance shares the ad map and the normal-show
     * listener across all callers.
     */
    private static RedpacketAdDataManagerImpl mInst;

    /**
     * Platform ids accepted here. They are the same three values the switch in isNeedShowAd
     * handles: 1 reads DAVINCI entries, 100 reads BAIDU entries and 101 reads GDT entries.
     */
    public static final int[] SUPPORT_PLATFORM_IDS = {1, 100, 101};

    /**
     * Maps each key passed as tu to its AdStore. The download paths and addDavicAd add entries.
     * Entries leave only when AdStore.get pops them or AdStore.put prunes them.
     */
    private HashMap<Integer, AdStore> mRedpacketAdDataMaps = new HashMap<>();

    //私有构造函数
    private RedpacketAdDataManagerImpl() {
    }

    /**
     * Creates the instance on the first call. Later calls return the same object.
     */
    public static RedpacketAdDataManagerImpl getInst() {
        if (mInst == null) {
            mInst = new RedpacketAdDataManagerImpl();
        }
        return mInst;
    }

    /**
     * Returns the number of platforms that have a list in the store for this key, not the number
     * of ads. AdStore.size counts map keys, and a key stays after get has emptied its list.
     * Returns 0 when nothing was ever stored for the key.
     */
    public int getAdCount(int tu) {
        final AdStore list = mRedpacketAdDataMaps.get(tu);
        if (null != list) {
            return list.size();
        }
        return 0;
    }

    /**
     * One cached ad ready to be shown. Single-image entries set imagePath. Three-image entries set
     * mutilImagePathList and leave imagePath empty. DAVINCI entries carry neither, and
     * isNeedShowAd fills in adUrlPath when it picks them. width and height are the ad's source
     * size; they drive the style choice and the banner image height.
     */
    public class RedpacketAdData implements Serializable {
        /**
         * Selects the platform list inside AdStore, and decides which display-reporting and
         * exposure calls are made for this entry.
         */
        public AD_PLATFORM platform;
        public String imagePath;    //图片的绝对路径
        /**
         * Local file paths for three-image ads. Only the first three are read when the entry is
         * checked and drawn.
         */
        public List<String> mutilImagePathList;
        /**
         * Taken from the feed item's title. Only the layouts that have a title view show it, and
         * only when it is non-empty.
         */
        public String informationText;  //资讯流的文字
        /**
         * One of the REDPACKET_TYPE_* values. It picks the layout branch in showRedpacketAdView.
         */
        public int showStyle;
        public int width;           //原始宽高
        public int height;
        /**
         * Source feed item. Its type decides where startAdActivity routes a click, and which
         * platform object receives the exposure and click calls.
         */
        public IndexFeedsItem item;
        /**
         * expid and rank are passed through unchanged to the SSPStat calls in showRedpacketAdView
         * and startAdActivity.
         */
        public int expid;
        public int rank;
        /**
         * Local ad path that isNeedShowAd sets on DAVINCI entries. It is loaded into
         * WebCommercialView when the dialog is built.
         */
        public String adUrlPath;
        public String skey; //用于SSPStat打点
        /**
         * Picks which buttons the dialog shows. showRedpacketAdView replaces null with an empty
         * string before its switch, and that string takes the default branch.
         */
        public String buttonStyle; //当前元素样式
        /**
         * Recorded at construction with the monotonic elapsed-time clock, so wall-clock changes do
         * not affect expiry.
         */
        private final long createTime = SystemClock.elapsedRealtime();

        /**
         * 广告时效性30min
         *
         * @return true.available
         */
        public boolean isAvailable() {
            // The division truncates, so whole minutes are compared. At 29 min 59 s the quotient
            // is 29 and the entry is still available. At exactly 30 min the quotient is 30 and the
            // entry has expired.
            return ((SystemClock.elapsedRealtime() - createTime) / DateUtils.MINUTE_IN_MILLIS) < 30;
        }

        @Override
        public String toString() {
            // Used for logging. It lists the fields that decide how the entry is drawn.
            return "RedpacketAdData@" +
                    "{" +
                    "platform=" + platform +
                    ", showStyle=" + showStyle +
                    ", buttonStyle=" + buttonStyle +
                    ", imagePath=" + imagePath +
                    ", mutilImagePathList=" + mutilImagePathList +
                    ", adUrlPath=" + adUrlPath +
                    "}";
        }
    }

    /**
     * Per-key store that keeps one list per platform, newest entry first. put trims each list and
     * get pops from the head, so the most recent usable ad is served first.
     */
    private static class AdStore {
        /**
         * Upper bound on how many entries a platform list keeps after put runs.
         */
        private static final int MAX_LENGTH = 10;

        /**
         * A platform key is created on the first put for that platform and is never removed, even
         * when its list becomes empty.
         */
        private HashMap<AD_PLATFORM, List<RedpacketAdData>> data = new HashMap<>();

        public AdStore() {
        }

        /**
         * Counts platform lists, including empty ones, not individual ads.
         */
        public int size() {
            return data.size();
        }

        /**
         * Removes entries from the head until it finds one that is non-null and not expired, and
         * returns that one. Every entry it looks at is removed, including the one returned, so a
         * call consumes at most one usable ad and discards the stale ones ahead of it. Returns
         * null when the platform has no list or the list runs out.
         */
        public RedpacketAdData get(AD_PLATFORM platform) {
            final List<RedpacketAdData> list = data.get(platform);
            if (list != null) {
                while (list.size() > 0) {
                    // remove(0) on a LinkedList takes constant time, so draining many stale
                    // entries stays cheap.
                    final RedpacketAdData temp = list.remove(0);
                    if (temp != null && temp.isAvailable()) {
                        return temp;
                    }
                }
            }
            return null;
        }

        /**
         * Adds the item at the head of the platform's list, then prunes the rest of the list.
         */
        public void put(AD_PLATFORM platform, RedpacketAdData item) {
            List<RedpacketAdData> list = data.get(platform);
            // The first put for a platform creates its list.
            if (list == null) {
                list = new LinkedList<>();
                data.put(platform, list);
            }
            // A null item still creates the platform list and still triggers the pruning pass
            // below.
            if (item != null) {
                list.add(0, item);
            }

            // Index 0, the new item, is never checked or removed. From index 1 on, an entry is
            // kept only while its index is below MAX_LENGTH and it is non-null and unexpired;
            // otherwise it is removed. Example: ten fresh entries plus one new one make eleven,
            // and the entry that ends up at index 10 is removed, leaving ten.
            int i = 1;
            while (i < list.size()) {
                final RedpacketAdData temp = list.get(i);
                if (i < MAX_LENGTH && temp != null && temp.isAvailable()) {
                    i++;
                } else {
                    // Removing shifts the next entry down into index i, so i is not advanced here.
                    list.remove(i);
                }
            }
        }
    }

    /**
     * Builds a three-image entry on a background thread. For each of the first three URLs it
     * reuses a cached file under img/red_packet/ if one exists, otherwise it downloads, decodes
     * and saves the image. An entry is created and stored under tu and platform only when all
     * three files are in place; otherwise nothing is stored.
     */
    public void downloadBaiduMutilRedpacketAdImg(final List<String> imageUrlList, final int tu, final IndexFeedsItem item, final AD_PLATFORM platform,
                                                 final int width, final int height, final int expid, final int rank, final String skey, final String buttonStyle) {
        // All file and network work runs off the UI thread, and the store update at the end runs
        // on that same thread.
        ThreadUtil.runInNonUIThread(new Runnable() {
            @Override
            public void run() {

                // With fewer than three URLs the three-image layout cannot be filled, so the call
                // does nothing. URLs past the third are ignored.
                if (imageUrlList == null || imageUrlList.size() < 3) {
                    return;
                }

                List<String> imagePathList = new ArrayList<>();

                // i runs from 1 to 3 and reads index i-1, so only the first three URLs are used.
                for (int i = 1; i < 4; i++) {
                    final String url = imageUrlList.get(i - 1);
                    // A null URL gives a null path and is skipped. toFileName derives the cache
                    // file name from the URL, so the same URL maps to the same file on every call.
                    final String absolutePath = null == url
                            ? null
                            : generateResourceAbsolutePath("img/red_packet/" + toFileName(url));

                    if (TextUtils.isEmpty(absolutePath)) {
                        continue;
                    } else {
                        // An existing file is reused without any network access.
                        if (new File(absolutePath).exists()) {
                            imagePathList.add(absolutePath);
                        } else {
                            // Download, decode and save all run synchronously on this background
                            // thread. If any step returns null or false, this image is simply left
                            // out.
                            byte[] data = NetworkLocalImageUtil.getImageFromNetwork(url);
                            if (data != null) {
                                // The bytes are decoded and then re-encoded through
                                // NetworkLocalImageUtil.saveFile instead of being written raw. If
                                // decoding fails, the image is skipped.
                                Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
                                if (icon != null) {
                                    File outputfilePath = new File(absolutePath);
                                    try {
                                        if (NetworkLocalImageUtil.saveFile(icon, outputfilePath)) {
                                            imagePathList.add(absolutePath);
                                        }
                                    } catch (IOException e) {
                                        // A failed save deletes whatever was written, so the
                                        // exists check above will not later take a partial file
                                        // for a cached image.
                                        new File(absolutePath).delete();
                                    }
                                }
                            }
                        }
                    }
                }

                // All three images must be on disk. If one is missing, no entry is stored, but the
                // files that were saved stay in the cache for a later call.
                if (imagePathList.size() < 3) {
                    return;
                }

                // showStyle comes from the feed item's style string, so a "multi" or "multinotxt"
                // item gets one of the three-image layouts.
                final int showStyle = generateType(item, platform, width, height);
                RedpacketAdData redpacketAdData = new RedpacketAdData();
                redpacketAdData.platform = platform;
                redpacketAdData.informationText = item.getTitle();
                redpacketAdData.showStyle = showStyle;
                redpacketAdData.width = width;
                redpacketAdData.height = height;
                // Set to an empty string rather than null. The three-image layouts read
                // mutilImagePathList instead.
                redpacketAdData.imagePath = "";
                redpacketAdData.item = item;
                redpacketAdData.expid = expid;
                redpacketAdData.rank = rank;
                redpacketAdData.skey = skey;
                redpacketAdData.buttonStyle = buttonStyle;
                redpacketAdData.mutilImagePathList = imagePathList;
                // Fetches or creates the store, adds the entry and puts the store back. Putting it
                // back is what registers a newly created store in the map.
                AdStore list = mRedpacketAdDataMaps.get(tu);
                if (list == null) {
                    list = new AdStore();
                }
                list.put(platform, redpacketAdData);
                mRedpacketAdDataMaps.put(tu, list);
            }
        });
    }

    /**
     * Delegates to RedpacketControlserverDataManager, passing the application context and a second
     * argument of 0.
     */
    public void requestRedpacketAd(Context context, int tu) {
        new RedpacketControlserverDataManager(tu, 0).request(TPApplication.getAppContext());
    }

    /**
     * Single-image variant. The target file lives under img/redpacket/ and is named by toFileName.
     * ProgressHandler.onFinished creates the entry, either at once when the file already exists or
     * after the download completes.
     */
    public void downloadRedpacketAdImg(final String url, final int tu, final IndexFeedsItem item, final AD_PLATFORM platform,
                                       final int width, final int height, final int expid, final int rank, final String skey, final String buttonStyle) {
        final String absolutePath = null == url ?
                null : generateResourceAbsolutePath("img/redpacket/" + toFileName(url));

        // A null URL, or no external storage directory, gives an empty path, and then nothing is
        // downloaded or stored.
        if (!TextUtils.isEmpty(absolutePath)) {
            // SingleFileDownloader is used below, so the download manager is initialized first if
            // needed.
            if (!DownloadManager.isInitialized()) {
                DownloadManager.init(ModelManager.getContext());
            }
            // ProgressHandler is a Handler built with the no-argument constructor, which binds to
            // the current thread's Looper. Creating it inside this posted runnable ties it to the
            // main Looper, so its messages and onFinished run on the main thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressHandler downloadHandler = new ProgressHandler(absolutePath, tu, item, platform, width, height, expid, rank, skey, buttonStyle);
                    // Checked on the main thread inside the runnable, just before choosing between
                    // a cache hit and a download.
                    boolean bExist = new File(absolutePath).exists();
                    if (bExist) {
                        // Cache hit: the entry is stored straight away, with no download.
                        downloadHandler.onFinished();
                    } else {
                        // The third argument, 0, is passed as is. The handler receives the
                        // downloader's messages and reacts only to MSG_DONE.
                        SingleFileDownloader downloader = new SingleFileDownloader(url, new File(absolutePath), 0, downloadHandler);
                        downloader.download();
                    }
                }
            });
        }
    }


    /**
     * Turns a URL into a file name: the MD5 digest of the URL's bytes as a non-negative base-36
     * number, a dash, then the hex form of String.hashCode. For the URL "a", hashCode is 97, so
     * the name ends in "-61". If MD5 is not available, the first part is empty.
     */
    private String toFileName(String url) {
        String dirName = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset to turn the URL into bytes.
            md5.update(url.getBytes());
            byte[] m = md5.digest();
            // BigInteger reads the 16 digest bytes as a signed two's-complement value, so abs()
            // keeps a minus sign out of the file name.
            dirName = new BigInteger(m).abs().toString(36);
        } catch (NoSuchAlgorithmException e) {
            // ignore
        }
        return dirName + '-' + Integer.toHexString(url.hashCode());
    }

    /**
     * Maps an ad to one of the REDPACKET_TYPE_* styles. item must be non-null, because its style
     * is read before the platform check. Other platforms use the style string: "large" gives
     * INFORMATIONFLOW, "multi" gives MULTI and "multinotxt" gives MULTI_NO_TXT. "small", "single",
     * "banner", null and any other value give BANNER.
     */
    private int generateType(IndexFeedsItem item, AD_PLATFORM platform, int width, int height) {
        final String style = item.getStyle();

        // DAVINCI ads ignore the style string and are chosen by shape. Wider than tall gives
        // BANNER, so 640x100 is a banner. 720x1280, or any square, gives FULLSCREEN.
        if (AD_PLATFORM.DAVINCI == platform) {
            return width > height ? REDPACKET_TYPE_BANNER : REDPACKET_TYPE_FULLSCREEN;
        }

        if ("small".equals(style)) {
            return REDPACKET_TYPE_BANNER;
        } else if ("large".equals(style)) {
            return REDPACKET_TYPE_INFORMATIONFLOW;
        } else if ("multi".equals(style)) {
            return REDPACKET_TYPE_MULTI;
        } else if ("multinotxt".equals(style)) {
            return REDPACKET_TYPE_MULTI_NO_TXT;
        } else if ("single".equals(style)) {
            return REDPACKET_TYPE_BANNER;
        } else if ("banner".equals(style)) {
            return REDPACKET_TYPE_BANNER;
        }

        return REDPACKET_TYPE_BANNER;
    }

    /**
     * Resolves a path under the external "local_ads" directory. Returns null for an empty relative
     * path or when ExternalStorage has no such directory, and callers treat null as "do not
     * download".
     */
    private String generateResourceAbsolutePath(String relativePath) {
        if (StringUtils.isEmpty(relativePath)) {
            return null;
        }

        File localAdsDir = ExternalStorage.getDirectory("local_ads");
        if (null == localAdsDir) {
            return null;
        }
        return new File(localAdsDir, relativePath).getAbsolutePath();
    }

    /**
     * Requests one embedded IMG ad, with an HTML request type, sized to the full screen for this
     * tu, and lets CommercialDataManagerImpl cache it. When it reports ready, AdsReadyCallback
     * calls addDavicAd with the same expid, rank, skey and buttonStyle.
     */
    public void downloadRedpacketAdForDavic(final int tu, final int expid, final int rank, final String skey, final String buttonStyle) {
        ScreenSizeUtil.ScreenSize size = ScreenSizeUtil.getScreenSize();
        DaltedexAdRequest.Builder builder = new DaltedexAdRequest.Builder();
        // Fixed request: one ad, full-screen pixel size, and empty strings or 0 for the remaining
        // builder fields.
        builder.tu(tu).adType("IMG").number(1).adClass("EMBEDDED").requestType
                ("HTML").width(size.widthPixels).height(size.heightPixels).otherPhone("")
                .callType("").voipType("").ito(0).et(0).contactName("");
        CommercialDataManagerImpl.getInst().tryCacheAdsFromNetwork(builder.build(), new AdsReadyCallback(tu, expid, rank, skey, buttonStyle),
                "path_feeds_startup_commercial");
    }

    /**
     * Stores a DAVINCI entry for a cached local ad. The style follows the same shape rule as
     * generateType: wider than tall gives BANNER, otherwise FULLSCREEN. No image path is set here;
     * isNeedShowAd fills adUrlPath from the local ad path when it picks this entry.
     */
    public void addDavicAd(int tu, int expid, int rank, String skey, String buttonStyle) {
        RedpacketAdData adData = new RedpacketAdData();
        // Both sizes come from the cached local ad. If either is not positive, isNeedShowAd will
        // not pick this entry.
        adData.width = CommercialDataManagerImpl.getInst().getLocalAdsWidth(tu);
        adData.height = CommercialDataManagerImpl.getInst().getLocalAdsHeight(tu);
        adData.showStyle = adData.width > adData.height ? REDPACKET_TYPE_BANNER : REDPACKET_TYPE_FULLSCREEN;
        adData.platform = AD_PLATFORM.DAVINCI;
        adData.expid = expid;
        adData.rank = rank;
        adData.skey = skey;
        adData.buttonStyle = buttonStyle;
        // TYPE_LOCAL makes startAdActivity open the ad link in FindNewsBrowserActivity instead of
        // calling a platform object.
        adData.item = new IndexFeedsItem(IndexFeedsItem.TYPE_LOCAL);
        TLog.i("Davinci", "GetDavinciAd: width=" + adData.width);

        AdStore list = mRedpacketAdDataMaps.get(tu);
        if (list == null) {
            list = new AdStore();
        }
        list.put(AD_PLATFORM.DAVINCI, adData);
        mRedpacketAdDataMaps.put(tu, list);
    }

    /**
     * Maps a reward type code to display text. GOLD_COIN uses a literal string, and any other
     * code, or null, gives an empty string.
     */
    private String getBonusString(String str) {
        Context context = ModelManager.getContext();
        if (BONUS_DATA.equals(str)) {
            return context.getString(R.string.feeds_bonus_data);
        } else if (BONUS_PERMANENT_VOIP.equals(str)) {
            return context.getString(R.string.feeds_bonus_permanent_voip);
        } else if (BONUS_TEMPORARY_VOIP.equals(str)) {
            return context.getString(R.string.feeds_bonus_temporary_voip);
        } else if (GOLD_COIN.equals(str)) {
            return "金币";
        }
        return "";
    }


    /**
     * Set by isNeedShowAd and read by showRedpacketAdView. Because it is static, the next view
     * shows whatever the last check picked.
     */
    private static RedpacketAdData mNeedShowRedpacketAdData;

    /**
     * Public entry point for the check. It returns the same result as isNeedShowAd and has the
     * same side effects: it consumes store entries and sets mNeedShowRedpacketAdData.
     */
    public boolean isNeedShowRedpacketAd(int tu) {
        if (isNeedShowAd(tu)) {
            return true;
        }
        return false;
    }

    /**
     * Picks the ad to show for tu and parks it in mNeedShowRedpacketAdData. Without control-server
     * platform ids, only a DAVINCI entry is tried. With them, each listed platform is tried in
     * order and the first ready entry wins. Every entry examined is popped from the store, so one
     * that fails its checks is gone for good.
     */
    private boolean isNeedShowAd(int tu) {
        // Nothing is cached under any key, so this returns early without touching
        // mNeedShowRedpacketAdData.
        if (mRedpacketAdDataMaps == null || mRedpacketAdDataMaps.size() <= 0) {
            return false;
        }
        AdStore list = mRedpacketAdDataMaps.get(tu);
        // If there is no store for this key, or it has no platform lists, the parked ad is
        // cleared.
        if (list == null || list.size() <= 0) {
            mNeedShowRedpacketAdData = null;
            return false;
        }
        // The second argument, 0, is passed as is. The returned dataId array gives the order in
        // which platforms are tried.
        ControlServerData serverData = CommercialDataManagerImpl.getInst().getControlServerData(tu, 0);
        if (serverData == null || serverData.dataId == null || serverData.dataId.length <= 0) {
            // Fallback when the server gives no order: one DAVINCI entry is popped. It is used
            // only if a local ad path exists and both sizes are positive. The positive width also
            // keeps the banner height division in showRedpacketAdView away from zero.
            RedpacketAdData adData = list.get(AD_PLATFORM.DAVINCI);
            String localAdsPath = CommercialDataManagerImpl.getInst().getLocalAdsPath(tu);
            if (adData != null && localAdsPath != null && adData.width > 0 && adData.height > 0) {
                adData.adUrlPath = localAdsPath;
                mNeedShowRedpacketAdData = adData;
                return true;
            }
        } else {
            // Platforms are tried in server order. The first one that yields a ready entry returns
            // at once, and later platforms are not touched.
            for (int i = 0; i < serverData.dataId.length; i++) {
                RedpacketAdData adData;
                switch (serverData.dataId[i].adPlatformId) {
                    //百度
                    case 100:
                        // Keeps popping BAIDU entries until one qualifies, discarding every entry
                        // that fails. An entry qualifies as a three-image ad whose first three
                        // files are on disk, or as a single-image ad whose file exists and whose
                        // size is positive.
                        while ((adData = list.get(AD_PLATFORM.BAIDU)) != null) {
                            //针对百度多图
                            if (adData.mutilImagePathList != null && adData.mutilImagePathList.size() >= 3
                                    && FileUtils.isFileExists(adData.mutilImagePathList.get(0))
                                    && FileUtils.isFileExists(adData.mutilImagePathList.get(1))
                                    && FileUtils.isFileExists(adData.mutilImagePathList.get(2))) {
                                // The three-image form is checked first, so an entry that has both
                                // forms is used as three-image.
                                mNeedShowRedpacketAdData = adData;
                                return true;
                            }
                            //针对百度大图
                            if (adData.imagePath != null && FileUtils.isFileExists(adData.imagePath)
                                    && adData.width > 0 && adData.height > 0) {
                                mNeedShowRedpacketAdData = adData;
                                return true;
                            }
                        }
                        break;
                    //广点通
                    case 101:
                        // Same popping loop for GDT, which is checked only in its single-image
                        // form.
                        while ((adData = list.get(AD_PLATFORM.GDT)) != null) {
                            if (adData.imagePath != null && FileUtils.isFileExists(adData.imagePath)
                                    && adData.width > 0 && adData.height > 0) {
                                mNeedShowRedpacketAdData = adData;
                                return true;
                            }
                        }
                        break;
                    //本地广告
                    case 1:
                        // At most one DAVINCI entry is popped per check. It is consumed even when
                        // the local ad path is missing.
                        adData = list.get(AD_PLATFORM.DAVINCI);
                        String localAdsPath = CommercialDataManagerImpl.getInst().getLocalAdsPath(tu);
                        if (adData != null && localAdsPath != null && adData.width > 0 && adData.height > 0) {
                            adData.adUrlPath = localAdsPath;
                            mNeedShowRedpacketAdData = adData;
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // No platform yielded a ready entry, so nothing is parked.
        mNeedShowRedpacketAdData = null;
        return false;

    }

    /**
     * Builds the dialog view for the parked ad. It falls back to showRedpacketAdNormalView when
     * there is no cached data or no parked ad, and also for a DAVINCI ad whose checkLocalAds call
     * returns false. Otherwise it inflates the layout for showStyle, sizes it from the screen and
     * dimension resources, fills in the reward line and wires up the clicks.
     */
    public View showRedpacketAdView(final Context context, final int tu, QueryFeedsBonus feedsBonus, final String rewardInfo, final OnDismissListener dismissListener) {
        if (mRedpacketAdDataMaps == null || mRedpacketAdDataMaps.size() <= 0) {
            //正常红包
            return showRedpacketAdNormalView(context, tu, feedsBonus, rewardInfo, dismissListener);
        }
        // Read once into a final local, so every listener below keeps using this entry even if a
        // later check replaces the parked one.
        final RedpacketAdData data = mNeedShowRedpacketAdData;
        if (data == null) {
            return showRedpacketAdNormalView(context, tu, feedsBonus, rewardInfo, dismissListener);
        }

        // The ad's source size. Only the banner layout uses it, to keep the image's aspect ratio.
        int width = data.width;
        int height = data.height;
        int style = data.showStyle;

        // If checkLocalAds returns false for this tu, the plain view is returned instead.
        if (data.platform == AD_PLATFORM.DAVINCI) {
            if (!CommercialDataManagerImpl.getInst().checkLocalAds(tu)) {
                return showRedpacketAdNormalView(context, tu, feedsBonus, rewardInfo, dismissListener);
            }
        }

        View rootView = null;
        // Calls SSPStat.ed with platform code 1, 100 or 101 plus rank, expid and skey. BAIDU and
        // GDT also pass the ad's title, description and image URL. Image layouts run this only
        // when an image actually reached the view; web layouts run it right after show.
        final Runnable showTrackRunnable = new Runnable() {
            @Override
            public void run() {
                if (data.platform == AD_PLATFORM.DAVINCI) {
                    SSPStat.getInst().ed(1, tu, data.rank, data.expid, "", "", "", data.skey);
                } else if (data.platform == AD_PLATFORM.BAIDU) {
                    AD ad = data.item.getBaiduAdItem();
                    SSPStat.getInst().ed(100, tu, data.rank, data.expid, ad.getTitle(), ad.getDesc(), ad.getImageUrl(), data.skey);
                } else if (data.platform == AD_PLATFORM.GDT) {
                    AD ad = data.item.getGdtAdItem();
                    SSPStat.getInst().ed(101, tu, data.rank, data.expid, ad.getTitle(), ad.getDesc(), ad.getImageUrl(), data.skey);
                }
            }
        };
        TLog.i(TAG, "showRedpacketAdView: " + data);
        // Unknown styles share the banner branch through the default label.
        switch (style) {
            case REDPACKET_TYPE_BANNER:
            default:
                // Banner: the outer width is the banner dimension, capped at screen width minus
                // one margin, and the image is one margin narrower. The image height keeps the
                // ad's aspect. With a 1080 px screen, a 60 px margin and a 900 px banner width,
                // the outer width is 900 and the image is 840 wide. A 640x100 ad then gets
                // 100*840/640 = 131 px.
                final int width_banner;
                if ((ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin)) < DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width)) {
                    width_banner = ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
                } else {
                    width_banner = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width);
                }

                final int imageWidth_banner = width_banner - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
                final int imageHeight_banner = (int) (height * (float) imageWidth_banner / width);
                //中间隐藏的高度
                final int center_hide_height_banner = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_center_hide_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin) * 4;
                // Only this branch guards inflation. If it throws, the method returns null instead
                // of a view.
                try {
                    rootView = SkinManager.getInst().inflate(context, R.layout.dlg_feeds_redpacket_ad_banner);
                } catch (Throwable t) {
                    return null;
                }
                final int bottom_height_banner;
                int okMargin;
                // Null is replaced so the string switch below does not throw.
                if (data.buttonStyle == null) {
                    data.buttonStyle = "";
                }
                // Button styles: 1 shows detail plus a text line, 2 detail plus ok, 3 detail plus
                // a cancel icon, 4 the cancel icon only, and anything else, view_detail_9
                // included, ok only. okMargin collects the extra height these buttons need and is
                // added to the container height. The bottom image height scales a design height by
                // imageWidth over the design banner width; style 4 uses its own cancel design
                // height.
                switch (data.buttonStyle) {
                    case "view_detail_1":
                        okMargin = 0;
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.VISIBLE);
                        okMargin += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height);
                        okMargin += DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_height);
                        //底部imageview的高度
                        bottom_height_banner = (int) ((float) imageWidth_banner * DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width));
                        break;
                    case "view_detail_2":
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);
                        okMargin = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) * 2 + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_detail_margin);
                        //底部imageview的高度
                        bottom_height_banner = (int) ((float) imageWidth_banner * DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width));
                        break;
                    case "view_detail_3":
                        okMargin = 0;
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
                        // The cancel control is the text "S" rendered with a bundled icon font
                        // asset.
                        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
                        TextView txtCancel = (TextView) rootView.findViewById(R.id.txt_cancel);
                        txtCancel.setText("S");
                        txtCancel.setTypeface(typeface);
                        okMargin += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height);
                        okMargin += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
                        //底部imageview的高度
                        bottom_height_banner = (int) ((float) imageWidth_banner * DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width));
                        break;
                    case "view_detail_4":
                        okMargin = 0;
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
                        Typeface typeface4 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
                        TextView txtCancel4 = (TextView) rootView.findViewById(R.id.txt_cancel);
                        txtCancel4.setText("S");
                        txtCancel4.setTypeface(typeface4);
                        okMargin += DimentionUtil.getDimen(R.dimen.redpacket_ad_type_margin);
                        //底部imageview的高度
                        bottom_height_banner = (int) ((float) imageWidth_banner * DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_bottom_cancel_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width));
                        break;
                    default:
                        okMargin = 0;
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);
                        okMargin += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height);
                        okMargin += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
                        //底部imageview的高度
                        bottom_height_banner = (int) ((float) imageWidth_banner * DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_width));
                        break;
                }
                // Applies the computed sizes to the image area, the outer container (image plus
                // hidden middle plus button height), the top block, and the bottom image anchored
                // at bottom centre.
                rootView.findViewById(R.id.redpacket_top_bottom_banner).setLayoutParams(new FrameLayout.LayoutParams(imageWidth_banner, imageHeight_banner));
                // The container height is the image height plus the hidden middle height plus the
                // button height from the switch above.
                FrameLayout.LayoutParams params_banner = new FrameLayout.LayoutParams(width_banner, imageHeight_banner + center_hide_height_banner + okMargin);
                params_banner.gravity = Gravity.CENTER;
                rootView.findViewById(R.id.redpacket_ad_layout).setLayoutParams(params_banner);
                RelativeLayout.LayoutParams relativeLayoutParams_banner = new RelativeLayout.LayoutParams(imageWidth_banner, imageHeight_banner + center_hide_height_banner);
                relativeLayoutParams_banner.addRule(RelativeLayout.RIGHT_OF);
                rootView.findViewById(R.id.redpacket_top_layout).setLayoutParams(relativeLayoutParams_banner);
                FrameLayout.LayoutParams bottom_image_params_banner = new FrameLayout.LayoutParams(width_banner, bottom_height_banner);
                bottom_image_params_banner.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                rootView.findViewById(R.id.redpacket_ad_bottom_imageview_layout).setLayoutParams(bottom_image_params_banner);

                ImageView imageView_banner = (ImageView) rootView.findViewById(R.id.redpacket_ad_imageview);
                final WebCommercialView webCommercialView = (WebCommercialView) rootView.findViewById(R.id.redpacket_ad_webcommercialview);
                View redpacketAdTag = rootView.findViewById(R.id.redpacket_ad_tag);

                // DAVINCI ads render their local resource in the web view and hide the image and
                // the ad tag. Other platforms show the downloaded image and the tag.
                if (data.platform == AD_PLATFORM.DAVINCI) {
                    // The web view is set up for the red-packet case before show loads the local
                    // path.
                    webCommercialView.setWebViewHiddenCallBack(null);
                    webCommercialView.mIsRedpacketAd = true;
                    webCommercialView.show(data.adUrlPath, null);
                    webCommercialView.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE, so the hidden image still takes up its laid-out
                    // space.
                    imageView_banner.setVisibility(View.INVISIBLE);
                    redpacketAdTag.setVisibility(View.INVISIBLE);
                    // Web content is counted as shown as soon as show is called.
                    showTrackRunnable.run();
                } else {
                    // setImage also reports exposure to the platform. Finding a BitmapDrawable in
                    // the view is taken as the sign that decoding succeeded, and only then is the
                    // display reported.
                    setImage(data, imageView_banner);
                    if (imageView_banner.getDrawable() instanceof BitmapDrawable) {
                        showTrackRunnable.run();
                    }
                    imageView_banner.setVisibility(View.VISIBLE);
                    webCommercialView.setVisibility(View.INVISIBLE);
                    redpacketAdTag.setVisibility(View.VISIBLE);
                }
                // Tapping the image opens the ad and closes the dialog.
                imageView_banner.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TLog.i("BaiduAd:", "BaiduAdClicked");
                        startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                        dismissListener.onDismiss();
                    }
                });

                // The detail button opens DAVINCI content through the web view's own handler and
                // other ads through startAdActivity, then closes the dialog.
                rootView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.platform == AD_PLATFORM.DAVINCI) {
                            webCommercialView.view_detail();
                        } else {
                            TLog.i("BaiduAd:", "BaiduAdClicked");
                            startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                        }
                        dismissListener.onDismiss();
                    }
                });
                // Only for view_detail_9 does the ok button open the ad. For every other style, ok
                // is bound to a plain dismiss after the switch.
                if ("view_detail_9".equals(data.buttonStyle)) {
                    rootView.findViewById(R.id.redpacket_ad_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (data.platform == AD_PLATFORM.DAVINCI) {
                                webCommercialView.view_detail();
                            } else {
                                TLog.i("BaiduAd:", "BaiduAdClicked");
                                startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                            }
                            dismissListener.onDismiss();
                        }
                    });
                }
                // Reward line: taken from the first reward_info entry of feedsBonus when it is
                // given. Otherwise rewardInfo is split into its digits and the rest, so "5
                // minutes" shows "5" in bold and " minutes" beside it.
                if (feedsBonus != null) {
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(feedsBonus.getResult().getReward_info().get(0).getAmount());
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getBonusString(feedsBonus.getResult().getReward_info().get(0).getReward_type()));
                } else if (rewardInfo != null) {
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(getStringNum(rewardInfo));
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getStringNotNum(rewardInfo));
                }
                break;
            case REDPACKET_TYPE_MULTI:
                //三图
                final int maxWidth_informationflow_4 = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width);
                final int width_informationflow_4;
                if ((ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin)) < maxWidth_informationflow_4) {
                    width_informationflow_4 = ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
                } else {
                    width_informationflow_4 = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width);
                }
                int imageWidth_informationflow_4 = width_informationflow_4 - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
                int imageHeight_informationflow_4 = (int) ((float) imageWidth_informationflow_4 * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_banner_height) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_top_width));
                //中间隐藏的高度
                int center_hide_height_informationflow_4 = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_center_hide_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_margin) * 4;
                rootView = SkinManager.getInst().inflate(context, R.layout.dlg_feeds_redpacket_ad_informationflow);
                final int bottom_height_informationflow_4;
                ImageView imageView_informationflow_4 = (ImageView) rootView.findViewById(R.id.redpacket_ad_imageview);
                // FIT_XY stretches the stitched bitmap to fill whatever size the view ends up
                // with.
                imageView_informationflow_4.setScaleType(ImageView.ScaleType.FIT_XY);
                // Stitches the three cached images into one bitmap and returns its width/height
                // ratio, or 0 on failure.
                double scale_4 = setThreeImage(data, imageView_informationflow_4);
                // With a ratio, the height is recomputed from the width: three 300x200 images give
                // 900x200, ratio 4.5, so an 840 px wide image becomes 186 px tall. With 0, the
                // design-based sizes stay and no display is reported.
                if (scale_4 != 0) {
                    showTrackRunnable.run();
                    imageWidth_informationflow_4 = width_informationflow_4 - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
                    imageHeight_informationflow_4 = (int) (imageWidth_informationflow_4 / scale_4);
                    rootView.findViewById(R.id.redpacket_top_bottom_banner).setLayoutParams(new FrameLayout.LayoutParams(imageWidth_informationflow_4, imageHeight_informationflow_4));
                    ViewGroup.LayoutParams params_multi = imageView_informationflow_4.getLayoutParams();
                    params_multi.height = imageHeight_informationflow_4;
                    imageView_informationflow_4.setLayoutParams(params_multi);
                    // Five ok margins instead of four once the stitched image sets the height.
                    center_hide_height_informationflow_4 = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_center_hide_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_margin) * 5;
                    RelativeLayout.LayoutParams relativeLayoutParams_multi = new RelativeLayout.LayoutParams(imageWidth_informationflow_4, imageHeight_informationflow_4 + center_hide_height_informationflow_4);
                    relativeLayoutParams_multi.addRule(RelativeLayout.RIGHT_OF);
                    rootView.findViewById(R.id.redpacket_top_layout).setLayoutParams(relativeLayoutParams_multi);
                }

                imageView_informationflow_4.setVisibility(View.VISIBLE);
                // Unlike the banner, clicks in this layout open the ad without calling
                // dismissListener.
                imageView_informationflow_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TLog.i("BaiduAd:", "BaiduAdClicked");
                        startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                    }
                });

                // Same button-style rules as the banner branch, but with the information-flow
                // bottom image dimensions.
                int okMargin_2_4;
                okMargin_2_4 = 0;
                if (data.buttonStyle == null) {
                    data.buttonStyle = "";
                }
                switch (data.buttonStyle) {
                    case "view_detail_1":
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.VISIBLE);
                        // In this branch the detail button opens the ad and does not close the
                        // dialog.
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TLog.i("BaiduAd:", "BaiduAdClicked");
                                startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                            }
                        });
                        okMargin_2_4 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height);
                        okMargin_2_4 += DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_height);
                        //底部imageview的高度
                        bottom_height_informationflow_4 = (int) ((float) imageWidth_informationflow_4 * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        break;
                    case "view_detail_2":
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);
                        okMargin_2_4 = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) * 2 + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_detail_margin);
                        bottom_height_informationflow_4 = (int) ((float) imageWidth_informationflow_4 * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TLog.i("BaiduAd:", "BaiduAdClicked");
                                startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                            }
                        });
                        break;
                    case "view_detail_3":
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TLog.i("BaiduAd:", "BaiduAdClicked");
                                startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                            }
                        });
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
                        Typeface typeface_3_4 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
                        TextView txtCancel_3_4 = (TextView) rootView.findViewById(R.id.txt_cancel);
                        txtCancel_3_4.setText("S");
                        txtCancel_3_4.setTypeface(typeface_3_4);
                        okMargin_2_4 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height);
                        okMargin_2_4 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
                        //底部imageview的高度
                        bottom_height_informationflow_4 = (int) ((float) imageWidth_informationflow_4 * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        break;
                    case "view_detail_4":
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
                        Typeface typeface4_4 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
                        TextView txtCancel4_4 = (TextView) rootView.findViewById(R.id.txt_cancel);
                        txtCancel4_4.setText("S");
                        txtCancel4_4.setTypeface(typeface4_4);
                        okMargin_2_4 = DimentionUtil.getDimen(R.dimen.redpacket_ad_type_margin);
                        bottom_height_informationflow_4 = (int) ((float) imageWidth_informationflow_4 * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_cancel_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        break;
                    default:
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);
                        okMargin_2_4 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height);
                        okMargin_2_4 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
                        //底部imageview的高度
                        bottom_height_informationflow_4 = (int) ((float) imageWidth_informationflow_4 * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        break;
                }
                // The container height adds the image height, the button height and the hidden
                // middle height.
                FrameLayout.LayoutParams params_informationflow_4_1 = new FrameLayout.LayoutParams(width_informationflow_4, imageHeight_informationflow_4 + okMargin_2_4 + center_hide_height_informationflow_4);
                params_informationflow_4_1.gravity = Gravity.CENTER;
                rootView.findViewById(R.id.redpacket_ad_layout).setLayoutParams(params_informationflow_4_1);
                FrameLayout.LayoutParams bottom_image_params_informationflow_4 = new FrameLayout.LayoutParams(width_informationflow_4, bottom_height_informationflow_4);
                bottom_image_params_informationflow_4.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                rootView.findViewById(R.id.redpacket_ad_bottom_imageview_layout).setLayoutParams(bottom_image_params_informationflow_4);
                rootView.findViewById(R.id.redpacket_ad_imageview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TLog.i("BaiduAd:", "BaiduAdClicked");
                        startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                    }
                });
                if ("view_detail_9".equals(data.buttonStyle)) {
                    rootView.findViewById(R.id.redpacket_ad_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TLog.i("BaiduAd:", "BaiduAdClicked");
                            startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                        }
                    });
                }
                if (feedsBonus != null) {
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(feedsBonus.getResult().getReward_info().get(0).getAmount());
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getBonusString(feedsBonus.getResult().getReward_info().get(0).getReward_type()));
                } else if (rewardInfo != null) {
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(getStringNum(rewardInfo));
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getStringNotNum(rewardInfo));
                }
                // The title is set only when non-empty; otherwise the layout's own text stays.
                String text_multi = data.informationText;
                if (!TextUtils.isEmpty(text_multi)) {
                    ((TextView) rootView.findViewById(R.id.redpacket_ad_title)).setText(text_multi);
                }
                break;
            case REDPACKET_TYPE_MULTI_NO_TXT:
                // Three-image layout without a title. Sizing, buttons and clicks match the
                // REDPACKET_TYPE_MULTI branch, and the title view is hidden at the end.
                final int maxWidth_informationflow_5 = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width);
                final int width_informationflow_5;
                if ((ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin)) < maxWidth_informationflow_5) {
                    width_informationflow_5 = ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
                } else {
                    width_informationflow_5 = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width);
                }
                int imageWidth_informationflow_5 = width_informationflow_5 - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
                int imageHeight_informationflow_5 = (int) ((float) imageWidth_informationflow_5 * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_banner_height) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_top_width));
                //中间隐藏的高度
                int center_hide_height_informationflow_5 = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_center_hide_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_margin) * 4;
                rootView = SkinManager.getInst().inflate(context, R.layout.dlg_feeds_redpacket_ad_informationflow);
                final int bottom_height_informationflow_5;
                ImageView imageView_informationflow_5 = (ImageView) rootView.findViewById(R.id.redpacket_ad_imageview);
                imageView_informationflow_5.setScaleType(ImageView.ScaleType.FIT_XY);
                double scale_5 = setThreeImage(data, imageView_informationflow_5);
                if (scale_5 != 0) {
                    showTrackRunnable.run();
                    imageWidth_informationflow_5 = width_informationflow_5 - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
                    imageHeight_informationflow_5 = (int) (imageWidth_informationflow_5 / scale_5);
                    rootView.findViewById(R.id.redpacket_top_bottom_banner).setLayoutParams(new FrameLayout.LayoutParams(imageWidth_informationflow_5, imageHeight_informationflow_5));
                    ViewGroup.LayoutParams params_multinotext = imageView_informationflow_5.getLayoutParams();
                    params_multinotext.height = imageHeight_informationflow_5;
                    imageView_informationflow_5.setLayoutParams(params_multinotext);
                    center_hide_height_informationflow_5 = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_center_hide_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_margin) * 5;
                    RelativeLayout.LayoutParams relativeLayoutParams_multinotext = new RelativeLayout.LayoutParams(imageWidth_informationflow_5, imageHeight_informationflow_5 + center_hide_height_informationflow_5);
                    relativeLayoutParams_multinotext.addRule(RelativeLayout.RIGHT_OF);
                    rootView.findViewById(R.id.redpacket_top_layout).setLayoutParams(relativeLayoutParams_multinotext);
                }

                imageView_informationflow_5.setVisibility(View.VISIBLE);
                imageView_informationflow_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TLog.i("BaiduAd:", "BaiduAdClicked");
                        startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                    }
                });
                // Button-style handling mirrors the MULTI branch.
                int okMargin_2_5 = 0;
                if (data.buttonStyle == null) {
                    data.buttonStyle = "";
                }
                switch (data.buttonStyle) {
                    case "view_detail_1":
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TLog.i("BaiduAd:", "BaiduAdClicked");
                                startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                            }
                        });
                        okMargin_2_5 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height);
                        okMargin_2_5 += DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_height);
                        //底部imageview的高度
                        bottom_height_informationflow_5 = (int) ((float) imageWidth_informationflow_5 * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        break;
                    case "view_detail_2":
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);
                        okMargin_2_5 = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) * 2 + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_detail_margin);
                        bottom_height_informationflow_5 = (int) ((float) imageWidth_informationflow_5 * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TLog.i("BaiduAd:", "BaiduAdClicked");
                                startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                            }
                        });
                        break;
                    case "view_detail_3":
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TLog.i("BaiduAd:", "BaiduAdClicked");
                                startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                            }
                        });
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
                        Typeface typeface_3_5 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
                        TextView txtCancel_3_5 = (TextView) rootView.findViewById(R.id.txt_cancel);
                        txtCancel_3_5.setText("S");
                        txtCancel_3_5.setTypeface(typeface_3_5);
                        okMargin_2_5 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height);
                        okMargin_2_5 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
                        //底部imageview的高度
                        bottom_height_informationflow_5 = (int) ((float) imageWidth_informationflow_5 * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        break;
                    case "view_detail_4":
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
                        Typeface typeface4_5 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
                        TextView txtCancel4_5 = (TextView) rootView.findViewById(R.id.txt_cancel);
                        txtCancel4_5.setText("S");
                        txtCancel4_5.setTypeface(typeface4_5);
                        okMargin_2_5 = DimentionUtil.getDimen(R.dimen.redpacket_ad_type_margin);
                        bottom_height_informationflow_5 = (int) ((float) imageWidth_informationflow_5 * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_cancel_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        break;
                    default:
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);
                        okMargin_2_5 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height);
                        okMargin_2_5 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
                        //底部imageview的高度
                        bottom_height_informationflow_5 = (int) ((float) imageWidth_informationflow_5 * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        break;
                }
                FrameLayout.LayoutParams params_informationflow_5_1 = new FrameLayout.LayoutParams(width_informationflow_5, imageHeight_informationflow_5 + okMargin_2_5 + center_hide_height_informationflow_5);
                params_informationflow_5_1.gravity = Gravity.CENTER;
                rootView.findViewById(R.id.redpacket_ad_layout).setLayoutParams(params_informationflow_5_1);
                FrameLayout.LayoutParams bottom_image_params_informationflow_5 = new FrameLayout.LayoutParams(width_informationflow_5, bottom_height_informationflow_5);
                bottom_image_params_informationflow_5.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                rootView.findViewById(R.id.redpacket_ad_bottom_imageview_layout).setLayoutParams(bottom_image_params_informationflow_5);
                rootView.findViewById(R.id.redpacket_ad_imageview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TLog.i("BaiduAd:", "BaiduAdClicked");
                        startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                    }
                });
                if ("view_detail_9".equals(data.buttonStyle)) {
                    rootView.findViewById(R.id.redpacket_ad_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TLog.i("BaiduAd:", "BaiduAdClicked");
                            startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                        }
                    });
                }
                if (feedsBonus != null) {
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(feedsBonus.getResult().getReward_info().get(0).getAmount());
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getBonusString(feedsBonus.getResult().getReward_info().get(0).getReward_type()));
                } else if (rewardInfo != null) {
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(getStringNum(rewardInfo));
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getStringNotNum(rewardInfo));
                }
                // Hiding the title is the only difference from the MULTI branch.
                rootView.findViewById(R.id.redpacket_ad_title).setVisibility(View.GONE);
                break;

            //大图
            case REDPACKET_TYPE_INFORMATIONFLOW:
                // Large single image. The width rule is the same as for the banner, but the image
                // height comes from design dimensions rather than the ad's size, so every large ad
                // gets the same frame.
                final int maxWidth_informationflow = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width);
                final int width_informationflow;
                if ((ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin)) < maxWidth_informationflow) {
                    width_informationflow = ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
                } else {
                    width_informationflow = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width);
                }
                final int imageWidth_informationflow = width_informationflow - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin);
                final int imageHeight_informationflow = (int) (DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_banner_height) * (float) imageWidth_informationflow / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_top_width));
                //中间隐藏的高度
                final int center_hide_height_informationflow = DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_center_hide_height) + DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_margin) * 4;
                rootView = SkinManager.getInst().inflate(context, R.layout.dlg_feeds_redpacket_ad_informationflow);
                final int bottom_height_informationflow;
                int okMargin_2 = 0;
                if (data.buttonStyle == null) {
                    data.buttonStyle = "";
                }
                // Same button-style rules as the three-image branches.
                switch (data.buttonStyle) {
                    case "view_detail_1":
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TLog.i("BaiduAd:", "BaiduAdClicked");
                                startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                            }
                        });
                        okMargin_2 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height);
                        okMargin_2 += DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_ok_height);
                        //底部imageview的高度
                        bottom_height_informationflow = (int) ((float) imageWidth_informationflow * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        break;
                    case "view_detail_2":
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);
                        okMargin_2 = DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height) * 2 + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin) + DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_detail_margin);
                        bottom_height_informationflow = (int) ((float) imageWidth_informationflow * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TLog.i("BaiduAd:", "BaiduAdClicked");
                                startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                            }
                        });
                        break;
                    case "view_detail_3":
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TLog.i("BaiduAd:", "BaiduAdClicked");
                                startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                            }
                        });
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
                        Typeface typeface_3 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
                        TextView txtCancel_3 = (TextView) rootView.findViewById(R.id.txt_cancel);
                        txtCancel_3.setText("S");
                        txtCancel_3.setTypeface(typeface_3);
                        okMargin_2 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height);
                        okMargin_2 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
                        //底部imageview的高度
                        bottom_height_informationflow = (int) ((float) imageWidth_informationflow * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        break;
                    case "view_detail_4":
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.VISIBLE);
                        Typeface typeface4 = Typeface.createFromAsset(context.getAssets(), "fonts/dialer_icon1.ttf");
                        TextView txtCancel4 = (TextView) rootView.findViewById(R.id.txt_cancel);
                        txtCancel4.setText("S");
                        txtCancel4.setTypeface(typeface4);
                        okMargin_2 = DimentionUtil.getDimen(R.dimen.redpacket_ad_type_margin);
                        bottom_height_informationflow = (int) ((float) imageWidth_informationflow * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_cancel_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        break;
                    default:
                        rootView.findViewById(R.id.redpacket_ad_view_detail).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.txt_cancel_layout).setVisibility(View.GONE);
                        rootView.findViewById(R.id.redpacket_ad_ok).setVisibility(View.VISIBLE);
                        okMargin_2 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_height);
                        okMargin_2 += DimentionUtil.getDimen(R.dimen.redpacket_ad_banner_type_ok_margin);
                        //底部imageview的高度
                        bottom_height_informationflow = (int) ((float) imageWidth_informationflow * DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_informationflow_type_width));
                        break;
                }
                // The image area uses the design-based width and height, not the ad's own size.
                rootView.findViewById(R.id.redpacket_top_bottom_banner).setLayoutParams(new FrameLayout.LayoutParams(imageWidth_informationflow, imageHeight_informationflow));
                FrameLayout.LayoutParams params_informationflow1 = new FrameLayout.LayoutParams(width_informationflow, imageHeight_informationflow + okMargin_2 + center_hide_height_informationflow);
                params_informationflow1.gravity = Gravity.CENTER;
                rootView.findViewById(R.id.redpacket_ad_layout).setLayoutParams(params_informationflow1);
                RelativeLayout.LayoutParams relativeLayoutParams_informationflow = new RelativeLayout.LayoutParams(imageWidth_informationflow, imageHeight_informationflow + center_hide_height_informationflow);
                relativeLayoutParams_informationflow.addRule(RelativeLayout.RIGHT_OF);
                rootView.findViewById(R.id.redpacket_top_layout).setLayoutParams(relativeLayoutParams_informationflow);
                FrameLayout.LayoutParams bottom_image_params_informationflow1 = new FrameLayout.LayoutParams(width_informationflow, bottom_height_informationflow);
                bottom_image_params_informationflow1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                rootView.findViewById(R.id.redpacket_ad_bottom_imageview_layout).setLayoutParams(bottom_image_params_informationflow1);
                // The image is set after sizing, and the display is reported only if decoding
                // succeeded.
                ImageView imageView_informationflow = (ImageView) rootView.findViewById(R.id.redpacket_ad_imageview);
                setImage(data, imageView_informationflow);
                if (imageView_informationflow.getDrawable() instanceof BitmapDrawable) {
                    showTrackRunnable.run();
                }

                rootView.findViewById(R.id.redpacket_ad_imageview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TLog.i("BaiduAd:", "BaiduAdClicked");
                        startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                    }
                });
                if ("view_detail_9".equals(data.buttonStyle)) {
                    rootView.findViewById(R.id.redpacket_ad_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TLog.i("BaiduAd:", "BaiduAdClicked");
                            startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                        }
                    });
                }
                if (feedsBonus != null) {
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(feedsBonus.getResult().getReward_info().get(0).getAmount());
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getBonusString(feedsBonus.getResult().getReward_info().get(0).getReward_type()));
                } else if (rewardInfo != null) {
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(getStringNum(rewardInfo));
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getStringNotNum(rewardInfo));
                }
                String text = data.informationText;
                if (!TextUtils.isEmpty(text)) {
                    ((TextView) rootView.findViewById(R.id.redpacket_ad_title)).setText(text);
                }

                break;

            //全屏样式
            case REDPACKET_TYPE_FULLSCREEN:
                // Fullscreen is reached only by DAVINCI entries. The width is the screen width
                // minus the fullscreen margin, and the image is one margin narrower. The image
                // height is the available screen height minus the ok button, the ok margin counted
                // twice, and two fullscreen margins.
                final int width_fullscreen = ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin_fullscreen);
                final int imageWidth_fullscreen = width_fullscreen - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin_fullscreen);

                final int center_img_height = DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_ok_height) + /*margin*/DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_ok_margin);
                final int imageHeight_fullscreen = ScreenSizeUtil.getAvailScreenHeight() - center_img_height - DimentionUtil.getDimen(R.dimen.redpacket_ad_margin_fullscreen) * 2 - DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_ok_margin);

                // Unlike the banner, the fullscreen layout is inflated without a try/catch.
                rootView = SkinManager.getInst().inflate(context, R.layout.dlg_feeds_redpacket_ad_fullscreen);
                FrameLayout.LayoutParams frameLayourParams = new FrameLayout.LayoutParams(imageWidth_fullscreen, imageHeight_fullscreen);
                frameLayourParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                rootView.findViewById(R.id.redpacket_ad_davic_layout).setLayoutParams(frameLayourParams);
                FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(imageWidth_fullscreen, imageHeight_fullscreen);
                imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                rootView.findViewById(R.id.redpacket_ad_fullscreen_image_layout).setLayoutParams(imageLayoutParams);

                // Shows the local ad resource in the web view and reports the display right away.
                WebCommercialView webCommercialView5 = (WebCommercialView) rootView.findViewById(R.id.redpacket_ad_webcommercialview);
                webCommercialView5.setWebViewHiddenCallBack(null);
                webCommercialView5.mIsRedpacketAd = true;
                webCommercialView5.show(data.adUrlPath, null);
                showTrackRunnable.run();

                // A tap on the web view opens the ad through startAdActivity without closing the
                // dialog.
                webCommercialView5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAdActivity(context, data.item, v, tu, data.rank, data.skey);
                    }
                });

                // The top block's height covers one margin, the image, the ok area and one more ok
                // margin.
                RelativeLayout.LayoutParams relativeLayoutParams_fullscreen = new RelativeLayout.LayoutParams(
                        imageWidth_fullscreen,
                        DimentionUtil.getDimen(R.dimen.redpacket_ad_margin_fullscreen)
                                + imageHeight_fullscreen
                                + center_img_height
                                + DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_ok_margin));
                rootView.findViewById(R.id.redpacket_top_layout).setLayoutParams(relativeLayoutParams_fullscreen);
                // The bottom image keeps its design aspect: the design height times
                // width_fullscreen over the design width.
                int imageHeight_fullscreen_buttom = (int) ((float) width_fullscreen * DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_bottom_hight) / DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_bottom_width));
                FrameLayout.LayoutParams bottom_image_params_fullscreen = new FrameLayout.LayoutParams(width_fullscreen, imageHeight_fullscreen_buttom);
                bottom_image_params_fullscreen.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                rootView.findViewById(R.id.redpacket_ad_bottom_imageview_layout).setLayoutParams(bottom_image_params_fullscreen);
                FrameLayout.LayoutParams topLayoutParam = new FrameLayout.LayoutParams(imageWidth_fullscreen,
                        imageHeight_fullscreen + DimentionUtil.getDimen(R.dimen.redpacket_ad_fullscreen_type_ok_margin));
                topLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
                rootView.findViewById(R.id.redpacket_ad_top_layout).setLayoutParams(topLayoutParam);
                // The ok area wraps its content, is centred horizontally, and uses the fullscreen
                // margin as its bottom gap.
                FrameLayout.LayoutParams okLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                okLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
                okLayoutParam.bottomMargin = DimentionUtil.getDimen(R.dimen.redpacket_ad_margin_fullscreen);//广告框底边距
                rootView.findViewById(R.id.redpacket_ad_layout).setLayoutParams(okLayoutParam);
                // The inner frame fills its LinearLayout parent and centres its content.
                LinearLayout.LayoutParams frameLayoutParams_internal = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                frameLayoutParams_internal.gravity = Gravity.CENTER;
                rootView.findViewById(R.id.redpacket_ad_framelayout).setLayoutParams(frameLayoutParams_internal);
                if (feedsBonus != null) {
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(feedsBonus.getResult().getReward_info().get(0).getAmount());
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getBonusString(feedsBonus.getResult().getReward_info().get(0).getReward_type()));
                } else if (rewardInfo != null) {
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).setText(getStringNum(rewardInfo));
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
                    ((TextView) rootView.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getStringNotNum(rewardInfo));
                }

                break;
        }
        // The platform id passed to AdTag is 100 for BAIDU, 101 for GDT and 0 for anything else,
        // DAVINCI included.
        View markView = rootView.findViewById(R.id.redpacket_ad_tag);// 所有被展示出来的广告都必须用这个view展示一下角标
        if (null != markView) {
            int platformId = 0;
            if (data.platform == AD_PLATFORM.BAIDU) {
                platformId = 100;
            } else if (data.platform == AD_PLATFORM.GDT) {
                platformId = 101;
            }

            new AdTag(markView).setPlatform(platformId);
        }

        // Where the layout has a cancel control, tapping it closes the dialog.
        View cancelLayout = rootView.findViewById(R.id.txt_cancel_layout);
        if (null != cancelLayout) {
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissListener.onDismiss();
                }
            });
        }

        // By default, ok simply closes the dialog. For view_detail_9 the branch above already
        // bound ok to open the ad.
        if (!"view_detail_9".equals(data.buttonStyle)) {
            rootView.findViewById(R.id.redpacket_ad_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissListener.onDismiss();
                }
            });
        }
        return rootView;
    }

    /**
     * Plain red-packet view, used when no ad is ready. The message depends on which group of
     * AdsConstant types tu falls in, and the reward line is filled as in the ad view. The
     * normal-show listener is told when the view is built and when ok is pressed.
     */
    public View showRedpacketAdNormalView(Context context, int tu, QueryFeedsBonus feedsBonus, String rewardInfo, final OnDismissListener dismissListener) {
        //正常红包
        View view = SkinManager.getInst().inflate(context, R.layout.dlg_feeds_redpacket_ad_normal);
        TextView tv = (TextView) view.findViewById(R.id.redpacket_ad_news_text);
        // List-type slots, wallet-type slots and all other values each get their own message.
        if (tu == AdsConstant.TYPE_NEWS_LIST_ADS || tu == AdsConstant.TYPE_LOCKSCREEN_LIST_ADS || tu == AdsConstant.TYPE_HEADLINE_ATTEND_ADS) {
            tv.setText(context.getResources().getString(R.string.feeds_red_packet_get_content_list));
        } else if (tu == AdsConstant.TYPE_WALLET_ADS || tu == AdsConstant.TYPE_LANDINGPAGE_ADS || tu == AdsConstant.TYPE_LIVING_RED_PACKET) {
            tv.setText(context.getResources().getString(R.string.feeds_red_packet_get_content_wallet));
        } else {
            tv.setText(context.getResources().getString(R.string.feeds_red_packet_get_content_detail));
        }
        if (feedsBonus != null) {
            ((TextView) view.findViewById(R.id.feeds_red_packet_second_line_number)).setText(feedsBonus.getResult().getReward_info().get(0).getAmount());
            ((TextView) view.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
            ((TextView) view.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getBonusString(feedsBonus.getResult().getReward_info().get(0).getReward_type()));
        } else if (rewardInfo != null) {
            ((TextView) view.findViewById(R.id.feeds_red_packet_second_line_number)).setText(getStringNum(rewardInfo));
            ((TextView) view.findViewById(R.id.feeds_red_packet_second_line_number)).getPaint().setFakeBoldText(true);
            ((TextView) view.findViewById(R.id.feeds_red_packet_second_line_content)).setText(getStringNotNum(rewardInfo));
        }

        // Reported while the view is being built, before the caller attaches it anywhere.
        if (mOnNormalRedpacketShowListener != null) {
            mOnNormalRedpacketShowListener.onNormalShow();
        }
        // ok closes the dialog first, then notifies the listener if one is set.
        view.findViewById(R.id.redpacket_ad_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissListener.onDismiss();
                if (mOnNormalRedpacketShowListener != null) {
                    mOnNormalRedpacketShowListener.onNormalDismiss();
                }
            }
        });
        return view;
    }

    /**
     * Routes a click by item type. Local items log code 1 and open their link in
     * FindNewsBrowserActivity with display extras. GDT and Baidu items log 101 or 100 and pass the
     * click to their platform object. Other types do nothing.
     */
    private void startAdActivity(Context context, IndexFeedsItem item, View view, int tu, int rank, String skey) {
        // For each type, the click is logged before any navigation.
        if (item.getType() == IndexFeedsItem.TYPE_LOCAL) {
            SSPStat.getInst().click(1, tu, rank, skey);
            Intent intent = new Intent(context, FindNewsBrowserActivity.class);
            // The link goes through TouchLifeManager.parseUrl before it is handed to the browser.
            intent.putExtra("EXTRA_URL_STRING", TouchLifeManager.parseUrl(item.getLink()));
            intent.putExtra("EXTRA_SHOW_TITLE", false);
            intent.putExtra("EXTRA_SHOW_BACK_ON_MAIN_PAGE", true);
            intent.putExtra("EXTAR_HAS_SHARE", false);
            intent.putExtra("extra_from_davinci_click", true);
            intent.putExtra("from", "from_feeds_ad");
            context.startActivity(intent);
        } else if (item.getType() == IndexFeedsItem.TYPE_GDT) {
            SSPStat.getInst().click(101, tu, rank, skey);
            item.getGdtAdItem().onClicked(view);
        } else if (item.getType() == IndexFeedsItem.TYPE_BAIDU) {
            SSPStat.getInst().click(100, tu, rank, skey);
            item.getBaiduAdItem().onClicked(view);
        }
    }

    /**
     * Decodes the cached single image and sets it on the view. An OutOfMemoryError leaves the view
     * unchanged. A missing file or undecodable data is only logged.
     */
    private void setImage(RedpacketAdData data, ImageView imageView) {
        if (!TextUtils.isEmpty(data.imagePath) && FileUtils.isFileExists(data.imagePath)) {
            Bitmap temp;
            try {
                temp = BitmapFactory.decodeFile(data.imagePath);
            } catch (OutOfMemoryError o) {
                return;
            }
            if (null != temp) {
                imageView.setImageDrawable(new BitmapDrawable(temp));
                // Exposure is reported to the platform only after the image has been set.
                if (data.platform == AD_PLATFORM.BAIDU) {
                    data.item.getBaiduAdItem().onExposed(imageView);
                } else if (data.platform == AD_PLATFORM.GDT) {
                    data.item.getGdtAdItem().onExposed(imageView);
                }
            } else {
                TLog.e(TAG, "setImage -> bitmap: null");
            }
        } else {
            TLog.e(TAG, "setImage -> path: " + data.imagePath);
        }
    }

    /**
     * 返回scale，0代表false
     */
    private double setThreeImage(RedpacketAdData data, ImageView imageView) {
        // Needs at least three paths, and all three bitmaps must load before they are joined side
        // by side.
        if (data.mutilImagePathList != null && data.mutilImagePathList.size() >= 3) {
            Bitmap bitmapOne = getLoacalBitmap(data.mutilImagePathList.get(0));
            Bitmap bitmapTwo = getLoacalBitmap(data.mutilImagePathList.get(1));
            Bitmap bitmapThree = getLoacalBitmap(data.mutilImagePathList.get(2));
            if (bitmapOne != null && bitmapTwo != null && bitmapThree != null) {
                Bitmap bitmap = toConformBitmap(bitmapOne, bitmapTwo, bitmapThree);
                // A stitched bitmap with zero height would leave the ratio undefined, so it counts
                // as a failure.
                if (bitmap != null && bitmap.getHeight() > 0) {
                    imageView.setImageBitmap(bitmap);
                    if (data.platform == AD_PLATFORM.BAIDU) {
                        data.item.getBaiduAdItem().onExposed(imageView);
                    } else if (data.platform == AD_PLATFORM.GDT) {
                        data.item.getGdtAdItem().onExposed(imageView);
                    }
                    // Width over height of the stitched bitmap. The height check above prevents
                    // division by zero, and 0 is kept as the failure value.
                    return (double) bitmap.getWidth() / bitmap.getHeight();
                } else {
                    TLog.e(TAG, "setThreeImage -> bitmap: " + bitmap);
                }
            } else {
                TLog.e(TAG, "setThreeImage -> bitmaps: " + (bitmapOne != null) + ", " + (bitmapTwo != null) + ", " + (bitmapThree != null));
            }
        } else {
            TLog.e(TAG, "setThreeImage -> path: " + data.mutilImagePathList);
        }
        return 0;
    }

    /**
     * 将几张图片横向拼到一张图片上，高度不足的按最大高度等比缩放，新图片的宽度为各图宽度之和，高度为最大高度
     */
    private Bitmap toConformBitmap(Bitmap... bitmaps) {
        // Joins bitmaps left to right at a common height, that of the tallest one. Shorter bitmaps
        // are scaled up, keeping their aspect. For 300x200, 150x100 and 300x200 inputs the height
        // is 200, the middle one is scaled by 2 to 300x200, and the result is 900x200. Any null
        // input gives null.
        if (null == bitmaps || bitmaps.length == 0) {
            return null;
        }

        int dXOffset = 0;
        int dWidth = 0;
        int dHeight = 0;

        // The first pass finds the tallest height and rejects any null bitmap.
        for (Bitmap bitmap : bitmaps) {
            if (bitmap == null) {
                return null;
            }
            dHeight = Math.max(dHeight, bitmap.getHeight());
        }

        // The compound += narrows the double sum back to int, so fractional widths are dropped. A
        // 100x150 image next to a 200-high one scales by 1.333 and adds 133 px.
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i].getHeight() == dHeight) {
                dWidth += bitmaps[i].getWidth();
            } else {
                final double ratioHeight = (double) dHeight / bitmaps[i].getHeight();
                dWidth += ratioHeight * bitmaps[i].getWidth();
                int height = dHeight;
                int width = (int) (ratioHeight * bitmaps[i].getWidth());
                bitmaps[i] = resizeImage(bitmaps[i], width, height);
            }
        }

        // ARGB_8888 uses 4 bytes per pixel, so a 900x200 result takes 720,000 bytes.
        Bitmap desPic = Bitmap.createBitmap(dWidth, dHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(desPic);

        // Each bitmap starts where the previous one ends, using the resized widths, and all are
        // drawn at top 0.
        for (int i = 0; i < bitmaps.length; i++) {
            if (i > 0) {
                dXOffset += bitmaps[i - 1].getWidth();
            }
            canvas.drawBitmap(bitmaps[i], dXOffset, 0f, null);
        }
        return desPic;
    }

    /**
     * Scales a bitmap to about w by h through a matrix. The source bitmap is only read here.
     */
    public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The x and y factors are separate, so the aspect changes whenever w:h differs from the
        // source.
        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Passing true for filter smooths the scaled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, width,
                height, matrix, true);
    }

    /**
     * 加载本地图片
     */
    public Bitmap getLoacalBitmap(String path) {
        // try-with-resources closes the stream. A missing or unreadable file is logged and yields
        // null, and so does data that BitmapFactory cannot decode.
        try (FileInputStream fis = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
        } catch (IOException e) {
            TLog.e(TAG, "getLocalBitmap -> " + e);
            TLog.printStackTrace(e);
            return null;
        }
    }

    /**
     * Keeps only the ASCII digits '0' to '9' (char codes 48 to 57) of the trimmed string, in
     * order, so " 5 minutes " gives "5". str must not be null, since trim runs first; callers
     * check rewardInfo before calling.
     */
    private String getStringNum(String str) {
        String temp = "";
        str = str.trim();
        if (!StringUtils.isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) >= 48 && str.charAt(i) <= 57) {
                    temp += str.charAt(i);
                }
            }
        }
        return temp;
    }

    /**
     * Counterpart of getStringNum: keeps every non-digit character of the trimmed string, so "5
     * minutes" gives " minutes".
     */
    private String getStringNotNum(String str) {
        String temp = "";
        str = str.trim();
        if (!StringUtils.isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                if (!(str.charAt(i) >= 48 && str.charAt(i) <= 57)) {
                    temp += str.charAt(i);
                }
            }
        }
        return temp;
    }

    /**
     * Called when the dialog should close. showRedpacketAdView calls it from cancel, from ok and
     * from some ad clicks.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Stores the listener on the singleton, then launches RedpacketAdDialogActivity with the
     * bonus, tu and reward string as extras. showRedpacketAdNormalView reports to the stored
     * listener.
     */
    public void showRedpacketAdDialogActivity(Activity activity, int tu, QueryFeedsBonus feedsBonus, String rewardInfo, OnNormalRedpacketShowListener listener) {
        mOnNormalRedpacketShowListener = listener;
        Intent intent = new Intent(activity, RedpacketAdDialogActivity.class);
        intent.putExtra("EXTRA_RED_PACKET_BONUS", feedsBonus);
        intent.putExtra("EXTRA_RED_PACKET_TU", tu);
        intent.putExtra("EXTRA_RED_PACKET_BONUS_STRING", rewardInfo);
        activity.startActivity(intent);
    }

    /**
     * Shared by all callers. Each showRedpacketAdDialogActivity call replaces it, and
     * clearRedpacketShowListener clears it.
     */
    private OnNormalRedpacketShowListener mOnNormalRedpacketShowListener;

    /**
     * onNormalShow fires when the plain view is built, and onNormalDismiss when its ok button is
     * pressed.
     */
    public interface OnNormalRedpacketShowListener {
        void onNormalShow();

        void onNormalDismiss();
    }

    /**
     * Drops the stored listener, so later plain views notify nobody.
     */
    public void clearRedpacketShowListener() {
        mOnNormalRedpacketShowListener = null;
    }

    /**
     * Holds the download parameters until the file is on disk, then stores a single-image entry.
     * It needs a thread with a Looper; downloadRedpacketAdImg provides one by creating it on the
     * main thread.
     */
    private class ProgressHandler extends Handler {
        private String mPath;
        private int mTu;
        private IndexFeedsItem mItem;
        private AD_PLATFORM mPlatform;
        private int mWidth;
        private int mHeight;
        private int mExpid;
        private int mRank;
        private String mSkey;
        private String mButtonStyle;

        /**
         * Variant without a button style. mButtonStyle stays null, which the view builder treats
         * as the default style.
         */
        public ProgressHandler(String path, int tu, IndexFeedsItem item, AD_PLATFORM platform, int width, int height, int expid, int rank, String skey) {
            this.mPath = path;
            this.mTu = tu;
            this.mItem = item;
            this.mPlatform = platform;
            this.mWidth = width;
            this.mHeight = height;
            this.mExpid = expid;
            this.mRank = rank;
            this.mSkey = skey;
        }

        public ProgressHandler(String path, int tu, IndexFeedsItem item, AD_PLATFORM platform, int width, int height, int expid, int rank, String skey, String buttonStyle) {
            this.mPath = path;
            this.mTu = tu;
            this.mItem = item;
            this.mPlatform = platform;
            this.mWidth = width;
            this.mHeight = height;
            this.mExpid = expid;
            this.mRank = rank;
            this.mSkey = skey;
            this.mButtonStyle = buttonStyle;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the completion message creates an entry; any other message from the downloader
            // is ignored.
            if (msg.what == SingleFileDownloader.MSG_DONE) {
                onFinished();
            }
        }

        /**
         * Builds the entry with imagePath pointing at the downloaded file and pushes it into the
         * store for mTu and mPlatform. downloadRedpacketAdImg also calls this directly on a cache
         * hit.
         */
        private void onFinished() {
            final int showStyle = generateType(mItem, mPlatform, mWidth, mHeight);
            RedpacketAdData data = new RedpacketAdData();
            data.platform = mPlatform;
            data.informationText = mItem.getTitle();
            data.showStyle = showStyle;
            data.width = mWidth;
            data.height = mHeight;
            data.imagePath = mPath;
            data.item = mItem;
            data.expid = mExpid;
            data.rank = mRank;
            data.skey = mSkey;
            data.buttonStyle = mButtonStyle;
            // Fetches or creates the store and puts it back, as the other store writers do.
            AdStore list = mRedpacketAdDataMaps.get(mTu);
            if (list == null) {
                list = new AdStore();
            }
            list.put(mPlatform, data);
            mRedpacketAdDataMaps.put(mTu, list);
        }
    }

    /**
     * Connects the cache-ready callback of CommercialDataManagerImpl to addDavicAd, keeping the
     * parameters given to downloadRedpacketAdForDavic.
     */
    private class AdsReadyCallback implements CommercialDataManager.ICacheAdsResourceCallback {
        private int mTu;
        private int mExpid;
        private int mRank;
        private String mSkey;
        private String mButtonStyle;

        public AdsReadyCallback(int tu, int expid, int rank, String skey, String buttonStyle) {
            this.mTu = tu;
            mExpid = expid;
            mRank = rank;
            mSkey = skey;
            mButtonStyle = buttonStyle;
        }

        @Override
        public void onAdsReady() {
            // Calls addDavicAd with the tu and tracking values captured when the request was made.
            addDavicAd(mTu, mExpid, mRank, mSkey, mButtonStyle);
        }
    }

    /**
     * Values of RedpacketAdData.showStyle, matched by the switch in showRedpacketAdView.
     */
    public static final int REDPACKET_TYPE_BANNER = 1;            //长型
    public static final int REDPACKET_TYPE_INFORMATIONFLOW = 2;   //大图
    public static final int REDPACKET_TYPE_FULLSCREEN = 3;        //全屏
    public static final int REDPACKET_TYPE_MULTI = 4;            //三图
    public static final int REDPACKET_TYPE_MULTI_NO_TXT = 5; //无文字三图

    /**
     * Reward type codes compared in getBonusString.
     */
    private static final String BONUS_DATA = "TRAFFIC";
    private static final String BONUS_PERMANENT_VOIP = "FOREVER_MINUTES";
    private static final String BONUS_TEMPORARY_VOIP = "TMP_MINUTES";
    private static final String GOLD_COIN = "GOLD_COIN";

    /**
     * Fetches the "upgrade_show_list" control list on the network executor and saves four switches
     * to preferences. Errors, and results that are empty or carry a code other than 2000, are
     * ignored, so the stored switches keep their previous values.
     */
    public void updateRedpacketSwitch() {
        Observable.defer(new Func0<Observable<RoiControlListResponse>>() {
            @Override
            public Observable<RoiControlListResponse> call() {
                // The request is built inside defer, so each subscription makes a fresh call.
                return NetHandler.getInst().roiControlList("upgrade_show_list");
            }
        })
                .subscribeOn(BackgroundExecutor.network())
                .subscribe(new Subscriber<RoiControlListResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(RoiControlListResponse result) {
                        // The result is applied only when resultCode is 2000 and result is
                        // non-null.
                        if (result != null && result.resultCode == 2000 && result.result != null) {
                            processResult(result.result.roiControlListCell);
                        }
                    }
                });
    }

    /**
     * Each switch is stored as true only when its field equals 1; any other value stores false.
     */
    private void processResult(RoiControlListCell result) {
        if (result != null) {
            PrefUtil.setKey("feeds_bottom_switch", result.feedsBottom == 1);
            PrefUtil.setKey("lockscreen_switch", result.lockscreen == 1);
            PrefUtil.setKey("ots_switch", result.ots == 1);
            PrefUtil.setKey("float_switch", result.floatWindow == 1);
        }
    }


}
