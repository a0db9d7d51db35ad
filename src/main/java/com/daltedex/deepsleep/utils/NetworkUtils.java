package com.daltedex.deepsleep.utils;

import android.content.Context;

import com.daltedex.smartdialer.utils.NetworkUtil;

public class NetworkUtils {

    public static boolean hasNetwork(Context context) {
        return NetworkUtil.isNetworkAvailable();
    }
}
