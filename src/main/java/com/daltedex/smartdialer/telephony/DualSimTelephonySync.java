package com.daltedex.smartdialer.telephony;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.net.NativeHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * The SIM mode in use (pref TelephonyManager-SIM-Mode) and the dual-SIM info it works with
 * (TelephonyManager-DSI-Local-Fields), and the dual-SIM info the cloud knows for this phone model.
 */
public class DualSimTelephonySync {
    private static final String TAG = "DualSimTelephonySync";
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DUAL = 2;
    public static final int MODE_DUAL_URI = 3;
    private static final String PREF_SIM_MODE = "TelephonyManager-SIM-Mode";
    private static final String PREF_LOCAL_FIELDS = "TelephonyManager-DSI-Local-Fields";
    private static final String PREF_CLOUD_FIELDS = "TelephonyManager-DSI-Cloud-Fields";
    private static final String DUAL_EMPTY = "<dual-empty>";
    private static final String SINGLE = "<single>";

    public static void applyDualSimMode(Context context, int mode, DualSimInfo info) {
        TLog.i(TAG, "dual sim mode " + mode + ": " + info);
        PrefUtil.setKey(PREF_SIM_MODE, mode);
        PrefUtil.setKey(PREF_LOCAL_FIELDS, info.toString());
    }

    public static void applySingleSimMode(Context context) {
        TLog.i(TAG, "single sim mode");
        PrefUtil.setKey(PREF_SIM_MODE, MODE_SINGLE);
        PrefUtil.setKey(PREF_LOCAL_FIELDS, SINGLE);
    }

    /**
     * Asks the cloud (blocking): whether it has confirmed info for this model, and the info
     * ("<single>" for a single-SIM model, "<dual-empty>" when unknown or unreachable). The answer
     * is kept in TelephonyManager-DSI-Cloud-Fields.
     */
    public static Pair<Boolean, String> getRemoteDualSimInfo() {
        NativeHttpResponse response = new HttpClientWrapper(-1).host("ws2.service.example").port(80)
                .api("/dualsim/info").message("?manufacturer=" + Uri.encode(Build.MANUFACTURER)
                        + "&model=" + Uri.encode(Build.MODEL))
                .timeOut(10, TimeUnit.SECONDS).send();
        if (response == null || response.code != 200) {
            return new Pair<Boolean, String>(false, DUAL_EMPTY);
        }
        try {
            JSONObject result = new JSONObject(response.body);
            String info = result.optString("info", DUAL_EMPTY);
            PrefUtil.setKey(PREF_CLOUD_FIELDS, info);
            return new Pair<Boolean, String>(result.optBoolean("synced"), info);
        } catch (JSONException e) {
            TLog.printStackTrace(e);
            return new Pair<Boolean, String>(false, DUAL_EMPTY);
        }
    }
}
