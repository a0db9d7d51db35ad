/*
 * Singleton that sends share requests to a WXApiHelpler and holds the single ResultCallback that
 * WXEntryActivity fetches through getListener. setResultCallback points that callback at a web
 * view and a JavaScript function name. A share result then runs "javascript:<name>(true)" or
 * "(false)" in that web view. Only one target is kept, and each call replaces the previous one.
 */
package com.tordabex.matrix_sleep.wxapi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.websearch.WebViewAdapter;
import com.daltedex.smartdialer.wechat.WXApiHelpler;

public class WXShareManager {

    private static WXShareManager INSTANCE = new WXShareManager();

    /**
     * The helper is built when the instance is created at class initialization, using the context
     * ModelManager returns at that moment.
     */
    WXApiHelpler shareHelper = new WXApiHelpler(ModelManager.getContext());

    private ResultCallback listener;

    private WebViewAdapter webViewAdapter;
    private String callbackName;

    public static WXShareManager getInstance() {
        return INSTANCE;
    }

    private WXShareManager() {
    }

    public void shareUrl(String url, String title, String description, int scene, boolean succeedCallBackResult, String callBackName) {
        shareHelper.shareUrl(url, title, description, scene, succeedCallBackResult, callBackName);
    }

    /**
     * Uses the helper's overload that takes a thumbnail Bitmap; otherwise identical to shareUrl.
     */
    public void shareUrlWithBitmap(String url, String title, String description, Bitmap thumb, boolean succeedCallback, String callBackName) {
        shareHelper.shareUrl(url, title, description, thumb, succeedCallback, callBackName);
    }


    public ResultCallback getListener() {
        return listener;
    }

    /**
     * The callback reads the fields when a result arrives, not when it is created. A later call
     * therefore redirects even a listener that was fetched earlier. Example: callbackName
     * "onShare" with a success result loads "javascript:onShare(true)". Nothing is loaded when the
     * adapter is null or the name is empty.
     */
    public void setResultCallback(WebViewAdapter webViewAdapter, final String callbackName) {
        this.webViewAdapter = webViewAdapter;
        this.callbackName = callbackName;
        this.listener = new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (WXShareManager.this.webViewAdapter != null && !TextUtils.isEmpty(WXShareManager.this.callbackName)) {
                    if (isSuccess) {
                        WXShareManager.this.webViewAdapter.loadUrl("javascript:" + WXShareManager.this.callbackName + "(true)");
                    } else {
                        WXShareManager.this.webViewAdapter.loadUrl("javascript:" + WXShareManager.this.callbackName + "(false)");
                    }
                }
            }
        };
    }


    interface ResultCallback {
        void onResult(boolean bool);
    }


}
