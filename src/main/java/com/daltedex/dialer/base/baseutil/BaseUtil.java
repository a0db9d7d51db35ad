/*
 * Gives access to the application context that TPApplication holds, and tells whether the
 * installed build is flagged debuggable.
 */
package com.daltedex.dialer.base.baseutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.daltedex.smartdialer.TPApplication;

public class BaseUtil {
    public static Context getAppContext() {
        return TPApplication.getAppContext();
    }

    public static boolean isDebugMode() {
        return (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
