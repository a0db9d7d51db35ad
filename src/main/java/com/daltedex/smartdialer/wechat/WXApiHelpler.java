package com.daltedex.smartdialer.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.daltedex.base.tplog.TLog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tordabex.matrix_sleep.wxapi.WXShareCallbackManager;

/**
 * Shares web pages to WeChat and hands WeChat's answers to a handler. Each share carries a
 * transaction made from the caller's tag, so WXEntryActivity can route the result back.
 */
public class WXApiHelpler {
    private static final String TAG = "WXApiHelpler";
    private static final String APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI mApi;

    public WXApiHelpler(Context context) {
        mApi = WXAPIFactory.createWXAPI(context, APP_ID);
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return mApi.handleIntent(intent, handler);
    }

    /**
     * Shares to the timeline or to a chat. The thumb is copied before returning.
     */
    public void shareUrl(String url, String title, String description, Bitmap thumb, boolean toTimeline, String tag) {
        send(url, title, description, thumb, toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession,
                WXShareCallbackManager.getInstance().generateTransaction(tag));
    }

    /**
     * Without succeedCallBackResult the share has no transaction: WXEntryActivity then tells a
     * success only to the WXShareManager listener, without toast or broadcast.
     */
    public void shareUrl(String url, String title, String description, int scene, boolean succeedCallBackResult, String tag) {
        send(url, title, description, null, scene,
                succeedCallBackResult ? WXShareCallbackManager.getInstance().generateTransaction(tag) : null);
    }

    private void send(String url, String title, String description, Bitmap thumb, int scene, String transaction) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        if (thumb != null && !thumb.isRecycled()) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = message;
        req.scene = scene;
        boolean sent = mApi.sendReq(req);
        TLog.d(TAG, "shareUrl %s scene=%d sent=%s", url, scene, sent);
    }
}
