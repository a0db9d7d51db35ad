/*
 * Colours the status bar on Lollipop and later. The window is first told to draw system bar
 * backgrounds, and then the colour is set. The second form takes any colour and on Marshmallow and
 * later can turn on the light-status-bar flag, which draws dark icons. Below those API levels the
 * calls change nothing.
 */
package com.daltedex.dialer.base.ui;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.tordabex.matrix_sleep.R;

public class StatusBarUtil {
    /** The app's standard status bar: its primary dark colour. */
    public static void changeStatusBarV1(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Without this flag setStatusBarColor has no visible effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /** The status bar in the colour given; lightIcons false keeps its icons white. */
    public static void changeStatusBarV1(Activity activity, int color, boolean lightIcons) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
        if (lightIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This replaces all of the decor view's visibility flags with this one flag, and with
            // lightIcons false the flags stay as they were.
            activity.getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
