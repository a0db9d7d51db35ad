/*
 * Renders the bound comment's liked flag and count as a filled or empty heart with a matching
 * color, and sends a toggle request on tap. The reply's liked and likesCount overwrite the comment
 * object, and the view redraws only if it still shows that same comment. unInit cancels the last
 * request and drops the comment, so taps do nothing until the next bind.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownTweetDetailCommentBean;
import com.google.gson.JsonObject;

import rx.Subscription;
import rx.functions.Action1;

/** A comment's like count; a tap likes the comment or takes the like back at the server. */
public class CommentLikeCountView extends TextView implements View.OnClickListener {
    private static final String TAG = "CommentLikeCountView";
    /**
     * Changes with each bind; the reply callback compares against it to tell whether the view was
     * rebound in the meantime.
     */
    private HometownTweetDetailCommentBean mComment;
    private Subscription mSubscription;

    public CommentLikeCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void bindLikeStatus(HometownTweetDetailCommentBean comment) {
        mComment = comment;
        // Any liked value other than 1 is shown as not liked.
        setText((comment.liked == 1 ? "♥ " : "♡ ") + comment.likesCount);
        setTextColor(comment.liked == 1 ? Color.parseColor("#FF4A5B") : Color.parseColor("#9E9E9E"));
    }

    public void unInit() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mComment = null;
    }

    @Override
    public void onClick(View v) {
        // Before bind or after unInit, a tap is ignored.
        if (mComment == null) {
            return;
        }
        if (!AccountUtil.isLogged()) {
            AccountUtil.login(TPApplication.getAppContext(), TAG);
            return;
        }
        // Captured in a final local so the callback updates the comment that was tapped, even if
        // mComment changes before the reply.
        final HometownTweetDetailCommentBean comment = mComment;
        // The request asks for the opposite state: liked 1 sends like 0, and any other value sends
        // like 1.
        mSubscription = HometownService.Holder.request(HometownService.Holder.get().likeComment(AccountUtil.getAuthToken(),
                HometownService.Holder.body("comment_id", comment.commentId, "like", comment.liked == 1 ? 0 : 1)), new Action1<JsonObject>() {
            @Override
            public void call(JsonObject result) {
                // The server's values replace the local ones instead of flipping them locally, so
                // the shown count matches the server.
                comment.liked = result.get("liked").getAsInt();
                comment.likesCount = result.get("likesCount").getAsInt();
                // This is an identity check: a recycled view now bound to another comment is left
                // alone, but the tapped comment object is still updated.
                if (comment == mComment) {
                    bindLikeStatus(comment);
                }
            }
        }, "操作失败，请检查网络");
    }
}
