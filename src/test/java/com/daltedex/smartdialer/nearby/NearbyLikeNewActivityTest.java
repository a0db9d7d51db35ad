/*
 * Robolectric tests for NearbyLikeNewActivity, the list of praises a user has received. setUp
 * resets the stub NearbyRoutes server, logs in, waits until login completes and keeps the host
 * user id. list waits until the container holds a NearbyLikeNewsFragment with a view and lays out
 * its RecyclerView; row lays it out again and returns the item view at a position. Tests cover
 * paging with a header and footer, praising back, opening a profile, another user's empty and
 * error pages with a retry, and opening the page while logged out.
 */
package com.daltedex.smartdialer.nearby;

import static com.daltedex.smartdialer.nearby.NearbyTestUtil.app;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.until;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.click;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.layout;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.page;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.personalprofile.PersonProfileActivity;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.NoDataFragment;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.server.NearbyRoutes;

public class NearbyLikeNewActivityTest extends AppTest {
    private String mUserId;

    @Before
    public void setUp() {
        NearbyRoutes.reset();
        AccountUtil.login(app(), "test");
        until(AccountUtil::isLogged);
        mUserId = ContactManager.getInst().getHostUserId();
    }

    private static NearbyLikeNewActivity start(Intent intent) {
        // setup() drives the activity through create, start and resume, so its fragment can be
        // added.
        return Robolectric.buildActivity(NearbyLikeNewActivity.class, intent).setup().get();
    }

    private static RecyclerView list(NearbyLikeNewActivity activity) {
        until(() -> page(activity, R.id.act_nearby_like_news_container) instanceof NearbyLikeNewsFragment
                && page(activity, R.id.act_nearby_like_news_container).getView() != null);
        return layout((RecyclerView) page(activity, R.id.act_nearby_like_news_container).getView());
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the call would fail with NullPointerException for a row off screen.
        return layout(list).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsWhoPraisedMePageByPageAndPraisesBack() {
        // Adds twelve praises from ids u900 to u909, u9010 and u9011; the header expects 15, so
        // the reset stub already holds three for this user.
        for (int i = 0; i < 12; i++) {
            NearbyRoutes.praise("u90" + i, mUserId);
        }
        NearbyLikeNewActivity activity = start(NearbyLikeNewActivity.getStartIntent());
        RecyclerView list = list(activity);
        assertEquals("收到了15朵花", ((TextView) row(list, 0).findViewById(R.id.holder_nearby_like_total_praise_text)).getText().toString());
        // the header, the first page of 10 and the footer; the footer in sight loads the last 5
        until(() -> layout(list).getAdapter().getItemCount() == 17);
        // The footer at the last position, 16, hides once nothing is left to load.
        assertEquals(View.GONE, row(list, 16).findViewById(R.id.holder_load_more_nearby_like_root).getVisibility());

        // Position 1 is the newest row, and the praise-back and profile checks below show it
        // belongs to u2005, not to one of the twelve ids added above.
        View newest = row(list, 1);
        assertEquals("海浪声", ((TextView) newest.findViewById(R.id.holder_nearby_like_nickname)).getText().toString());
        TextView praiseBack = (TextView) newest.findViewById(R.id.holder_nearby_like_praise_back);
        assertEquals("回赠", praiseBack.getText().toString());
        // Praising back sends one praise to u2005 and changes the row label.
        click(praiseBack);
        until(() -> NearbyRoutes.praiseCount("u2005") == 1);
        assertEquals("已回赠", ((TextView) row(list, 1).findViewById(R.id.holder_nearby_like_praise_back)).getText().toString());

        click(row(list, 1));
        // Tapping the row opens the profile with that row's user id.
        assertEquals("u2005", shadowOf(app()).getNextStartedActivity().getStringExtra(PersonProfileActivity.EXTRA_USER_ID));
    }

    @Test
    public void anotherUsersListEmptyErrorAndLoggedOut() {
        NearbyLikeNewActivity other = start(NearbyLikeNewActivity.getStartIntent("u2006"));
        // A user with no praises gets the NoDataFragment page.
        until(() -> { return page(other, R.id.act_nearby_like_news_container) instanceof NoDataFragment; });
        pass(50);
        assertEquals("还没有人给TA送花", ((TextView) page(other, R.id.act_nearby_like_news_container).getView()
                .findViewById(R.id.page_hint_text)).getText().toString());

        // The host's praise to u2006 is added before the failing load, so after the retry the list
        // holds 1 header + 1 praise + 1 footer = 3 items.
        NearbyRoutes.praise(mUserId, "u2006");
        String cookie = PrefEssentialUtil.getKeyString("seattle_tp_cookie", "");
        // The saved cookie is replaced with an expired token so the load fails and shows
        // ErrorFragment; it is restored before the retry so the retry succeeds.
        PrefEssentialUtil.setKey("seattle_tp_cookie", "auth_token=expired");
        NearbyLikeNewActivity failed = start(NearbyLikeNewActivity.getStartIntent("u2006"));
        until(() -> page(failed, R.id.act_nearby_like_news_container) instanceof ErrorFragment);
        pass(50);
        PrefEssentialUtil.setKey("seattle_tp_cookie", cookie);
        click(page(failed, R.id.act_nearby_like_news_container).getView().findViewById(R.id.page_hint_button));
        RecyclerView list = list(failed);
        assertEquals(3, list.getAdapter().getItemCount());
        // On this row, the host's own praise on another user's list, the praise-back button is
        // hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.holder_nearby_like_praise_back).getVisibility());

        AccountUtil.logout(app(), true);
        NearbyLikeNewActivity loggedOut = start(NearbyLikeNewActivity.getStartIntent("u2006"));
        pass(500);
        // When logged out, no page is put in the container and the activity is still not finishing
        // after 500 ms.
        assertNull(page(loggedOut, R.id.act_nearby_like_news_container));
        assertTrue(!loggedOut.isFinishing());
    }
}
