package com.daltedex.smartdialer;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;

import java.util.Map;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** The remote config: the values the server gave at the last update, kept in the prefs. */
public class Controller {
    private static final String TAG = "Controller";
    private static final String KEY_PREFIX = "controller_result_";
    private static final Controller sInst = new Controller();

    public static Controller getInst() {
        return sInst;
    }

    /** Null when the server has not given the key. */
    public String getResult(String key) {
        return PrefUtil.getKeyString(KEY_PREFIX + key, null);
    }

    /** Fetches the config in the background; the new values hold from then on. */
    public void update() {
        NetHandler.getInst().fetchConfig().subscribeOn(Schedulers.io()).subscribe(new Action1<BaseResponse<Map<String, String>>>() {
            @Override
            public void call(BaseResponse<Map<String, String>> response) {
                if (response.resultCode == 2000 && response.result != null) {
                    for (Map.Entry<String, String> entry : response.result.entrySet()) {
                        PrefUtil.setKey(KEY_PREFIX + entry.getKey(), entry.getValue());
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                TLog.e(TAG, "config update failed: " + throwable);
            }
        });
    }
}
