package com.daltedex.smartdialer.hometown.commercial.optimize;

import android.view.MotionEvent;
import android.view.View;

import com.daltedex.smartdialer.Controller;
import com.daltedex.smartdialer.hometown.commercial.model.AdModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The touch handling of an ad area, switched on by the remote config: the area's key and the key
 * of the ad's platform must both be "show". execute tells whether a touch (a tap, or none) on the
 * area counts for the ad.
 */
public abstract class AbsAdOpt {
    private final String mSwitchKey;
    private final Map<String, String> mSourceKeys = new HashMap<>();
    private AdModel mAdModel;

    protected AbsAdOpt(View view, String switchKey) {
        mSwitchKey = switchKey;
    }

    public AbsAdOpt setAdModel(AdModel adModel) {
        mAdModel = adModel;
        return this;
    }

    public AbsAdOpt setBaiduKey(String key) {
        mSourceKeys.put("baidu", key);
        return this;
    }

    public AbsAdOpt setDancinciKey(String key) {
        mSourceKeys.put("davinci", key);
        return this;
    }

    public AbsAdOpt setTencentKey(String key) {
        mSourceKeys.put("tencent", key);
        return this;
    }

    public AbsAdOpt setTouTiaoKey(String key) {
        mSourceKeys.put("toutiao", key);
        return this;
    }

    public boolean execute(MotionEvent ev) {
        if (mAdModel == null || mAdModel.getAD() == null || (ev != null && ev.getActionMasked() != MotionEvent.ACTION_UP)) {
            return false;
        }
        String sourceKey = mSourceKeys.get(mAdModel.getAD().getSource());
        return sourceKey != null && "show".equals(Controller.getInst().getResult(mSwitchKey))
                && "show".equals(Controller.getInst().getResult(sourceKey));
    }
}
