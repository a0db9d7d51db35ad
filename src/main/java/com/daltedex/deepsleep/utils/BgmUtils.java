package com.daltedex.deepsleep.utils;

import android.content.Context;
import android.content.Intent;

import com.daltedex.deepsleep.service.AudioListenService;

/**
 * Start commands for AudioListenService.
 */
public class BgmUtils {

    public static void startAudioListenService(Context context, String playType) {
        Intent intent = new Intent(context, AudioListenService.class);
        intent.setAction("BGM_START");
        intent.putExtra("SERVICE_PLAY_TYPE", playType);
        context.startService(intent);
    }

    public static void pauseAudioListenService(Context context) {
        Intent intent = new Intent(context, AudioListenService.class);
        intent.setAction("BGM_PAUSE");
        context.startService(intent);
    }
}
