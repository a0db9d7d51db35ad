/*
 * Holds playback state in one eagerly created instance. Its fields are volatile so a value written
 * on one thread is seen on others, though each field is read and written on its own. getWakeBean
 * and getDefaultBean fall back through the stored tracks to the cached list, and findBeanByUrl
 * searches that list; every such lookup reads and parses the file again.
 */
package com.daltedex.deepsleep.utils;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.download.DownloadActionHelper;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide playback state: the current track, the last track played normally, and whether the
 * service runs and the music plays. Wake-up and fallback tracks come from the cached list
 * (sample.json) the home screen saved.
 */
public class AudioDataProvider {
    private static final String WAKE_UP_TAB = "Morning Wake Up";
    private static final String SLEEP_TAB = "Sleep Sounds";
    private static final AudioDataProvider sInstance = new AudioDataProvider();

    private volatile PlayerListBean.MusicsBean mMusicsBean;
    /**
     * Set only through setNomalPlayMusicBean; it ranks first in getDefaultBean, ahead of the
     * current track.
     */
    private volatile PlayerListBean.MusicsBean mNomalPlayMusicBean;
    private volatile boolean mServiceOn;
    private volatile boolean mMusicPlaying;

    public static AudioDataProvider getInstance() {
        return sInstance;
    }

    public boolean isServiceOn() {
        return mServiceOn;
    }

    public void setServiceOn(boolean serviceOn) {
        mServiceOn = serviceOn;
    }

    public boolean isMusicPlaying() {
        return mMusicPlaying;
    }

    public void setMusicPlaying(boolean musicPlaying) {
        mMusicPlaying = musicPlaying;
    }

    public PlayerListBean.MusicsBean getMusicsBean() {
        return mMusicsBean;
    }

    public void setMusicsBean(PlayerListBean.MusicsBean musicsBean) {
        mMusicsBean = musicsBean;
    }

    public void setNomalPlayMusicBean(PlayerListBean.MusicsBean musicsBean) {
        mNomalPlayMusicBean = musicsBean;
    }

    /**
     * The first track of the wake-up tab, else the default track.
     */
    public PlayerListBean.MusicsBean getWakeBean() {
        PlayerListBean.MusicsBean bean = firstOfTab(WAKE_UP_TAB);
        // Example: with no wake-up tab, or one holding only ads, the result is the normal-play
        // track, else the current one, else the first sleep track; it is null when none of these
        // exists.
        return bean != null ? bean : getDefaultBean();
    }

    /**
     * The last track played normally, else the current one, else the first sleep track of the list.
     */
    public PlayerListBean.MusicsBean getDefaultBean() {
        if (mNomalPlayMusicBean != null) {
            return mNomalPlayMusicBean;
        }
        if (mMusicsBean != null) {
            return mMusicsBean;
        }
        // Null when the list is missing or unreadable, or has no non-ad track in a tab with this
        // exact name.
        return firstOfTab(SLEEP_TAB);
    }

    /**
     * The track of the cached list whose music or video URL is url, or null.
     */
    public PlayerListBean.MusicsBean findBeanByUrl(String url) {
        PlayerListBean list = loadCachedList();
        if (list == null || url == null) {
            return null;
        }
        // Banner tracks are collected before tab tracks and the first match wins, so a banner
        // track is returned over a tab track with the same URL.
        List<PlayerListBean.MusicsBean> all = new ArrayList<>();
        if (list.getBanner_top() != null && list.getBanner_top().getTopBeans() != null) {
            all.addAll(list.getBanner_top().getTopBeans());
        }
        if (list.getTypeBeans() != null) {
            for (PlayerListBean.TypeBean typeBean : list.getTypeBeans()) {
                if (typeBean.getMusics() != null) {
                    all.addAll(typeBean.getMusics());
                }
            }
        }
        for (PlayerListBean.MusicsBean bean : all) {
            // Calling equals on url, which is non-null here, lets tracks with no music or video
            // URL be compared without a null check.
            if (url.equals(bean.getMusic_url()) || url.equals(bean.getVideo_url())) {
                return bean;
            }
        }
        return null;
    }

    private PlayerListBean.MusicsBean firstOfTab(String tabName) {
        PlayerListBean list = loadCachedList();
        if (list == null || list.getTypeBeans() == null) {
            return null;
        }
        for (PlayerListBean.TypeBean typeBean : list.getTypeBeans()) {
            List<PlayerListBean.MusicsBean> musics = typeBean.getMusics();
            // Tab names match exactly and case-sensitively; a tab holding only ads is passed over
            // and the search goes on to later tabs.
            if (tabName.equals(typeBean.getTabName()) && musics != null) {
                for (PlayerListBean.MusicsBean bean : musics) {
                    if (!bean.isAd()) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }

    private PlayerListBean loadCachedList() {
        String json = FileUtils.getStringFromFile(DownloadActionHelper.getDownloadFile("sample.json"));
        if (json == null) {
            return null;
        }
        try {
            return new GsonBuilder().registerTypeAdapter(PlayerListBean.class, new PlayerListBean.TypeBeansAdapter())
                    .create().fromJson(json, PlayerListBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
