/*
 * Stores the application context in a static field during onCreate. It then starts the deep-sleep
 * module with an adapter that returns that context, and activates its NetHandler. getAppContext
 * returns null before onCreate runs.
 */
package com.daltedex.smartdialer;

import android.app.Application;
import android.content.Context;

import com.daltedex.deepsleep.DeepSleepEntry;
import com.daltedex.deepsleep.http.retrofit.NetHandler;

public class TPApplication extends Application {
    private static Context sContext;

    public static Context getAppContext() {
        return sContext;
    }

    /** The versionCode of the installed app; 0 when it cannot be read. */
    public static int getCurVersionCode() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first, because the adapter, BaseUtil and static initialisers such as
        // TouchPalTypeface read this field.
        sContext = getApplicationContext();
        DeepSleepEntry.init(new DeepSleepEntry.IAdapter() {
            @Override
            public Context getAppContext() {
                return sContext;
            }
        });
        NetHandler.getInst().activate(sContext);
    }
}
