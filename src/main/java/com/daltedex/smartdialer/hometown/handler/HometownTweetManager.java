/*
 * A singleton bundling the post actions used across the hometown pages. deleteTweet and
 * publishTweetComment call the server through HometownService.Holder.request, passing the call, a
 * success callback and a message for failure. On success they broadcast through TweetManager,
 * CommentCountManager and VideoTaskManager, so every registered page updates itself. The dialog
 * methods build TDialog boxes whose positive button dismisses the dialog before acting.
 */
package com.daltedex.smartdialer.hometown.handler;

import android.content.Context;
import android.view.View;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.hometown.ImagePreviewActivity;
import com.daltedex.smartdialer.profile.CompleteProfileActivity;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.widget.TDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import rx.functions.Action1;

/** The actions on posts shared by the hometown pages: profile, preview, delete and comment. */
public class HometownTweetManager {
    private static final String TAG = "HometownTweetManager";
    private static final HometownTweetManager sInst = new HometownTweetManager();

    public static HometownTweetManager getInst() {
        return sInst;
    }

    public void enterProfile(Context context, String userId) {
        ProfileUtil.startPersonProfile(context, userId);
    }

    /** Commenting needs a nickname and an avatar. */
    public boolean needCompleteProfile() {
        UserMetaInfo info = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(ContactManager.getInst().getHostUserId());
        // A missing meta-info record for the host user also yields true.
        return info == null || !info.isCompleteRequired();
    }

    /** Asks the user to complete the profile first; the button opens the profile guide. */
    public void showDialog(final Context context, String title) {
        final TDialog dialog = TDialog.getDefaultDialog(context, 2, title, "完善头像和昵称后才能评论哦");
        dialog.setPositiveBtnText("去完善");
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it does not remain on screen when the user
                // comes back.
                dialog.dismiss();
                context.startActivity(CompleteProfileActivity.getStartIntent());
            }
        });
        dialog.show();
    }

    /** from: 4 a post detail, 5 the editor. */
    public void doPreviewImage(Context context, String path, int from) {
        ImagePreviewActivity.start(context, path, from);
    }

    /** After a confirm, deletes the host's post; the pages showing it hear action 1. */
    public void deleteTweet(Context context, final TweetModel tweetModel) {
        final TDialog dialog = TDialog.getDefaultDialog(context, 2, "删除动态", "确定删除这条动态吗？");
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HometownService.Holder.request(HometownService.Holder.get().deleteTweet(AccountUtil.getAuthToken(),
                        HometownService.Holder.body("tweet_id", tweetModel.tweet.id)), new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject result) {
                        ToastUtil.showMessage(TPApplication.getAppContext(), "删除成功！");
                        // This is broadcast only after the server confirms, so pages drop the post
                        // only when the delete succeeded. On failure only the message given to
                        // request applies.
                        TweetManager.getInstance().notifyTweetAction(TweetManager.ACTION_DELETE, tweetModel);
                    }
                }, "删除失败，请检查网络");
            }
        });
        dialog.show();
    }

    /**
     * Sends a comment on a post (or a reply to replyCommentId). The pages hear the post's new
     * count and the added comment; a task it completes is told to the task listeners.
     */
    public void publishTweetComment(Context context, final String tweetId, final String replyCommentId, final String content, int sourceType) {
        HometownService.Holder.request(HometownService.Holder.get().addComment(AccountUtil.getAuthToken(),
                HometownService.Holder.body("tweet_id", tweetId, "reply_comment_id", replyCommentId, "content", content,
                        "source_type", sourceType)), new Action1<JsonObject>() {
            @Override
            public void call(JsonObject result) {
                TLog.i(TAG, "publishTweetComment result=[%s]", result);
                // The toast uses the application context, so it does not depend on the page that
                // sent the comment still being open.
                ToastUtil.showMessage(TPApplication.getAppContext(), "评论成功");
                // The response is expected to hold commentCount and commentId. JsonObject.get
                // returns null for a missing key, so the getAs call would throw before any later
                // notification.
                CommentCountManager.getInstance().notifyCommentCountChangeEvent(result.get("commentCount").getAsInt(), tweetId);
                // The count goes out before the add event, so a listener that reacts to the event
                // already has the new count.
                CommentCountManager.getInstance().notifyCommentEvent("add", tweetId, replyCommentId,
                        result.get("commentId").getAsString(), content);
                // reward is optional, and only responses that carry it notify the task listeners.
                if (result.has("reward")) {
                    VideoTaskManager.getInstance().notifyTaskCompleted(
                            new Gson().fromJson(result.get("reward"), HometownReceiveRewardBean.class));
                }
            }
        }, "评论失败，请检查网络");
    }
}
