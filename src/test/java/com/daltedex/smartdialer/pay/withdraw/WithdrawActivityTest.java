/*
 * Tests how the withdraw home opens and loads. It covers starting the page from a service, and
 * showing the error page until sign-in and then the stub server's home after a retry. It also
 * checks opening the history from the right-hand button and listing the one withdrawal that
 * bindAndVerify leaves.
 */
package com.daltedex.smartdialer.pay.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;

import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pay.withdraw.view.WithdrawFragment;
import com.daltedex.smartdialer.pay.withdraw.view.WithdrawHistoryActivity;
import com.tordabex.matrix_sleep.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J52: the withdraw home from the server, its error page with retry, and the history. */
public class WithdrawActivityTest extends WithdrawTestBase {

    /** A service of the app that opens the page. */
    public static class Opener extends Service {
        /**
         * Only a context is needed, so binding returns nothing.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void startFromAServiceOpensThePageInANewTask() {
        // A service is not an activity, so the started intent must carry FLAG_ACTIVITY_NEW_TASK,
        // checked below.
        WithdrawActivity.start(Robolectric.setupService(Opener.class));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void showsTheHomeAfterARetryAndOpensTheHistory() {
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // Before signIn the load fails, yet the title is already set.
        waitFor(() -> page(activity) instanceof ErrorFragment);
        assertEquals("零钱提现", text(activity, R.id.title));

        // Signing in and then tapping the error page's retry loads the home.
        signIn();
        activity.findViewById(R.id.page_hint_button).performClick();
        waitFor(() -> page(activity) instanceof WithdrawFragment);
        assertEquals("25.8", text(activity, R.id.withdraw_balance));
        assertEquals("未绑定支付宝，提现时绑定", text(activity, R.id.withdraw_account));

        activity.findViewById(R.id.right).performClick();
        // Read from the activity's own shadow, since the activity started the history page.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WithdrawHistoryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void historyListsTheWithdrawals() {
        signIn();
        bindAndVerify();
        WithdrawHistoryActivity history = Robolectric.buildActivity(WithdrawHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.withdraw_history_list);
        waitFor(() -> list.getAdapter() != null);
        // bindAndVerify leaves one withdrawal of 1 unit, listed as under review with 0.98
        // arriving.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("提现1元，到账0.98元，审核中"));
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
