/*
 * Reads the channel_code meta-data once and caches it in a static field for the life of the
 * process. A missing key, absent meta-data or a failed package lookup gives DEFAULT_CHANNEL.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The distribution channel of this build: manifest meta-data "channel_code". */
public class ChannelCodeUtils {
    private static final String DEFAULT_CHANNEL = "010000";
    private static String sChannel;

    public static String getChannelCode(Context context) {
        if (sChannel == null) {
            String channel = null;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get("channel_code") != null) {
                    // String.valueOf also covers a value that the manifest stores as a number
                    // rather than as text.
                    channel = String.valueOf(info.metaData.get("channel_code"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                channel = null;
            }
            sChannel = channel == null ? DEFAULT_CHANNEL : channel;
        }
        return sChannel;
    }
}
