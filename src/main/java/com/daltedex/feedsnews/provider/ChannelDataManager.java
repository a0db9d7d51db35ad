package com.daltedex.feedsnews.provider;

/** The feeds' channel list, copied from the server. */
public class ChannelDataManager {
    private static final ChannelDataManager sInst = new ChannelDataManager();

    public static ChannelDataManager getInstance() {
        return sInst;
    }

    public void tryCacheChannelDataFromNetwork() {
        ConfigManager.cache("feeds_channels");
    }
}
