/*
 * Builds shares of one link with a title and text. doShare sends the link to WeChat through
 * WXApiHelpler, or to the QQ apps with a plain-text ACTION_SEND intent aimed at their package. The
 * static launchSharePage instead opens the system chooser with a fixed invite text. The setters
 * can change the title and text before doShare, while the link and source tag stay fixed from
 * construction.
 */
package com.daltedex.smartdialer.share;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tordabex.matrix_sleep.R;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.wechat.WXApiHelpler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class ShareUtil {
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_QZONE = "com.qzone";

    private final Activity mActivity;
    private String mContent;
    private String mTitle;
    private final String mUrl;
    private final String mFrom;

    /** A share of the url with its title and text (imageUrl and extra may be empty). */
    public ShareUtil(Activity activity, String content, String title, String url, String imageUrl, String from, String extra) {
        mActivity = activity;
        mContent = content;
        mTitle = title;
        mUrl = url;
        mFrom = from;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * Shares to "wechat", "timeline" (WeChat, with the thumb if given; succeedCallBack asks for
     * WeChat's result), "qq" or "qzone" (the QQ apps, as text with the link).
     */
    public void doShare(String channel, Bitmap thumb, boolean succeedCallBack) {
        // Any channel other than the four named does nothing.
        if ("wechat".equals(channel) || "timeline".equals(channel)) {
            boolean timeline = "timeline".equals(channel);
            WXApiHelpler helper = new WXApiHelpler(mActivity);
            // With a thumb, the WeChat helper gets the bitmap and the timeline flag; without one,
            // it gets the WeChat scene constant and the succeedCallBack flag instead.
            if (thumb != null) {
                helper.shareUrl(mUrl, mTitle, mContent, thumb, timeline, mFrom);
            } else {
                helper.shareUrl(mUrl, mTitle, mContent, timeline ? SendMessageToWX.Req.WXSceneTimeline
                        : SendMessageToWX.Req.WXSceneSession, succeedCallBack, mFrom);
            }
        } else if ("qq".equals(channel) || "qzone".equals(channel)) {
            // setPackage sends the intent only to that app, so if the app is missing startActivity
            // throws instead of offering other apps. The content and the link travel joined by one
            // space in EXTRA_TEXT.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .setPackage("qq".equals(channel) ? PACKAGE_QQ : PACKAGE_QZONE)
                    .putExtra(Intent.EXTRA_SUBJECT, mTitle)
                    .putExtra(Intent.EXTRA_TEXT, mContent + " " + mUrl);
            try {
                mActivity.startActivity(send);
            } catch (ActivityNotFoundException e) {
                // A missing QQ or QZone app ends in a toast rather than a crash.
                ToastUtil.showMessage(mActivity, R.string.share_app_not_installed);
            }
        }
    }

    /** The share page: invites friends through the apps that share text. */
    public static void launchSharePage(Context context, String from) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_invite_text));
        send.putExtra("from", from);
        Intent chooser = Intent.createChooser(send, context.getString(R.string.share_invite_title));
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
