/*
 * Ad slot ids (tu), 60 to 65; a tu is the key under which CommercialDataManagerImpl keeps a slot's
 * cached page and control answers.
 */
package com.daltedex.smartdialer.commercial;

/** The ad slots (tu) of the app. */
public class AdsConstant {
    public static final int TYPE_NEWS_LIST_ADS = 60;
    public static final int TYPE_LOCKSCREEN_LIST_ADS = 61;
    public static final int TYPE_HEADLINE_ATTEND_ADS = 62;
    public static final int TYPE_WALLET_ADS = 63;
    public static final int TYPE_LANDINGPAGE_ADS = 64;
    public static final int TYPE_LIVING_RED_PACKET = 65;
}
