/*
 * Copies named config sets from the server into the prefs. Fetches run on the RxJava io scheduler,
 * and the result callback runs there too, since no observeOn is set. ChannelDataManager reuses the
 * static cache for its channel list. Nothing keeps the subscription, so a fetch cannot be
 * cancelled.
 */
package com.daltedex.feedsnews.provider;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.google.gson.JsonElement;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** The feeds' config, copied from the server into the prefs. */
public class ConfigManager {
    private static final ConfigManager sInst = new ConfigManager();

    public static ConfigManager getInstance() {
        return sInst;
    }

    public void tryCacheConfigFromNetwork() {
        cache("feeds_news_config");
    }

    /** Copies the server's config set name into the pref "config_cache_" + name, in the background. */
    public static void cache(final String name) {
        // The fetch and its callbacks run on an io thread, never on the caller's thread.
        NetHandler.getInst().fetchConfigCache(name).subscribeOn(Schedulers.io()).subscribe(new Action1<BaseResponse<JsonElement>>() {
            @Override
            public void call(BaseResponse<JsonElement> response) {
                // Any other result code or a null result leaves the earlier cached value in place.
                if (response.resultCode == 2000 && response.result != null) {
                    // toString on the JsonElement stores compact JSON text.
                    PrefUtil.setKey("config_cache_" + name, response.result.toString());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                TLog.e("ConfigManager", "cache " + name + " failed: " + throwable);
            }
        });
    }
}
