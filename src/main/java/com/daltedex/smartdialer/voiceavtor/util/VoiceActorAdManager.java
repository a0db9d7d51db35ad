/*
 * Fetches the banner ad on a worker thread, keeps it in a single shared instance and reports it to
 * the caller on the UI thread.
 */
package com.daltedex.smartdialer.voiceavtor.util;

import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.smartdialer.hometown.commercial.model.AdModel;

import java.util.List;

/** Loads the banner ad of the video pages ahead of time. */
public class VoiceActorAdManager {
    public static final String TU_BANNER = "voice_actor_banner";
    private static final VoiceActorAdManager sInst = new VoiceActorAdManager();
    /**
     * Volatile because the worker thread writes it and the UI-thread callback reads it.
     */
    private volatile AdModel mBanner;

    public interface BannerListener {
        void onBannerLoaded(AdModel banner);
    }

    public static VoiceActorAdManager getInstance() {
        return sInst;
    }

    /** The listener (may be null) hears the banner, or null when there is none. */
    public void RequestBanner(final BannerListener listener) {
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<AD> ads = AD.load(TU_BANNER, 1);
                // Each request replaces the kept banner, so an empty load clears a banner loaded
                // earlier.
                mBanner = ads.isEmpty() ? null : new AdModel(ads.get(0), TU_BANNER);
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The UI runnable reads the field when it runs, so it hands over whatever
                        // the latest finished request stored.
                        if (listener != null) {
                            listener.onBannerLoaded(mBanner);
                        }
                    }
                });
            }
        });
    }
}
