/*
 * Keeps one page's title, URL, summary and image URL from registShare, and shareByQQ then builds
 * the QQ SDK parameters from them for a chat share or a QZone share. registShare must come first,
 * or the shared fields are null. Results come back through one listener. It logs success and
 * failure, shows a toast on failure only when asked, and ignores cancellation.
 */
package com.daltedex.smartdialer.voip.c2c;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tordabex.matrix_sleep.R;

import java.util.ArrayList;

/** Shares a web page to a QQ chat or to QZone through the QQ SDK. */
public class QQShareManager {
    private static final String TAG = "QQShareManager";
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Written only by registShare and read by each later shareByQQ, so one registration serves
     * repeated shares.
     */
    private String mTitle;
    private String mUrl;
    private String mSummary;
    private String mImageUrl;

    /** The page shared by the next shareByQQ. */
    public void registShare(Context context, String title, String url, String summary, String imageUrl) {
        mTitle = title;
        mUrl = url;
        mSummary = summary;
        mImageUrl = imageUrl;
    }

    /** target 0: a QQ chat, 1: QZone; showFailure: a toast when QQ cannot share. */
    public void shareByQQ(final Activity activity, int target, final boolean showFailure) {
        // A new Tencent instance is created on every call, from the app context and this app id.
        Tencent tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Reads mUrl when the callback fires, so a registShare in between would log the
                // newer URL.
                TLog.i(TAG, "shared " + mUrl);
            }

            @Override
            public void onError(UiError error) {
                TLog.w(TAG, "share failed: " + error.errorMessage);
                if (showFailure) {
                    ToastUtil.showMessage(activity, activity.getString(R.string.qq_share_failed), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCancel() {
            }
        };
        Bundle params = new Bundle();
        // Only 0 picks the QQ chat; any other target, not just 1, goes to QZone.
        if (target == 0) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, mTitle);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mSummary);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mUrl);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mImageUrl);
            tencent.shareToQQ(activity, params, listener);
        } else {
            // QZone takes a list of image URLs, so the single image is wrapped in a one-element
            // list.
            ArrayList<String> images = new ArrayList<>();
            images.add(mImageUrl);
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, mTitle);
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, mSummary);
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, mUrl);
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
            tencent.shareToQzone(activity, params, listener);
        }
    }
}
