package com.daltedex.smartdialer.pay.weixinpay;

import android.content.Context;

/**
 * Holds the listener of the pay in progress; WXPayEntryActivity reports WeChat's answer to it.
 */
public class WeixinPay {
    private static WeixinPay sInstance;

    private IWeixinPayListener mListener;

    public static synchronized WeixinPay getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeixinPay();
        }
        return sInstance;
    }

    public IWeixinPayListener getListener() {
        return mListener;
    }
}
