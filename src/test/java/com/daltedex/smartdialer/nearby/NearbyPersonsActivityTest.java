/*
 * Drives the nearby-persons screen under Robolectric against the stub NearbyRoutes server. Each
 * test resets the server, logs in as "test", stores a complete profile and places the device at a
 * fixed position before starting the activity for its list, hint or error page. Small helpers wait
 * on the main looper for the container's current fragment and lay the list out so rows have views.
 * Others find dialog fragments by their class's simple name and skip started activities until one
 * of a given class. Assertions pair what the screen shows with what the stub recorded: greetings,
 * praise counts, hidden users and reports.
 */
package com.daltedex.smartdialer.nearby;

import static com.daltedex.smartdialer.nearby.NearbyTestUtil.app;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.until;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.click;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.layout;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.locate;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.page;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.pass;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.setProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.personalprofile.PersonProfileActivity;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.ForbiddenUseFragment;
import com.daltedex.smartdialer.pages.fragments.LocateHintFragment;
import com.daltedex.smartdialer.pages.fragments.NoDataFragment;
import com.daltedex.smartdialer.profile.CompleteProfileActivity;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.voiceavtor.ChatPanelActivity;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.NearbyRoutes;

public class NearbyPersonsActivityTest extends AppTest {
    /**
     * Host user id, read only after login; the stub keys hidden, forbidden, greeting and report
     * state by it.
     */
    private String mUserId;

    @Before
    public void setUp() {
        // Runs first so stub state from an earlier test cannot change the counts asserted here.
        NearbyRoutes.reset();
        AccountUtil.login(app(), "test");
        // Login completes in the background, so the host user id is read only once it reports
        // logged in.
        until(AccountUtil::isLogged);
        mUserId = ContactManager.getInst().getHostUserId();
        // With a complete profile no complete-profile hint appears; only the incomplete-profile
        // test overrides this.
        setProfile(mUserId, true);
        // Grants both location permissions and feeds this position; tests that move the device
        // return here before expecting the full list of 11 rows.
        locate(31.2304, 121.4737);
    }

    private static ActivityController<NearbyPersonsActivity> start() {
        // setup() drives the activity through create, start and resume, so its first load is
        // already under way when this returns.
        return Robolectric.buildActivity(NearbyPersonsActivity.class, NearbyPersonsActivity.getStartIntent(3)).setup();
    }

    /** Waits for the list page and lays its rows out. */
    private static RecyclerView list(NearbyPersonsActivity activity) {
        // The container can first hold another page (locate hint, error) or a fragment without a
        // view yet, so both checks must pass before the cast below.
        until(() -> page(activity, R.id.act_nearby_persons_container) instanceof NearbyPersonFragment
                && page(activity, R.id.act_nearby_persons_container).getView() != null);
        // The fragment's root view is the list itself.
        return layout((RecyclerView) page(activity, R.id.act_nearby_persons_container).getView());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Lays out again on each call because a data change leaves holders unbound until the next
        // layout; without it the holder lookup returns null and this throws.
        return layout(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static DialogFragment dialog(NearbyPersonsActivity activity, Class<?> cls) {
        // Dialogs are looked up by a tag equal to their class's simple name.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName()) != null);
        // A short pass lets the dialog's view be created before callers reach into getView().
        pass(50);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
    }

    private static Intent nextStarted(Class<?> cls) {
        ShadowApplication shadow = shadowOf(app());
        Intent[] found = new Intent[1];
        until(() -> {
            Intent intent = shadow.getNextStartedActivity();
            // Started intents for other classes are taken off the queue and dropped, so a later
            // call cannot see them again.
            while (intent != null && !intent.getComponent().getClassName().equals(cls.getName())) {
                intent = shadow.getNextStartedActivity();
            }
            // The array lets the lambda hand the intent out; it is left null only if until times
            // out, which throws first.
            found[0] = intent;
            return intent != null;
        });
        return found[0];
    }

    @Test
    public void showsTheModulesFiltersBySexHidesMeAndHintsOnBack() {
        NearbyPersonsActivity activity = start().get();
        RecyclerView list = list(activity);
        // sincere card, praise summary, banners, the "nearby" header with 6 persons, the footer
        assertEquals(11, list.getAdapter().getItemCount());
        // Row positions follow from the count of 11: 0 card, 1 praise summary, 2 banner, 3 header,
        // 4 to 9 the six persons, 10 footer, so the first person is read at 4 and the footer at
        // 10.
        assertEquals("真心话", text(row(list, 0), R.id.holder_nearby_module_name));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.holder_nearby_module_item3).getVisibility());
        assertEquals("收到了3朵花", text(row(list, 1), R.id.holder_nearby_praise_text));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.holder_nearby_banner_diversion_image2).getVisibility());
        assertEquals("附近的人", text(row(list, 3), R.id.holder_nearby_divider_name));
        assertEquals("晚安小鹿", text(row(list, 4), R.id.holder_nearby_person_item_nickname));
        assertEquals("咫尺不相见，实与千里同", text(row(list, 10), R.id.holder_load_more_nearby_hint));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_nearby_persons_setting).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_nearby_persons_right_hint).getVisibility());

        // Opening the settings popup also hides the right-hand hint.
        click(activity.findViewById(R.id.act_nearby_persons_setting));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.act_nearby_persons_right_hint).getVisibility());
        // Choosing female is saved as a preference and reloads the list.
        click(popup.getContentView().findViewById(R.id.popupwindow_nearby_persons_setting_look_female));
        assertEquals("female", PrefUtil.getKeyString("nearby_persons_look_sex", ""));
        // Waits for the reload itself: 8 rows are the 4 leading rows, 3 female persons and the
        // footer, so the loop below checks positions 4 to 6.
        until(() -> page(activity, R.id.act_nearby_persons_container) instanceof NearbyPersonFragment
                && ((RecyclerView) page(activity, R.id.act_nearby_persons_container).getView()).getAdapter().getItemCount() == 8);
        list = list(activity);
        for (int i = 4; i < 7; i++) {
            assertEquals("♀", text(row(list, i), R.id.holder_nearby_person_item_gender));
        }
        assertEquals("♀", text(activity.getWindow().getDecorView(), R.id.act_nearby_persons_filter_sex));

        click(activity.findViewById(R.id.act_nearby_persons_setting));
        // The popup is fetched again after each click so every step works on the window that click
        // showed.
        popup = shadowOf(app()).getLatestPopupWindow();
        assertEquals("对附近的人隐身", text(popup.getContentView(), R.id.popupwindow_nearby_persons_setting_text_visible_status));
        // The visibility toggle goes through the stub, which records the host as hidden; the
        // second toggle below reverts it.
        click(popup.getContentView().findViewById(R.id.popupwindow_nearby_persons_setting_visible_status));
        until(() -> NearbyRoutes.isHidden(mUserId));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_nearby_persons_visiable_status).getVisibility());
        click(activity.findViewById(R.id.act_nearby_persons_setting));
        popup = shadowOf(app()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.popupwindow_nearby_persons_setting_visible_status));
        until(() -> !NearbyRoutes.isHidden(mUserId));

        // Back is sent as a key event so the activity's own handling shows its leave hint instead
        // of finishing at once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        click(hint.findViewById(R.id.positiveBtn));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutAsksToLogInThenLoadsOrCloses() {
        // Logged out before start, the activity asks to log in through a dialog instead of
        // loading.
        AccountUtil.logout(app(), true);
        ActivityController<NearbyPersonsActivity> controller = start();
        Dialog login = ShadowDialog.getLatestDialog();
        // The message view's id comes from another package's R class.
        assertEquals("登录后才能看到附近的人", text(login.getWindow().getDecorView(), com.daltedex.feedsnews.R.id.msg));
        click(login.findViewById(R.id.positiveBtn));
        until(AccountUtil::isLogged);
        // Pause and resume make the activity check the login again and load the full list.
        controller.pause().resume();
        assertEquals(11, list(controller.get()).getAdapter().getItemCount());

        AccountUtil.logout(app(), true);
        // The same check after logging out finishes the activity.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void showsLocateHintNoDataForbiddenAndErrorWithRetry() {
        // With both location permissions denied the container shows the locate hint.
        shadowOf(app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        NearbyPersonsActivity activity = start().get();
        until(() -> page(activity, R.id.act_nearby_persons_container) instanceof LocateHintFragment);
        // Lets the hint page settle before the location changes.
        pass(50);
        // A granted, fed location before the hint's button is clicked lets that retry load the
        // full list.
        locate(31.2304, 121.4737);
        click(page(activity, R.id.act_nearby_persons_container).getView().findViewById(R.id.page_hint_button));
        assertEquals(11, list(activity).getAdapter().getItemCount());

        // At this second position the stub has no one nearby, giving the no-data page, which still
        // keeps the settings button.
        locate(39.9042, 116.4074);
        NearbyPersonsActivity far = start().get();
        until(() -> page(far, R.id.act_nearby_persons_container) instanceof NoDataFragment);
        pass(50);
        assertEquals("附近暂时没有人，换个条件试试吧", text(page(far, R.id.act_nearby_persons_container).getView(), R.id.page_hint_text));
        assertEquals(View.VISIBLE, far.findViewById(R.id.act_nearby_persons_setting).getVisibility());

        // Banning the host with a reason makes the next start show the forbidden page, which
        // carries the reason and hides settings.
        NearbyRoutes.forbid(mUserId, "发布广告", "2030-01-01");
        NearbyPersonsActivity banned = start().get();
        until(() -> page(banned, R.id.act_nearby_persons_container) instanceof ForbiddenUseFragment);
        pass(50);
        assertTrue(text(page(banned, R.id.act_nearby_persons_container).getView(), R.id.page_hint_text).contains("发布广告"));
        assertEquals(View.INVISIBLE, banned.findViewById(R.id.act_nearby_persons_setting).getVisibility());

        // Reset lifts the ban, and the device returns to the first position because the far one is
        // still set.
        NearbyRoutes.reset();
        locate(31.2304, 121.4737);
        // The current cookie is kept so it can be put back; an expired auth token makes the load
        // end on the error page.
        String cookie = PrefEssentialUtil.getKeyString("seattle_tp_cookie", "");
        PrefEssentialUtil.setKey("seattle_tp_cookie", "auth_token=expired");
        NearbyPersonsActivity failed = start().get();
        until(() -> page(failed, R.id.act_nearby_persons_container) instanceof ErrorFragment);
        pass(50);
        // Restored before the retry click, so the retry loads normally.
        PrefEssentialUtil.setKey("seattle_tp_cookie", cookie);
        click(page(failed, R.id.act_nearby_persons_container).getView().findViewById(R.id.page_hint_button));
        assertEquals(11, list(failed).getAdapter().getItemCount());
    }

    @Test
    public void rowActionsGreetPraiseReportRefreshAndOpenTheProfile() {
        NearbyPersonsActivity activity = start().get();
        RecyclerView list = list(activity);
        // The first person row, u2001 in the stub data.
        View person = row(list, 4);

        click(person.findViewById(R.id.holder_nearby_person_item_hi));
        DialogFragment hi = dialog(activity, LeaveMessageDialogFragment.class);
        // Sending opens a chat with that person, and the stub logs a greeting as
        // host>target:send_hi.
        click(hi.getView().findViewById(R.id.frag_leave_message_send));
        assertEquals("u2001", nextStarted(ChatPanelActivity.class).getStringExtra(ChatPanelActivity.EXTRA_USER_ID));
        until(() -> NearbyRoutes.greetings().contains(mUserId + ">u2001:send_hi"));

        click(person.findViewById(R.id.holder_nearby_person_item_praise));
        // The count reads 1 right after the click, before the stub's count is awaited.
        assertEquals("1", text(row(list, 4), R.id.holder_nearby_person_item_praise));
        until(() -> NearbyRoutes.praiseCount("u2001") == 1);
        RecyclerView praised = list;
        // The row's hi button disappears after the praise, but only later, so it is awaited rather
        // than asserted.
        until(() -> row(praised, 4).findViewById(R.id.holder_nearby_person_item_hi).getVisibility() == View.GONE);
        // A second praise only toasts; the stub's count stays at 1.
        click(row(list, 4).findViewById(R.id.holder_nearby_person_item_praise));
        assertEquals("你已经给TA送过花了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, NearbyRoutes.praiseCount("u2001"));

        View card = row(list, 0);
        // The card's hi button opens a choice dialog; the normal option starts a chat with
        // whichever user the card shows and logs send_sincere.
        click(card.findViewById(R.id.holder_nearby_module_item2_hi));
        DialogFragment sincere = dialog(activity, SincereSelectDialogFragment.class);
        click(sincere.getView().findViewById(R.id.frag_sincere_select_normal));
        String other = nextStarted(ChatPanelActivity.class).getStringExtra(ChatPanelActivity.EXTRA_USER_ID);
        until(() -> NearbyRoutes.greetings().contains(mUserId + ">" + other + ":send_sincere"));

        String firstDistance = text(card, R.id.holder_nearby_module_item1_distance);
        // Refreshing the card loads other people, detected by the first item's distance changing.
        click(card.findViewById(R.id.holder_nearby_module_refresh_text));
        RecyclerView refreshed = list;
        until(() -> !firstDistance.equals(text(row(refreshed, 0), R.id.holder_nearby_module_item1_distance)));

        click(row(list, 4).findViewById(R.id.holder_nearby_person_item_avatar));
        assertEquals("u2001", nextStarted(PersonProfileActivity.class).getStringExtra(PersonProfileActivity.EXTRA_USER_ID));

        // A long press opens the report dialog; choosing the second reason reports u2001 and
        // toasts.
        row(list, 4).findViewById(R.id.holder_nearby_person_item_root).performLongClick();
        DialogFragment report = dialog(activity, ReportNearbyDialogFragment.class);
        click(((android.view.ViewGroup) report.getView().findViewById(R.id.frag_report_nearby_reasons)).getChildAt(1));
        until(() -> NearbyRoutes.reported(mUserId).contains("u2001"));
        until(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anIncompleteProfileAsksToCompleteItFirst() {
        // Overrides the complete profile stored by setUp.
        setProfile(mUserId, false);
        NearbyPersonsActivity activity = start().get();
        RecyclerView list = list(activity);
        // An incomplete profile brings the hint up as soon as the list is shown; after cancelling,
        // settings stay invisible.
        DialogFragment first = dialog(activity, CompleteProfileHintDialogFragment.class);
        assertEquals("完善资料，让附近的人认识你", text(first.getView(), R.id.frag_complete_profile_hint_text));
        click(first.getView().findViewById(R.id.frag_complete_profile_hint_cancel));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.act_nearby_persons_setting).getVisibility());

        // Praise is blocked behind the same dialog with another text; confirming opens the profile
        // editor, and no praise reaches the stub or the row.
        click(row(list, 4).findViewById(R.id.holder_nearby_person_item_praise));
        DialogFragment hint = dialog(activity, CompleteProfileHintDialogFragment.class);
        assertEquals("完善资料后才能给TA送花", text(hint.getView(), R.id.frag_complete_profile_hint_text));
        click(hint.getView().findViewById(R.id.frag_complete_profile_hint_ensure));
        nextStarted(CompleteProfileActivity.class);
        assertEquals(0, NearbyRoutes.praiseCount("u2001"));
        assertNotEquals("1", text(row(list, 4), R.id.holder_nearby_person_item_praise));
    }

    @Test
    public void aModuleRowReboundAfterAPersonWithoutGenderShowsTheSexIconAgain() {
        NearbyPersonsActivity activity = start().get();
        RecyclerView list = list(activity);
        NearbyPersonAdapter adapter = (NearbyPersonAdapter) list.getAdapter();
        // A sincere module whose only person has an empty gender hides the card's sex icon.
        adapter.refreshModule(sincere(""));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.holder_nearby_module_item1_sex_icon).getVisibility());
        // Rebinding with a gender must show the icon again, so a bound row does not keep GONE from
        // before.
        adapter.refreshModule(sincere("female"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.holder_nearby_module_item1_sex_icon).getVisibility());
    }

    private static NearbyModule sincere(String gender) {
        NearbyPerson person = new NearbyPerson();
        person.userId = "u2001";
        person.gender = gender;
        NearbyModule module = new NearbyModule();
        module.name = "sincere";
        // Wrapped in an ArrayList because List.of is immutable, which leaves the module's list
        // changeable.
        module.userList = new ArrayList<>(List.of(person));
        return module;
    }
}
