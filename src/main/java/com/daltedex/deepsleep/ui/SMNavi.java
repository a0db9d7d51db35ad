/*
 * Static helpers that each build an Intent for one screen and start it. Helpers that may get a
 * non-Activity context add FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
 * activity from outside an Activity. The animated variants call overridePendingTransition(0, 0)
 * right after starting, so the system's default window transition is not played.
 */
package com.daltedex.deepsleep.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.daltedex.deepsleep.activity.MainActivity;
import com.daltedex.deepsleep.activity.NotificationActivity;
import com.daltedex.deepsleep.activity.PlayerActivity;
import com.daltedex.deepsleep.activity.PlayerListActivity;
import com.daltedex.deepsleep.activity.SMCommonDialogActivity;
import com.daltedex.deepsleep.activity.SettingActivity;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.xrecyclerview.models.VerticalModel;

/**
 * Navigation between the sleep-music screens.
 */
public final class SMNavi {

    /**
     * Private constructor: the class has only static members.
     */
    private SMNavi() {
    }

    /**
     * Opens the player zooming up from the tapped view.
     */
    public static void goPlayActivityWithAnim(Activity activity, View from, PlayerListBean.MusicsBean bean, boolean needRefresh) {
        // PlayerActivity.newIntent receives the tapped view and needRefresh along with the track.
        activity.startActivity(PlayerActivity.newIntent(activity, from, bean, needRefresh));
        activity.overridePendingTransition(0, 0);
    }

    public static void goPlayerActivity(Context context, PlayerListBean.MusicsBean bean) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(PlayerActivity.EXTRA_MUSIC_BEAN, bean);
        // Passing an Activity keeps the player in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goPlayListActivityWithAnim(Activity activity, VerticalModel model) {
        Intent intent = new Intent(activity, PlayerListActivity.class);
        // PlayerListActivity must read the model under this same key.
        intent.putExtra("PLAY_LIST_ITEM", model);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void goSettingActivity(Activity activity, View from) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    public static void goNotificationActivity(Activity activity, View from) {
        goNotificationActivity(activity);
    }

    public static void goNotificationActivity(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goMainActivityFromLs(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets this start from any context; CLEAR_TOP finishes the activities above an
        // existing MainActivity in the task and brings it forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void goSMCommonDialogActivity(Context context, String type) {
        Intent intent = new Intent(context, SMCommonDialogActivity.class);
        // The dialog screen receives type under SM_Common_Theme.
        intent.putExtra(SMCommonDialogActivity.SM_Common_Theme, type);
        // Always adds NEW_TASK, so callers need not hold an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
