/*
 * Tests the sincere match dialog's timed flow. setUp routes Rx's computation scheduler to a
 * TestScheduler, logs in and builds a plain base activity to host the dialog; tearDown removes the
 * hook so later tests run on real schedulers. Each test shows the dialog under the tag "match",
 * then steps the clock one second at a time. It checks the counter, the result, the countdown, and
 * whether a chat starts or the dialog closes.
 */
package com.daltedex.smartdialer.nearby;

import static com.daltedex.smartdialer.nearby.NearbyTestUtil.app;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.until;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.voiceavtor.ChatPanelActivity;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stub.server.NearbyRoutes;

/** The match dialog's clock (Rx computation scheduler) is a test scheduler: its seconds pass on demand. */
public class SincereMatchDialogFragmentTest extends AppTest {
    /**
     * Every computation-scheduled timer reaches this clock through the hook; time moves only when
     * seconds() advances it.
     */
    private final TestScheduler mClock = new TestScheduler();
    private AppCompatActivity mActivity;
    private SincereMatchDialogFragment mDialog;

    @Before
    public void setUp() {
        NearbyRoutes.reset();
        // Installed before the dialog is built, so each timer it starts uses the test clock.
        RxJavaHooks.setOnComputationScheduler(scheduler -> mClock);
        AccountUtil.login(app(), "test");
        until(AccountUtil::isLogged);
        mActivity = Robolectric.buildActivity(TPBaseAppCompatActivity.class).setup().get();
        mDialog = SincereMatchDialogFragment.newInstance();
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    private void show() {
        mDialog.show(mActivity.getSupportFragmentManager(), "match");
        idle();
    }

    /** Lets the timer subscribe (on an io thread), then lets the seconds pass one by one. */
    private void seconds(int count) {
        for (int i = 0; i < count; i++) {
            try {
                // A real wait lets the subscription made on an io thread take hold; without it the
                // advance could pass before the timer exists.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            mClock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle();
        }
    }

    private String text(int id) {
        return ((TextView) mDialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void matchesAWaitingUserAndOpensTheChat() {
        // With u2001 waiting in the stub queue, the second second brings a match.
        NearbyRoutes.joinSincereQueue("u2001");
        show();
        seconds(1);
        // The counter shows elapsed seconds plus one: one second in, it reads 2, and after 30 it
        // reads 31 in the timeout test.
        assertEquals("正在匹配 2", text(R.id.frag_sincere_matching_text));
        seconds(1);
        until(() -> "匹配成功".equals(text(R.id.frag_sincere_matching_text)));
        assertEquals(View.VISIBLE, mDialog.getView().findViewById(R.id.frag_sincere_match_other_headview).getVisibility());
        seconds(1);
        // After the match a countdown runs on the button; 3 more seconds open the chat with u2001
        // and dismiss the dialog.
        assertEquals("去玩游戏 2", text(R.id.frag_sincere_match_button));
        seconds(3);
        until(() -> {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            return intent != null && "u2001".equals(intent.getStringExtra(ChatPanelActivity.EXTRA_USER_ID));
        });
        until(() -> mActivity.getSupportFragmentManager().findFragmentByTag("match") == null);
    }

    @Test
    public void aMatchWithoutTheOtherUsersInfoCountsDownAndCloses() {
        // A match with u9001 carries no other user's info, so no chat opens and the dialog closes
        // after its countdown.
        NearbyRoutes.joinSincereQueue("u9001");
        show();
        seconds(2);
        until(() -> "匹配成功".equals(text(R.id.frag_sincere_matching_text)));
        seconds(4);
        until(() -> mActivity.getSupportFragmentManager().findFragmentByTag("match") == null);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void timesOutAfterAMinuteAndCloses() {
        show();
        seconds(30);
        assertEquals("正在匹配 31", text(R.id.frag_sincere_matching_text));
        // 61 seconds in total end the search with a retry button, and 3 more close the dialog
        // without starting anything.
        seconds(31);
        assertEquals("暂时没有匹配到，稍后再试吧", text(R.id.frag_sincere_matching_text));
        assertEquals("重试", text(R.id.frag_sincere_match_button));
        seconds(3);
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("match"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aTapWhileMatchingCancels() {
        show();
        seconds(1);
        // A tap on the button during matching dismisses the dialog at once.
        click(mDialog.getView().findViewById(R.id.frag_sincere_match_button));
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("match"));
    }
}
