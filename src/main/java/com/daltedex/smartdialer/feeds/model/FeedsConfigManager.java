/*
 * A single shared instance whose one call passes the key "feeds_home_config" to
 * ConfigManager.cache.
 */
package com.daltedex.smartdialer.feeds.model;

import com.daltedex.feedsnews.provider.ConfigManager;

/** The feeds home's config, copied from the server. */
public class FeedsConfigManager {
    private static final FeedsConfigManager sInst = new FeedsConfigManager();

    public static FeedsConfigManager getInstance() {
        return sInst;
    }

    public void tryCacheConfigFromNetwork() {
        ConfigManager.cache("feeds_home_config");
    }
}
