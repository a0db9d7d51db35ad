/*
 * Sets up the status bar to suit the running API level and exposes smaller helpers for color,
 * translucency and height. setUpStatusBarAuto picks one of three paths: on 21 and above the window
 * paints the bar itself in colorPrimaryDark and the fake view is hidden; on 19 and 20 the bar
 * turns translucent and the fake view, painted colorPrimary, fills the space beneath it; below 19
 * both flags are cleared and the fake view is hidden. The fake view is a caller-supplied
 * placeholder that each path shows or hides to match.
 */
package com.daltedex.deepsleep.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daltedex.module_deepsleep.R;

public class StatusBarUtils {

    public static void setUpStatusBarAuto(Activity activity, View fakeStatusBar) {
        if (fakeStatusBar == null) {
            // Fails fast here so the API-specific methods below always receive a view.
            throw new IllegalArgumentException("fakeStatusBar couldn't be null");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarUpperAPI21(activity, fakeStatusBar);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarUpperAPI19(activity, fakeStatusBar);
        } else {
            setStatusBarNormal(activity, fakeStatusBar);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarUpperAPI21(Activity activity, View fakeStatusBar) {
        Window window = activity.getWindow();
        // The platform ignores setStatusBarColor while FLAG_TRANSLUCENT_STATUS is set, so it is
        // cleared before the color is applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // only 21
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        if (fakeStatusBar != null) {
            fakeStatusBar.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarUpperAPI19(Activity activity, View fakeStatusBar) {
        Window window = activity.getWindow();
        // Ensures the window does not also draw its own bar background over the translucent one.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // android19
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        fakeStatusBar.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));

        if (fakeStatusBar != null) {
            fakeStatusBar.setVisibility(View.VISIBLE);
            // With fitsSystemWindows the view takes the status bar inset as padding, so it fills
            // the area under the translucent bar.
            ViewCompat.setFitsSystemWindows(fakeStatusBar, true);
        }
    }

    public static void setStatusBarNormal(Activity activity, View fakeStatusBar) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (fakeStatusBar != null) {
            fakeStatusBar.setVisibility(View.GONE);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no status_bar_height dimen, which selects
        // the fallback of ScreenUtil.dip2px(context, 24).
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : ScreenUtil.dip2px(context, 24);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarTranslucent(Activity activity) {
        Window window = activity.getWindow();
        // android19
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    /* 清除阴影*/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarTranslucentNoShadow(Window window){
        // Both translucent flags are cleared first, since setStatusBarColor has no effect while
        // FLAG_TRANSLUCENT_STATUS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // These layout flags let content draw under the status bar while keeping insets stable, so
        // the transparent color set below shows the content behind it.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

    }

}
