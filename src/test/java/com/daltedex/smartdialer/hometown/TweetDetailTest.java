/*
 * Checks the post detail page against the server routes: the header, paged comments, adding,
 * replying to and deleting comments, likes, follows, folding of long text and the video prompt on
 * a mobile network. open() starts the page through the application, builds it from the queued
 * intent and waits until TweetDetailFragment has bound the header. Comment rows are read by asking
 * the expandable list's adapter for group views, so rows off screen can be checked too. Counts are
 * checked both on the page and in HometownRoutes, so each change must reach both.
 */
package com.daltedex.smartdialer.hometown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.smartdialer.hometown.fragments.NetworkCheckDialogFragment;
import com.daltedex.smartdialer.hometown.fragments.TweetDetailFragment;
import com.daltedex.smartdialer.contact.follow.FollowManager;
import com.daltedex.smartdialer.hometown.handler.CommentCountManager;
import com.daltedex.smartdialer.hometown.handler.LikeManager;
import com.daltedex.smartdialer.pref.MemoryVariable;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.server.HometownRoutes;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TweetDetailTest extends HometownTestBase {

    @Before
    public void setUp() {
        // A static persists between tests, so it is set false each time; the video test expects
        // the mobile-network prompt with it false. login() then sets mHostId for the follow check.
        MemoryVariable.IS_ALLOW_USE_MOBILE_FLOW_PLAY_VIDEO = false;
        login();
    }

    private static HometownTweetDetailActivity open(String tweetId) {
        // Started through the application, then built from the intent that start queued, so the
        // page gets the extras the app sends.
        HometownTweetDetailActivity.start(app(), tweetId, 0);
        HometownTweetDetailActivity activity = Robolectric.buildActivity(HometownTweetDetailActivity.class,
                nextStarted(HometownTweetDetailActivity.class)).setup().get();
        // The fragment must be in the container and its header views inflated; pass(100) then lets
        // posted updates settle.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.tweet_detail_container) instanceof TweetDetailFragment
                && activity.findViewById(R.id.holder_name) != null);
        pass(100);
        return activity;
    }

    private static String text(HometownTweetDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ExpandableListAdapter comments(HometownTweetDetailActivity activity) {
        return ((ExpandableListView) activity.findViewById(R.id.holder_tweet_header_expandableListView)).getExpandableListAdapter();
    }

    private static String commentText(HometownTweetDetailActivity activity, int group) {
        // Builds a fresh group view with a null convertView, so groups not laid out on screen,
        // like group 11, can still be read.
        View row = comments(activity).getGroupView(group, true, null, (ViewGroup) activity.findViewById(R.id.holder_tweet_header_expandableListView));
        return ((TextView) row.findViewById(R.id.holder_tweet_detail_content)).getText().toString();
    }

    @Test
    public void showsThePostAndPagesItsComments() {
        HometownTweetDetailActivity activity = open("t1");
        assertEquals("老乡小王", text(activity, R.id.holder_name));
        assertEquals("湖南 长沙", text(activity, R.id.holder_address));
        assertEquals("今晚的月亮好圆，家乡的夜空也是这样吗？", text(activity, R.id.holder_content));
        // An image post: the picture shows and the video frame is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.holder_picture).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.player_frame).getVisibility());
        assertEquals("♡ 1", text(activity, R.id.holder_like));
        assertEquals("💬 12", text(activity, R.id.holder_comment));
        assertEquals("1人赞过", text(activity, R.id.txt_like_number));
        // INVISIBLE, not GONE, so the delete slot keeps its space; the toggle is gone for this
        // short text, unlike t3 below.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.holder_delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.holder_tv_toggle).getVisibility());

        // The first page holds 10 comments, newest first: the top one ends in #12, matching the
        // post's count of 12.
        assertEquals(10, comments(activity).getGroupCount());
        assertEquals("想家了 #12", commentText(activity, 0));
        ExpandableListView list = activity.findViewById(R.id.holder_tweet_header_expandableListView);
        // Selecting row 9, the last loaded, brings the next page; 12 groups means it added the
        // remaining 2, ending with #1, which carries the first-comment mark.
        list.setSelection(9);
        waitFor(() -> comments(activity).getGroupCount() == 12);
        assertEquals("好美啊 #1", commentText(activity, 11));
        View first = comments(activity).getGroupView(11, true, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.holder_tweet_detail_fist_comment).getVisibility());
    }

    @Test
    public void aCommentShowsAtOnceAndItsAuthorDeletesIt() {
        HometownTweetDetailActivity activity = open("t1");
        // a comment on another post leaves this one alone
        CommentCountManager.getInstance().notifyCommentCountChangeEvent(99, "t2");
        CommentCountManager.getInstance().notifyCommentEvent("add", "t2", null, "c99", "别处的评论");
        pass(100);
        assertEquals("💬 12", text(activity, R.id.holder_comment));
        assertEquals(10, comments(activity).getGroupCount());

        // Child 0 of the input bar is the text field and child 1 the send button.
        ViewGroup input = activity.findViewById(R.id.frag_tweet_detail_comment);
        ((EditText) input.getChildAt(0)).setText("想念家乡的味道");
        input.getChildAt(1).performClick();
        // The new comment goes on top at once and the count becomes 13 on the page and on the
        // server.
        waitFor(() -> comments(activity).getGroupCount() == 11);
        assertEquals("想念家乡的味道", commentText(activity, 0));
        assertEquals("💬 13", text(activity, R.id.holder_comment));
        assertEquals(13, HometownRoutes.tweet("t1").get("comments"));

        // someone else's comment offers no deletion
        ExpandableListView list = activity.findViewById(R.id.holder_tweet_header_expandableListView);
        // Long-clicking someone else's comment must open no dialog, so the latest dialog is
        // compared by identity before and after.
        Dialog before = ShadowDialog.getLatestDialog();
        comments(activity).getGroupView(1, true, null, list).performLongClick();
        pass(50);
        assertEquals(before, ShadowDialog.getLatestDialog());

        // The host's own comment, group 0, gets the sheet; item 0 asks for confirmation, and
        // confirming deletes it, shows a toast and returns the count to 12.
        comments(activity).getGroupView(0, true, null, list).performLongClick();
        pass(50);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sheet");
        ((AlertDialog) sheet.getDialog()).getListView().performItemClick(null, 0, 0);
        pass(50);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm.getWindow().getDecorView(), "确定删除这条评论吗？"));
        confirm.findViewById(R.id.positiveBtn).performClick();
        waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()) && comments(activity).getGroupCount() == 10);
        assertEquals("想家了 #12", commentText(activity, 0));
        assertEquals("💬 12", text(activity, R.id.holder_comment));
        assertEquals(12, HometownRoutes.tweet("t1").get("comments"));
    }

    @Test
    public void tappingACommentAimsTheInputAtItsAuthorAndTheReplyReloadsTheList() {
        HometownTweetDetailActivity activity = open("t1");
        ExpandableListView list = activity.findViewById(R.id.holder_tweet_header_expandableListView);
        View row = comments(activity).getGroupView(0, true, null, list);
        String author = ((TextView) row.findViewById(R.id.holder_tweet_detail_name)).getText().toString();
        // The author's name is read from the row, so the hint check follows the data rather than a
        // fixed name.
        click(row);
        ViewGroup input = activity.findViewById(R.id.frag_tweet_detail_comment);
        assertEquals("回复 " + author + "：", ((EditText) input.getChildAt(0)).getHint().toString());
        ((EditText) input.getChildAt(0)).setText("我也是");
        input.getChildAt(1).performClick();
        // After the reply the list is loaded again: 10 groups with the reply on top, the hint back
        // to its default, and the server count 13.
        waitFor(() -> "我也是".equals(commentText(activity, 0)));
        assertEquals(10, comments(activity).getGroupCount());
        assertEquals("说点什么...", ((EditText) input.getChildAt(0)).getHint().toString());
        assertEquals(13, HometownRoutes.tweet("t1").get("comments"));
    }

    @Test
    public void theLikedRowOpensAllLikers() {
        HometownTweetDetailActivity activity = open("t1");
        // The arrow in the liked row opens TweetLikesAllActivity, whose list shows the likers once
        // loaded.
        activity.findViewById(R.id.btn_like_next).performClick();
        TweetLikesAllActivity likers = Robolectric.buildActivity(TweetLikesAllActivity.class, nextStarted(TweetLikesAllActivity.class)).setup().get();
        ListView names = likers.findViewById(R.id.hometown_list);
        waitFor(() -> names.getAdapter() != null);
        assertEquals("夜猫子阿青", names.getAdapter().getItem(0));
    }

    @Test
    public void likeAndFollowChangeOnTheServerAndInTheView() {
        HometownTweetDetailActivity activity = open("t1");
        // A like fills the heart and raises the count to 2 on the page, in the liked-avatar list
        // and on the server; a second click undoes it.
        click(activity.findViewById(R.id.holder_like));
        waitFor(() -> text(activity, R.id.holder_like).equals("♥ 2"));
        assertEquals("2人赞过", text(activity, R.id.txt_like_number));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_liked)).getAdapter().getItemCount());
        assertEquals(2, HometownRoutes.tweet("t1").get("likes"));
        click(activity.findViewById(R.id.holder_like));
        waitFor(() -> text(activity, R.id.holder_like).equals("♡ 1"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_liked)).getAdapter().getItemCount());

        assertEquals("+ 关注", text(activity, R.id.holder_follow));
        // Following turns the button to the followed label and records on the server that the host
        // follows u2001.
        click(activity.findViewById(R.id.holder_follow));
        waitFor(() -> text(activity, R.id.holder_follow).equals("已关注"));
        assertTrue(HometownRoutes.follows(mHostId, "u2001"));
    }

    @Test
    public void aClosedPageTakesNoMoreLikesOrFollows() {
        HometownTweetDetailActivity.start(app(), "t1", 0);
        ActivityController<HometownTweetDetailActivity> controller = Robolectric.buildActivity(HometownTweetDetailActivity.class,
                nextStarted(HometownTweetDetailActivity.class)).setup();
        waitFor(() -> controller.get().findViewById(R.id.holder_name) != null);
        // Views are held before destroy so they can be checked after; like and follow events sent
        // after destroy must leave them as they were.
        TextView likers = controller.get().findViewById(R.id.txt_like_number);
        TextView follow = controller.get().findViewById(R.id.holder_follow);
        controller.pause().stop().destroy();
        LikeManager.getInstance().notifyLikeStatusChange(1, 2, "t1");
        FollowManager.getInstance().notifyFollowStatusChange(1, "u2001");
        assertEquals("1人赞过", likers.getText().toString());
        assertEquals("+ 关注", follow.getText().toString());
    }

    @Test
    public void longTextFoldsToFourLines() {
        // t3's text is long enough to fold: four lines with the toggle shown, unlimited after a
        // tap, four again after another.
        HometownTweetDetailActivity activity = open("t3");
        TextView content = activity.findViewById(R.id.holder_content);
        TextView toggle = activity.findViewById(R.id.holder_tv_toggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(4, content.getMaxLines());
        toggle.performClick();
        assertEquals("收起全文", toggle.getText().toString());
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
        toggle.performClick();
        assertEquals(4, content.getMaxLines());
    }

    @Test
    public void aVideoOffWifiAsksBeforeItPlaysFullScreen() {
        // The active network is made a connected mobile one, so the video tap goes through the
        // network check.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        HometownTweetDetailActivity activity = open("t2");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_frame).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_icon).getVisibility());
        // The duration shows as minutes and seconds, and the play count in the view's shortened
        // form.
        assertEquals("01:15", text(activity, R.id.holder_tweet_detail_video_duration));
        assertEquals("1.5W", text(activity, R.id.holder_tweet_detail_video_play_count));

        activity.findViewById(R.id.player_frame).performClick();
        pass(50);
        // The prompt sits in the detail fragment's child fragment manager, tagged with the dialog
        // class's simple name; accepting it starts FancyBrowserVideoActivity with the serialized
        // post.
        TweetDetailFragment detail = (TweetDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tweet_detail_container);
        DialogFragment ask = (DialogFragment) detail.getChildFragmentManager().findFragmentByTag(NetworkCheckDialogFragment.class.getSimpleName());
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TweetModel played = (TweetModel) nextStarted(FancyBrowserVideoActivity.class).getSerializableExtra(FancyBrowserVideoActivity.EXTRA_TWEET);
        assertEquals("t2", played.tweet.id);
    }
}
