package com.daltedex.telecom.looop;

import android.text.TextUtils;

import com.daltedex.looop.SockAddr;

/**
 * The HTTP proxy the system is set to (properties http.proxyHost / http.proxyPort).
 */
public class ProxyProvider {
    public static SockAddr getHttpProxy() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        try {
            return new SockAddr(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
