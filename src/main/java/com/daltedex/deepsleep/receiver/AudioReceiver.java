/*
 * Routes three broadcast actions to the background-music service through BgmUtils. Play starts it
 * with the "SLEEP_PLAY" type, and pause pauses it. A null intent or an empty action is ignored, so
 * stray or empty broadcasts do nothing.
 */
package com.daltedex.deepsleep.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daltedex.deepsleep.utils.BgmUtils;

public class AudioReceiver extends BroadcastReceiver {
    public final static String ACTION_PLAY = "com.deepsleep.sleep.soft.music.sounds.action_play";
    public final static String ACTION_PAUSE = "com.deepsleep.sleep.soft.music.sounds.action_pause";
    public final static String ACTION_CLEAR = "com.deepsleep.sleep.soft.music.sounds.action_clear";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_PLAY)) {
                    // In AudioListenService, SLEEP_PLAY selects the provider's default track and
                    // forces a fresh start.
                    BgmUtils.startAudioListenService(context, "SLEEP_PLAY");
                } else if (action.equals(ACTION_PAUSE)) {
                    BgmUtils.pauseAudioListenService(context);
                } else if (action.equals(ACTION_CLEAR)) {

                }
            }
        }
    }
}
