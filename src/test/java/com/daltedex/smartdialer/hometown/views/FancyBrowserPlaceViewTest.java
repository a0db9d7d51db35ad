/*
 * Robolectric tests for the full-screen video card inside FancyBrowserVideoActivity. setUp logs
 * in, gives ShadowMediaPlayer a 75-second entry for tweet t2's video URL so the player can prepare
 * it, fires the activity's start helper, and builds the activity from the intent that helper sent.
 * Tests check the bound post fields, playback and pause in the player, the comment prompt and
 * comment sheet, and how like, follow and comment-count broadcasts reach attached cards.
 * Server-side effects are confirmed by reading tweet counters from the stub HometownRoutes server.
 */
package com.daltedex.smartdialer.hometown.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.smartdialer.hometown.FancyBrowserVideoActivity;
import com.daltedex.smartdialer.contact.follow.FollowManager;
import com.daltedex.smartdialer.hometown.HometownTestBase;
import com.daltedex.smartdialer.hometown.fragments.VideoCommentContainerDialogFragment;
import com.daltedex.smartdialer.hometown.handler.CommentCountManager;
import com.daltedex.smartdialer.hometown.handler.LikeManager;
import com.daltedex.smartdialer.hometown.module.SourceType;
import com.daltedex.smartdialer.hometown.views.ijkplayer.IjkVideoView;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stub.server.HometownRoutes;

public class FancyBrowserPlaceViewTest extends HometownTestBase {
    private FancyBrowserVideoActivity mActivity;

    @Before
    public void setUp() {
        login();
        TweetModel video = tweet("t2");
        // MediaInfo takes the duration and the preparation delay in milliseconds: 75000 ms long,
        // prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.tweet.video.url), new ShadowMediaPlayer.MediaInfo(75000, 0));
        FancyBrowserVideoActivity.start(app(), video, SourceType.SEQUENCE_PLAYBACK);
        // Building from the captured intent gives the activity the same extras the start helper
        // put in.
        mActivity = Robolectric.buildActivity(FancyBrowserVideoActivity.class, nextStarted(FancyBrowserVideoActivity.class)).setup().get();
        // Gives queued work 100 ms to run before each test reads the screen.
        pass(100);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * The returned cast only works because the dialog was just asserted to be a
     * VideoCommentDialog, which must therefore be an AlertDialog.
     */
    private AlertDialog openCommentInput() {
        click(mActivity.findViewById(R.id.layout_fancy_browser_video_comment));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VideoCommentDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void bindsThePostAndPlaysItInTheSharedPlayer() {
        assertEquals("夜猫子阿青", text(R.id.layout_fancy_browser_video_name));
        assertEquals("睡前十分钟的雨声，分享给大家", text(R.id.layout_fancy_browser_video_content));
        // The like and comment counters for t2 start at zero.
        assertEquals("♡ 0", text(R.id.layout_fancy_browser_video_container_like));
        assertEquals("💬 0", text(R.id.layout_fancy_browser_video_container_comment));
        assertEquals("+ 关注", text(R.id.layout_fancy_browser_video_follow));
        assertEquals("抢首评，赢现金奖励～", text(R.id.layout_fancy_browser_video_comment));

        FrameLayout container = mActivity.findViewById(R.id.layout_fancy_browser_video_container);
        assertTrue(container.getChildAt(0) instanceof FancyBrowserPlayerView);
        // Relies on the nesting: the container's first child is the card player view, whose first
        // child is the IjkVideoView.
        IjkVideoView player = (IjkVideoView) ((FancyBrowserPlayerView) container.getChildAt(0)).getChildAt(0);
        waitFor(() -> player.getState() == IjkVideoView.STATE_PLAYING);
        // Playback reports a play to the stub server, whose counter for t2 is then expected to
        // read 15001.
        waitFor(() -> (int) HometownRoutes.tweet("t2").get("plays") == 15001);

        // The pause is checked right after the click without waiting, so the tap toggles the
        // player synchronously and brings back the play icon.
        container.getChildAt(0).performClick();
        assertEquals(IjkVideoView.STATE_PAUSED, player.getState());
        assertEquals(android.view.View.VISIBLE, mActivity.findViewById(R.id.layout_fancy_browser_video_play_icon).getVisibility());
    }

    @Test
    public void thePromptSendsACommentButRefusesBlankOnes() {
        AlertDialog dialog = openCommentInput();
        // The input is the first child of the dialog's custom frame and must be looked up again
        // for each new dialog.
        EditText input = (EditText) ((android.view.ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        // Whitespace-only input is refused with a toast, and the server comment count stays at 0.
        input.setText("   ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the toast be posted before its text is read.
        pass(50);
        assertEquals("不能发送空白评论！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, HometownRoutes.tweet("t2").get("comments"));

        dialog = openCommentInput();
        input = (EditText) ((android.view.ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        // Text with surrounding spaces is accepted; the count then reads 1 both on screen and on
        // the server.
        input.setText(" 好听 ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(R.id.layout_fancy_browser_video_container_comment).equals("💬 1"));
        assertEquals(1, HometownRoutes.tweet("t2").get("comments"));
    }

    @Test
    public void theCommentCountOpensTheCommentSheet() {
        click(mActivity.findViewById(R.id.layout_fancy_browser_video_container_comment));
        // The sheet is found by the fragment tag it is added under.
        VideoCommentContainerDialogFragment sheet = (VideoCommentContainerDialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("VideoCommentContainerDialogFragment");
        // The sheet's view is created later, so the wait checks for it before reading the
        // empty-list title.
        waitFor(() -> sheet.getView() != null
                && "还没有评论，快来抢首评".equals(((TextView) sheet.getView().findViewById(R.id.video_comment_title)).getText().toString()));
        assertEquals(0, ((ListView) sheet.getView().findViewById(R.id.video_comment_list)).getCount());
    }

    @Test
    public void aReattachedCardStillTakesLikesAndFollows() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // The card is the content view's first child; removing and re-adding it detaches and
        // reattaches it, and the broadcasts below must still reach it.
        View card = content.getChildAt(0);
        content.removeView(card);
        content.addView(card);
        // The like text then shows the count 3 passed here.
        LikeManager.getInstance().notifyLikeStatusChange(1, 3, "t2");
        // The follow button flips for this broadcast, so t2's author id must be u2002.
        FollowManager.getInstance().notifyFollowStatusChange(1, "u2002");
        assertEquals("♥ 3", text(R.id.layout_fancy_browser_video_container_like));
        assertEquals("已关注", text(R.id.layout_fancy_browser_video_follow));
    }

    @Test
    public void aCardNotYetBoundOrWithoutAuthorLetsOtherCardsEventsPass() {
        // A second card, attached but not yet bound to any post, so it has to ignore the
        // broadcasts that follow.
        FancyBrowserPlaceView card = new FancyBrowserPlaceView(mActivity);
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(card);
        LikeManager.getInstance().notifyLikeStatusChange(1, 3, "t2");
        CommentCountManager.getInstance().notifyCommentCountChangeEvent(4, "t2");
        TweetModel noAuthor = tweet("t3");
        // Binding t3 without an author, then tapping the avatar and sending a follow broadcast,
        // must not throw; the original card still shows the new comment count 4 and the followed
        // state.
        noAuthor.user = null;
        card.bindPlace(noAuthor);
        card.findViewById(R.id.layout_fancy_browser_video_avatar).performClick();
        FollowManager.getInstance().notifyFollowStatusChange(1, "u2002");
        assertEquals("💬 4", text(R.id.layout_fancy_browser_video_container_comment));
        assertEquals("已关注", text(R.id.layout_fancy_browser_video_follow));
    }
}
