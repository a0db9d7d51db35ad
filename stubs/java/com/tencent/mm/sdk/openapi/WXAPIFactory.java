/*
 * Builds an IWXAPI that checks that WeChat is installed, then starts its entry activity with the
 * request's extras plus the calling package and app id. It also turns an intent WeChat sends back
 * into a response. Unlike the SDK, handleIntent never calls onReq and knows only share and pay
 * answers, returning false for any other command.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk), which no registry serves.
 * sendReq hands the request to the WeChat app (package com.tencent.mm) and fails when it is not
 * installed; handleIntent reads a response from the extras WeChat puts on the intent that opens
 * the app's entry activity (see BaseResp.KEY_*).
 */
public class WXAPIFactory {
    private static final String WX_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                try {
                    context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("WXAPI", "sendReq failed: WeChat is not installed");
                    return false;
                }
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                bundle.putString("_mmessage_appPackage", context.getPackageName());
                bundle.putString("_wxapi_appid", appId);
                Intent intent = new Intent().setClassName(WX_PACKAGE, WX_PACKAGE + ".plugin.base.stub.WXEntryActivity")
                        .putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (RuntimeException e) {
                    Log.w("WXAPI", "sendReq failed: " + e);
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || handler == null) {
                    return false;
                }
                BaseResp resp;
                switch (extras.getInt(BaseResp.KEY_COMMAND_TYPE, 0)) {
                    case SendMessageToWX.TYPE:
                        resp = new SendMessageToWX.Resp(extras);
                        break;
                    case PayResp.TYPE:
                        resp = new PayResp(extras);
                        break;
                    default:
                        return false;
                }
                handler.onResp(resp);
                return true;
            }
        };
    }
}
