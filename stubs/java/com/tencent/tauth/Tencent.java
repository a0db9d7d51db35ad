package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the QQ Open SDK (com.tencent.tauth, open_sdk), which no registry serves:
 * shareToQQ / shareToQzone hand the share parameters to the QQ app (com.tencent.mobileqq) by an
 * mqqapi://share intent; without QQ the listener gets an error (QQ reports the result itself).
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_fri", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_qzone", params, listener);
    }

    private void share(Activity activity, String target, Bundle params, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share/" + target + "?src_type=app&app_id=" + mAppId))
                    .setPackage(QQ_PACKAGE).putExtras(params));
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
        }
    }
}
