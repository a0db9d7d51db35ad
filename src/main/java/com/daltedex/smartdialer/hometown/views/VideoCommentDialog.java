/*
 * Extends AlertDialog with a title, a send button that reads the text of the view given to
 * setView, and a cancel button with no action. Show and dismiss report true and false to the
 * VideoCommentVisibleListener, which must be non-null because it is called without a check. The
 * send listener is set separately and may be absent; then send only closes the dialog.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.daltedex.smartdialer.voiceavtor.entrance.index.video.VideoCommentVisibleListener;

/** The comment input over a video: the given text view with "发送" and "取消"; tells when it shows and closes. */
public class VideoCommentDialog extends AlertDialog {
    private View mInput;
    private SendClickListen mSendClickListen;

    public interface SendClickListen {
        void onSendClick(String text);
    }

    public VideoCommentDialog(AppCompatActivity activity, int themeResId, final VideoCommentVisibleListener visibleListener) {
        super(activity, themeResId);
        setTitle("发表评论");
        setButton(BUTTON_POSITIVE, "发送", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mSendClickListen != null) {
                    // Only a TextView, which includes an EditText, yields text; any other view, or
                    // none, sends an empty string. The text is not trimmed.
                    mSendClickListen.onSendClick(mInput instanceof TextView ? ((TextView) mInput).getText().toString() : "");
                }
            }
        });
        // A null listener still closes the dialog on tap, which fires the dismiss listener.
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                visibleListener.onVideoCommentVisible(true);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                visibleListener.onVideoCommentVisible(false);
            }
        });
    }

    /**
     * Overridden to remember the view; the other setView overloads do not pass through here and
     * leave mInput unset.
     */
    @Override
    public void setView(View view) {
        super.setView(view);
        mInput = view;
    }

    public void setSendClickListen(SendClickListen sendClickListen) {
        mSendClickListen = sendClickListen;
    }
}
