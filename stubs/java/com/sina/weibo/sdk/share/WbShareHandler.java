package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, core 4.x), which no registry serves:
 * shareMessage hands text and image to the Weibo app (com.sina.weibo); without it, unless
 * clientOnly, it opens Weibo's web share page with the text.
 */
public class WbShareHandler {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private final Activity mActivity;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        String text = message.textObject == null ? "" : message.textObject.text;
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (message.imageObject != null) {
            intent.setType("image/*").putExtra("_weibo_message_image", message.imageObject.imageData);
        }
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (!clientOnly) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://service.weibo.com/share/share.php?title=" + Uri.encode(text))));
            }
        }
    }
}
