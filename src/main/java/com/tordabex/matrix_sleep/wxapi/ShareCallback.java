package com.tordabex.matrix_sleep.wxapi;

/**
 * 微信分享的回调
 */
public interface ShareCallback {
    /**
     * 分享成功
     */
    void onShareSucceed();

    /**
     * 分享失败，errorCode 为微信返回的错误码
     */
    void onShareFail(int errorCode, String errorMsg);
}
