/*
 * Exercises the task center: the login prompt for a signed-out user, the task list fetched from
 * the server routes, the loading and error pages with retry, a refresh after a task is completed,
 * and the wallet entry with its timed hint. Tests that need an account call login() themselves.
 * One test swaps RxJava's io scheduler through RxJavaHooks, so tearDown resets the hooks even when
 * an assertion fails first.
 */
package com.daltedex.smartdialer.hometown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.hometown.fragments.TaskCenterFragment;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.voip.c2c.assetinfo.view.AssetCenter;
import com.tordabex.matrix_sleep.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

public class TaskCenterActivityTest extends HometownTestBase {

    @Before
    public void setUp() {
        // With this preference true the hint shows; the last test expects a wallet click to turn
        // it false.
        PrefUtil.setKey("task_center_wallet_hint_click", true);
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    /**
     * The container holds a loading or error fragment first, so this waits for TaskCenterFragment
     * and its view; the list then has one child row per task.
     */
    private static LinearLayout tasks(TaskCenterActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.task_center_fragment_container) instanceof TaskCenterFragment
                && activity.getSupportFragmentManager().findFragmentById(R.id.task_center_fragment_container).getView() != null);
        return activity.findViewById(R.id.task_center_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutAsksToLogInThenShowsTheServersTasks() {
        // Signed out, setup shows the login dialog at once; its positive button signs in, and
        // login() adds the profile and mHostId. pause and resume make the activity fetch the
        // tasks.
        logout();
        ActivityController<TaskCenterActivity> controller = Robolectric.buildActivity(TaskCenterActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登录后才能做任务、领奖励哦", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.positiveBtn).performClick();
        waitFor(AccountUtil::isLogged);
        login();
        controller.pause().resume();

        LinearLayout list = tasks(controller.get());
        // Three tasks come from the server data; the first row carries its title, reward and open
        // state.
        assertEquals(3, list.getChildCount());
        assertEquals("首次评论圈子", text(list.getChildAt(0), R.id.task_title));
        assertEquals("+0.50元", text(list.getChildAt(0), R.id.task_reward));
        assertEquals("去完成", text(list.getChildAt(0), R.id.task_state));
    }

    @Test
    public void stillLoggedOutAfterTheLoginDialogCloses() {
        logout();
        ActivityController<TaskCenterActivity> controller = Robolectric.buildActivity(TaskCenterActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        waitFor(AccountUtil::isLogged);
        // Signed out again before resume, the activity finishes instead of loading.
        logout();
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anErrorOffersRetryAndACompletedTaskRefreshesTheList() {
        login();
        // The saved cookie is swapped for an expired token so the fetch fails, and restored before
        // retry.
        String cookie = PrefEssentialUtil.getKeyString("seattle_tp_cookie", "");
        PrefEssentialUtil.setKey("seattle_tp_cookie", "auth_token=expired");
        // io work is held back: the loading page shows while the tasks are fetched
        TestScheduler io = new TestScheduler();
        // Every io scheduler request returns the held TestScheduler until the hooks are reset.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        TaskCenterActivity activity = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        pass(50);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.task_center_fragment_container) instanceof LoadingFragment);
        // Running the held fetch with the expired token yields the error page and its retry
        // button.
        io.triggerActions();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.task_center_fragment_container) instanceof ErrorFragment
                && activity.findViewById(R.id.page_hint_button) != null);
        PrefEssentialUtil.setKey("seattle_tp_cookie", cookie);
        // Reset before retry, so the second fetch runs on the normal io scheduler and needs no
        // trigger.
        RxJavaHooks.reset();
        activity.findViewById(R.id.page_hint_button).performClick();
        LinearLayout list = tasks(activity);
        assertEquals("去完成", text(list.getChildAt(0), R.id.task_state));

        // the first comment completes a task: the list is fetched again
        HometownTweetManager.getInst().publishTweetComment(activity, "t1", null, "第一条评论", 1);
        // tasks() reads the fragment again each time, so this sees the refetched list; the
        // completed row is disabled.
        waitFor(() -> text(tasks(activity).getChildAt(0), R.id.task_state).equals("已完成"));
        assertFalse(tasks(activity).getChildAt(0).findViewById(R.id.task_state).isEnabled());

        // the reward is in the wallet
        AssetCenter wallet = Robolectric.buildActivity(AssetCenter.class).setup().get();
        // The task's reward appears both as the cash total and as the first wallet entry.
        waitFor(() -> ((TextView) wallet.findViewById(R.id.hometown_list_title)).getText().toString().equals("现金 ¥0.50"));
        assertEquals("首次评论小视频   +0.50", ((ListView) wallet.findViewById(R.id.hometown_list)).getAdapter().getItem(0));
    }

    @Test
    public void theWalletOpensTheAssetCenterAndTheHintGoesAfterThreeSeconds() {
        login();
        TaskCenterActivity activity = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        View hint = activity.findViewById(R.id.view_task_award_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The hint hides between 2.9 and 3.1 seconds after setup: still visible after 2900 ms,
        // gone after 200 more.
        pass(2900);
        assertEquals(View.VISIBLE, hint.getVisibility());
        pass(200);
        assertEquals(View.GONE, hint.getVisibility());

        activity.findViewById(R.id.task_center_wallet).performClick();
        // The wallet opens AssetCenter on the cash tab and clears the preference, so a new
        // activity starts with no hint.
        assertEquals("cash", nextStarted(AssetCenter.class).getStringExtra(AssetCenter.EXTRA_TAB));
        assertFalse(PrefUtil.getKeyBoolean("task_center_wallet_hint_click", true));
        TaskCenterActivity again = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.view_task_award_hint).getVisibility());
    }
}
