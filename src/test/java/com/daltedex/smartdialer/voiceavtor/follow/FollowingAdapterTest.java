/*
 * Drives FollowingAdapter inside a Robolectric activity, with a RecyclerView laid out at a fixed
 * size so that rows are bound and their texts and visibility can be read back. Each test fills the
 * adapter from follows(), which puts mHostId at position 3 and a null source at position 4. The
 * click listener set in setUp records each callback as "kind userId" in mCalls, so a test can
 * check both the order and the targets of its clicks. login() from HometownTestBase runs before
 * the adapter is built.
 */
package com.daltedex.smartdialer.voiceavtor.follow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltedex.smartdialer.hometown.HometownTestBase;
import com.daltedex.smartdialer.voiceavtor.model.FollowModel;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FollowingAdapterTest extends HometownTestBase {
    private RecyclerView mList;
    private FollowingAdapter mAdapter;
    /**
     * Filled only by the click listener in setUp, in the order the callbacks fire. JUnit builds a
     * new test object for each method, so every test starts with an empty list.
     */
    private final List<String> mCalls = new ArrayList<>();

    @Before
    public void setUp() {
        // Signs in before anything is built; the row that follows() gives mHostId is then expected
        // to hide its follow control.
        login();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new RecyclerView(activity);
        // Without a layout manager the RecyclerView lays out no children, so
        // findViewHolderForAdapterPosition would find nothing.
        mList.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(mList);
        mAdapter = new FollowingAdapter();
        mList.setAdapter(mAdapter);
        mAdapter.setOnFollowItemClickListener(new FollowingAdapter.OnFollowItemClickListener() {
            @Override
            public void onInfoItemClick(View view, String userId) {
                mCalls.add("info " + userId);
            }

            @Override
            public void onFollowClick(View view, String userId) {
                mCalls.add("follow " + userId);
            }

            @Override
            public void onUnFollowClick(View view, String userId) {
                mCalls.add("unfollow " + userId);
            }

            // Records nothing; no test here clicks a chat room.
            @Override
            public void onChatRoomClick(View view, String roomId, String creator) {
            }
        });
    }

    /**
     * Measures and lays out again on every call, so adapter changes made since the last call are
     * bound before the lookup. The 3000 px height leaves room for every row of these short lists.
     * A position with no bound holder returns null, which throws here.
     */
    private View row(int position) {
        mList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 720, 3000);
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The cast fails if the id in that row is not a TextView.
     */
    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh ArrayList on each call, so set() and subList() in one test never alias
     * another call's list. The last argument picks the follow-state label checked in the first
     * test: 0, 1 and 2 give three different texts. The source strings pick the source label, and
     * null gives the unknown-source text.
     */
    private List<FollowModel> follows() {
        return new ArrayList<>(Arrays.asList(
                new FollowModel("u2001", "老乡小王", "chat_room", null, 1),
                new FollowModel("u2002", "夜猫子阿青", "profile", null, 2),
                new FollowModel("u2003", "早睡早起", "fellow_townsman_circle_c1", null, 0),
                new FollowModel(mHostId, "小明", "meet", null, 1),
                new FollowModel("u2004", "路人", null, null, 0)));
    }

    @Test
    public void showsTheFollowsWithSourceAndStateAndTheFooter() {
        mAdapter.setFollowModelList(follows());
        mAdapter.setLoadMoreStatus(LoadMoreStatus.LOADING);
        // 6 = the five follows plus the footer row at position 5.
        assertEquals(6, mAdapter.getItemCount());
        assertEquals("老乡小王", text(0, R.id.nickname_tv));
        assertEquals("来自聊天室", text(0, R.id.source_tv));
        assertEquals("已关注", text(0, R.id.following_state_content_tv));
        assertEquals("来自个人主页", text(1, R.id.source_tv));
        assertEquals("互相关注", text(1, R.id.following_state_content_tv));
        assertEquals("来自老乡圈", text(2, R.id.source_tv));
        assertEquals("关注", text(2, R.id.following_state_content_tv));
        // Position 3 is mHostId's own row, whose follow wrapper is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.following_state_wrapper).getVisibility());
        assertEquals("来源未知", text(4, R.id.source_tv));
        assertEquals("加载中...", text(5, R.id.holder_load_more_hint));
        // Only the status changes; text() lays the list out again, so the same footer position is
        // rebound with the failure text.
        mAdapter.setLoadMoreStatus(LoadMoreStatus.FAILED);
        assertEquals("加载失败", text(5, R.id.holder_load_more_hint));

        // Row 0 has state 1 and row 2 has state 0, so clicking their wrappers gives unfollow and
        // then follow. A click on the whole of row 1 gives info, which matches the expected order.
        row(0).findViewById(R.id.following_state_wrapper).performClick();
        row(2).findViewById(R.id.following_state_wrapper).performClick();
        row(1).performClick();
        assertEquals(Arrays.asList("unfollow u2001", "follow u2003", "info u2002"), mCalls);
    }

    @Test
    public void setFollowedUpdatesOrRemovesOnlyThatUsersRow() {
        mAdapter.setFollowModelList(follows());
        // Changes u2003 from state 0 to state 1 without removing it, so row 2 now shows the label
        // row 0 showed in the first test.
        mAdapter.setFollowed("u2003", 1, false);
        assertEquals("已关注", text(2, R.id.following_state_content_tv));
        // With true the row is removed: the count goes from 6 to 5 (four follows plus the footer),
        // and u2002 moves up to position 0.
        mAdapter.setFollowed("u2001", 0, true);
        assertEquals(5, mAdapter.getItemCount());
        assertEquals("夜猫子阿青", text(0, R.id.nickname_tv));
        // An id that is in no row leaves both the count and the rows as they were.
        mAdapter.setFollowed("nobody", 0, true);
        assertEquals(5, mAdapter.getItemCount());
        assertEquals("夜猫子阿青", text(0, R.id.nickname_tv));
    }

    /**
     * The view first bound for the host at position 3 has its wrapper INVISIBLE. After the list is
     * replaced with one that has no host, each of the five rows must be VISIBLE, so binding has to
     * set visibility back instead of keeping the reused view's state. The loop covers the follows
     * only, not the footer.
     */
    @Test
    public void aRowReusedAfterTheHostsOwnRowShowsItsFollowButton() {
        mAdapter.setFollowModelList(follows());
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.following_state_wrapper).getVisibility());
        List<FollowModel> others = follows();
        others.set(3, new FollowModel("u2005", "夜跑者", "meet", null, 0));
        mAdapter.setFollowModelList(others);
        for (int i = 0; i < others.size(); i++) {
            assertEquals(View.VISIBLE, row(i).findViewById(R.id.following_state_wrapper).getVisibility());
        }
    }

    @Test
    public void moreFollowsOnAnEmptyListBringTheFooter() {
        // On an empty adapter the first two follows land at positions 0 and 1, and the third call
        // appends at position 2. The count is then 4: three follows plus the footer.
        mAdapter.addFollowInfos(follows().subList(0, 2));
        assertEquals("老乡小王", text(0, R.id.nickname_tv));
        mAdapter.addFollowInfos(follows().subList(2, 3));
        assertEquals("早睡早起", text(2, R.id.nickname_tv));
        assertEquals(4, mAdapter.getItemCount());
    }
}
