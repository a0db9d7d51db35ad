/*
 * Routes WeChat share results to callbacks by tag. generateTransaction makes a transaction id from
 * the tag and remembers which tag it belongs to. registerCallback stores a callback under that
 * tag. The notify methods map a returned transaction to its tag and then to its callback. Both the
 * generate and the register step must happen before the result arrives, or the result is dropped
 * silently.
 */
package com.tordabex.matrix_sleep.wxapi;

import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;

import java.util.HashMap;

public class WXShareCallbackManager {

    /**
     * Maps each generated transaction to its tag; an entry is added on every generateTransaction
     * call.
     */
    private HashMap<String, String> transactionTags = new HashMap<>();
    private HashMap<String, ShareCallback> callbacks = new HashMap<>();

    public static WXShareCallbackManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Example: tag "invite" with currentTimeMillis 123 gives "invite123", stored as mapping to
     * "invite".
     */
    public String generateTransaction(String tag) {
        String transaction = buildTransaction(tag);
        TLog.e("WXShareCallbackManager", "generate transaction %s tag %s", transaction, tag);
        transactionTags.put(transaction, tag);
        return transaction;
    }

    /**
     * A later registration for the same tag replaces the earlier callback; a null callback or an
     * empty tag is rejected with false.
     */
    public boolean registerCallback(String tag, ShareCallback callback) {
        if (callback == null || TextUtils.isEmpty(tag)) {
            return false;
        }
        callbacks.put(tag, callback);
        return true;
    }

    /**
     * Returns true only if a callback was registered under the tag.
     */
    public boolean unregisterCallback(String tag) {
        return callbacks.remove(tag) != null;
    }

    /**
     * 微信分享结果完成回调
     */
    public void notifyShareSucceed(String transaction) {
        // 根据transaction找到tag
        String tag = transactionTags.get(transaction);
        // An unknown transaction, including null, finds no tag and is ignored.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // 找到对应的listener 分发结果
        ShareCallback callback = callbacks.get(tag);
        if (callback != null) {
            callback.onShareSucceed();
        }
    }

    public void notifyShareFail(String transaction, int errorCode, String errorMsg) {
        // 根据transaction找到tag
        String tag = transactionTags.get(transaction);
        TLog.e("WXShareCallbackManager", "onShareFail transaction: %s tag: %s  errcode: %s  errstr: %s", transaction, tag, errorCode, errorMsg);
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // 找到对应的listener 分发结果
        ShareCallback callback = callbacks.get(tag);
        if (callback != null) {
            callback.onShareFail(errorCode, errorMsg);
        }
    }

    private static String buildTransaction(String tag) {
        // A null tag yields just the millisecond count, which maps back to a null tag, so its
        // results are dropped.
        return tag == null ? String.valueOf(System.currentTimeMillis()) : tag + System.currentTimeMillis();
    }

    /**
     * The holder is initialized on the first getInstance call, and the JVM's class initialization
     * creates the instance once.
     */
    private static class Holder {
        private static final WXShareCallbackManager INSTANCE = new WXShareCallbackManager();
    }
}
