/*
 * Checks the phone's active network through the system connectivity service, either for any
 * connection or for Wi-Fi only. Both methods answer false when the service or an active network is
 * missing.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daltedex.smartdialer.TPApplication;

public class NetworkUtil {
    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) TPApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A Wi-Fi network counts only once connected, so one that is still connecting answers
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) TPApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
