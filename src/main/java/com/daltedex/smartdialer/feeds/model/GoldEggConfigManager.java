package com.daltedex.smartdialer.feeds.model;

import com.daltedex.feedsnews.provider.ConfigManager;

/** The gold-egg (fortune wheel) config, copied from the server. */
public class GoldEggConfigManager {
    private static final GoldEggConfigManager sInst = new GoldEggConfigManager();

    public static GoldEggConfigManager getInstance() {
        return sInst;
    }

    public void tryCacheConfigFromNetwork() {
        ConfigManager.cache("gold_egg_config");
    }
}
