package com.daltedex.smartdialer.sns;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

/** Shares to Sina Weibo through the Weibo SDK. */
public class SinaWeiboClient {

    /** Text with an image (none when bitmap is null); clientOnly: only through the Weibo app. */
    public static void shareImageByBitmap(Activity activity, String text, Bitmap bitmap, boolean clientOnly, WbShareHandler handler) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = new TextObject();
        message.textObject.text = text;
        if (bitmap != null) {
            message.imageObject = new ImageObject();
            message.imageObject.setImageObject(bitmap);
        }
        if (handler == null) {
            handler = new WbShareHandler(activity);
            handler.registerApp();
        }
        handler.shareMessage(message, clientOnly);
    }
}
