/*
 * Walks through the dual SIM screens: settings, cloud lookup, manual detection and the feedback
 * form. The screens pass state through PrefUtil keys, chiefly the SIM mode and the local info
 * string. Their navigation is read back through started(). DualSimTestHost stands in for the
 * phone. The main looper is advanced by hand with idle(), idleFor() and waitFor(), because the
 * screens post delayed steps and run lookups off the main thread. Guide text in a floating window
 * is read through the window manager shadow by guide().
 */
package com.daltedex.smartdialer.telephony.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.telephony.DualSimInfo;
import com.daltedex.smartdialer.telephony.DualSimTestHost;
import com.daltedex.smartdialer.tools.SwapAndClick;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.daltedex.smartdialer.widget.TDialog;
import com.daltedex.smartdialer.widget.TSwitch;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

public class DualSimScreensTest extends AppTest {
    /**
     * Local info with slot key "slot", slots 0 and 1, and the other fields empty. The settings
     * test compares stored values against edits of this exact string.
     */
    private static final String LOCAL_INFO = "slot_key=slot;slot_one=0;slot_two=1;log_column=;log_one=;log_two=;uri=";

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String started(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started, the action for an intent without a component, and
        // the target class name otherwise. Each call consumes the next started intent.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    private static void offline() {
        // A null active network makes the screens see no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** The text of the floating guide, null when it is not shown. */
    private static String guide() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
        // The guide is the first attached window view that has a TextView with id main and a close
        // view.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.main) instanceof TextView && v.findViewById(R.id.close) != null) {
                return ((TextView) v.findViewById(R.id.main)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void settingsSwitchSingleCardAndPickAnotherSlotPair() {
        DualSimTestHost.phone(2);
        // Seeds dual SIM mode with the local info and a reversed call slot, so that switch starts
        // checked.
        PrefUtil.setKey("TelephonyManager-DSI-Local-Fields", LOCAL_INFO);
        PrefUtil.setKey("TelephonyManager-SIM-Mode", 2);
        PrefUtil.setKey("dualsim_reverse_callslot", true);
        DualSimCardSetting a = Robolectric.setupActivity(DualSimCardSetting.class);
        assertEquals("双卡设置", text(a, R.id.funcbar_title));

        TSwitch callSlot = a.findViewById(R.id.reverse_call_slot_btn);
        assertTrue(callSlot.isChecked());
        callSlot.performClick();
        // Clicking the call-log row itself, not a switch, also flips its preference.
        a.findViewById(R.id.reverse_calllog_slot).performClick();
        assertFalse(PrefUtil.getKeyBoolean("dualsim_reverse_callslot", true));
        assertTrue(PrefUtil.getKeyBoolean("dualsim_reverse_logslot", false));

        a.findViewById(R.id.cloud_background).performClick();
        assertEquals(DualSimCardAdapterCloud.class.getName(), started(a));

        // Origin (0,1), then (1,2) and the subscription ids (1,2).
        a.findViewById(R.id.dualsim_other_solution).performClick();
        // The solution dialog lists three pairs, with the origin first and checked. Picking index
        // 1 rewrites slot_one and slot_two to 1 and 2, keeps every other field, stores the index,
        // keeps mode 2 and finishes the screen.
        ListView list = (ListView) ((ViewGroup) ((TDialog) ShadowDialog.getLatestDialog()).getContainer()).getChildAt(0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 1, 1);
        // The choice is applied on the looper, so time is moved forward 100 ms before checking.
        idleFor(100);
        assertEquals(1, PrefUtil.getKeyInt("dsi_solution_index", 0));
        assertEquals(LOCAL_INFO.replace("slot_one=0;slot_two=1", "slot_one=1;slot_two=2"),
                PrefUtil.getKeyString("TelephonyManager-DSI-Local-Fields", ""));
        assertEquals(2, PrefUtil.getKeyInt("TelephonyManager-SIM-Mode", -1));
        assertTrue(a.isFinishing());

        // A slot-two swap action is stored first, so the test can see switching to a single card
        // reset it to direct_call.
        new SwapAndClick().setSwapLeftActionKey("direct_call_slot_two");
        a = Robolectric.setupActivity(DualSimCardSetting.class);
        a.findViewById(R.id.dualsim_singlecard_action).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.dualsim_reverse), ((TextView) confirm.findViewById(R.id.msg)).getText().toString());
        // Confirming stores mode 1 and the "<single>" marker as local info, and sets the
        // dialog-shown and reverse flags.
        confirm.findViewById(R.id.positiveBtn).performClick();
        assertEquals(1, PrefUtil.getKeyInt("TelephonyManager-SIM-Mode", -1));
        assertEquals("<single>", PrefUtil.getKeyString("TelephonyManager-DSI-Local-Fields", ""));
        assertTrue(PrefUtil.getKeyBoolean("dualsim_dialog_show", false));
        assertTrue(PrefUtil.getKeyBoolean("dualsim_reverse_flag", false));
        assertEquals("direct_call", new SwapAndClick().getSwapLeftActionKey());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cloudLookupAppliesTheModelsDualSimInfo() throws Exception {
        DualSimTestHost.phone(2);
        // A manufacturer and model for which the cloud lookup returns dual SIM info.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("Redmi Note 4X");
        DualSimCardAdapterCloud a = Robolectric.setupActivity(DualSimCardAdapterCloud.class);
        // The lookup runs off the main thread, so the test waits for the success title.
        waitFor(() -> str(R.string.dualsim_cloud_query_success_title).equals(text(a, R.id.recognition_status)));
        assertEquals(str(R.string.dualsim_restart_toast), ShadowToast.getTextOfLatestToast());
        // The restart toast shows first; the stored mode and info are checked only after one more
        // second of looper time.
        idleFor(1000);
        assertEquals(2, PrefUtil.getKeyInt("TelephonyManager-SIM-Mode", -1));
        DualSimInfo info = DualSimInfo.loadFromString(PrefUtil.getKeyString("TelephonyManager-DSI-Local-Fields", ""));
        assertEquals("slot", info.slotKey);
        assertTrue(PrefUtil.getKeyBoolean("DualSimSync-Synced", false));
        // The cloud fields hold the empty marker, and the swap action and default card take their
        // slot-one values.
        assertEquals("<dual-empty>", PrefUtil.getKeyString("TelephonyManager-DSI-Cloud-Fields", ""));
        assertEquals("direct_call_slot_one", new SwapAndClick().getSwapLeftActionKey());
        assertEquals(0, PrefUtil.getKeyInt("dualsim_default_card", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void cloudLookupOfflineOffersNetworkAndOfflineRecognition() {
        // With no network, the screen offers network settings and offline recognition instead of a
        // lookup.
        offline();
        DualSimCardAdapterCloud a = Robolectric.setupActivity(DualSimCardAdapterCloud.class);
        assertEquals(str(R.string.dualsim_cloud_no_network), text(a, R.id.recognition_status));
        assertEquals(View.VISIBLE, a.findViewById(R.id.dual_sim_no_network).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.recognition_alternate).getVisibility());
        a.findViewById(R.id.dual_sim_set_network).performClick();
        // Wi-Fi settings are started by action, so started() returns the action string.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started(a));
        a.findViewById(R.id.dual_sim_offline_recognition).performClick();
        // Offline recognition opens manual detection and closes this screen.
        assertEquals(DualSimCardAdapter.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void cloudLookupOpensManualDetectionWhenTheModelIsUnknownOrOneSlot() {
        DualSimTestHost.phone(2);
        // No manufacturer or model is set, so the lookup finds nothing and manual detection opens.
        DualSimCardAdapterCloud a = Robolectric.setupActivity(DualSimCardAdapterCloud.class);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(DualSimCardAdapter.class.getName(), started(a));

        // The model's info does not fit a phone with one slot.
        DualSimTestHost.phone(1);
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("Redmi Note 4X");
        DualSimCardAdapterCloud b = Robolectric.setupActivity(DualSimCardAdapterCloud.class);
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(DualSimCardAdapter.class.getName(), started(b));
        // The mode stays unset; -1 is only the default passed to the read.
        assertEquals(-1, PrefUtil.getKeyInt("TelephonyManager-SIM-Mode", -1));
    }

    @Test
    public void cloudLookupTimerOpensManualDetectionOnce() {
        // Async tasks go to a paused executor, so the lookup cannot finish before the timer fires.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        DualSimTestHost.phone(2);
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("Redmi Note 4X");
        DualSimCardAdapterCloud a = Robolectric.setupActivity(DualSimCardAdapterCloud.class);
        // Ten seconds of looper time fire the timeout, which opens manual detection.
        idleFor(10000);
        assertEquals(DualSimCardAdapter.class.getName(), started(a));
        // The lookup's late result then runs. It must neither start a second screen nor store a
        // mode.
        background.runAll();
        idle();
        assertNull(started(a));
        assertEquals(-1, PrefUtil.getKeyInt("TelephonyManager-SIM-Mode", -1));
    }

    @Test
    public void manualDetectionDialsFromEachSimAndAppliesTheMode() throws Exception {
        DualSimTestHost.phone(2);
        DualSimTestHost.dialer();
        ActivityController<DualSimCardAdapter> c = Robolectric.buildActivity(DualSimCardAdapter.class).setup();
        DualSimCardAdapter a = c.get();
        // Step two stays disabled until step one's call has been seen.
        assertTrue(a.findViewById(R.id.dualsim_step_one_action).isEnabled());
        assertFalse(a.findViewById(R.id.dualsim_step_two_action).isEnabled());

        a.findViewById(R.id.dualsim_step_one_action).performClick();
        // Step one dials the detecting number through the registered dialer and shows the step one
        // guide.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.dialer.DialtactsActivity", dial.getComponent().getClassName());
        assertEquals("tel:" + DualSimCardAdapter.DETECTING_NUMBER, dial.getDataString());
        assertEquals(str(R.string.dualsim_adapter_step1_summary), guide());
        // The activity is paused, as it would be while the dialer is in front, and the call
        // broadcasts arrive during that pause.
        c.pause();
        DualSimTestHost.call(DualSimCardAdapter.DETECTING_NUMBER, 0);
        idle();
        // After the call, the guide shows the hang-up text, and that guide is removed when the
        // screen resumes.
        assertEquals(str(R.string.dualsim_adapter_step3_hangup), guide());
        c.resume();
        assertNull(guide());
        assertTrue(a.findViewById(R.id.dualsim_step_two_action).isEnabled());

        a.findViewById(R.id.dualsim_step_two_action).performClick();
        assertEquals("tel:" + DualSimCardAdapter.DETECTING_NUMBER, shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(str(R.string.dualsim_adapter_step2_summary), guide());
        assertEquals(str(R.string.dualsim_adapter_process_manual), text(a, R.id.recognition_status));
        c.pause();
        // Rows are newest first: the second call came from SIM id "2" and the first from "1". That
        // gives logOne "1" and logTwo "2".
        DualSimTestHost.callLog(new Object[]{DualSimCardAdapter.DETECTING_NUMBER, CallLog.Calls.OUTGOING_TYPE, "2"},
                new Object[]{DualSimCardAdapter.DETECTING_NUMBER, CallLog.Calls.OUTGOING_TYPE, "1"});
        DualSimTestHost.call(DualSimCardAdapter.DETECTING_NUMBER, 1);
        idle();
        c.resume();
        // Two seconds of looper time pass after resume before the test waits for the result title.
        idleFor(2000);
        waitFor(() -> str(R.string.dualsim_adapter_success_title).equals(text(a, R.id.recognition_status)));
        assertEquals(str(R.string.dualsim_restart_toast), ShadowToast.getTextOfLatestToast());
        idleFor(1000);
        assertEquals(2, PrefUtil.getKeyInt("TelephonyManager-SIM-Mode", -1));
        DualSimInfo info = DualSimInfo.loadFromString(PrefUtil.getKeyString("TelephonyManager-DSI-Local-Fields", ""));
        // The slot values 0 and 1 come from the two calls' broadcasts, and the log ids come from
        // the call log.
        assertEquals("slot", info.slotKey);
        assertEquals(0, info.slotOne);
        assertEquals(1, info.slotTwo);
        assertEquals("1", info.logOne);
        assertEquals("2", info.logTwo);
        assertTrue(a.isFinishing());
    }

    @Test
    public void manualDetectionDoneWhileAwayIsAppliedOnReturnAfterTheTimeout() throws Exception {
        DualSimTestHost.phone(2);
        DualSimTestHost.dialer();
        ActivityController<DualSimCardAdapter> c = Robolectric.buildActivity(DualSimCardAdapter.class).setup();
        DualSimCardAdapter a = c.get();
        a.findViewById(R.id.dualsim_step_one_action).performClick();
        DualSimTestHost.call(DualSimCardAdapter.DETECTING_NUMBER, 0);
        // Pause then resume stands in for leaving for the dialer and coming back.
        c.pause().resume();
        a.findViewById(R.id.dualsim_step_two_action).performClick();
        c.pause();
        DualSimTestHost.callLog(new Object[]{DualSimCardAdapter.DETECTING_NUMBER, CallLog.Calls.OUTGOING_TYPE, "2"},
                new Object[]{DualSimCardAdapter.DETECTING_NUMBER, CallLog.Calls.OUTGOING_TYPE, "1"});
        DualSimTestHost.call(DualSimCardAdapter.DETECTING_NUMBER, 1);
        idle();
        idleFor(2000);
        waitFor(() -> str(R.string.dualsim_adapter_success_title).equals(text(a, R.id.recognition_status)));
        // The result arrives while the screen is paused. Thirty seconds pass before resume, and
        // the result must still be applied then.
        idleFor(30000);
        c.resume();
        idleFor(1000);
        assertEquals(2, PrefUtil.getKeyInt("TelephonyManager-SIM-Mode", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void manualDetectionFailureLinksToFeedbackAndBackAsksFirst() {
        DualSimTestHost.phone(2);
        ActivityController<DualSimCardAdapter> c = Robolectric.buildActivity(DualSimCardAdapter.class).setup();
        DualSimCardAdapter a = c.get();
        // Back during detection asks for confirmation, and the negative button keeps the screen
        // open.
        a.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.negativeBtn).performClick();
        assertFalse(a.isFinishing());

        a.findViewById(R.id.dualsim_step_one_action).performClick();
        DualSimTestHost.call(DualSimCardAdapter.DETECTING_NUMBER, 0);
        c.pause().resume();
        a.findViewById(R.id.dualsim_step_two_action).performClick();
        // No call log: the SIMs are not told apart.
        DualSimTestHost.call(DualSimCardAdapter.DETECTING_NUMBER, 1);
        idle();
        idleFor(2000);
        waitFor(() -> str(R.string.dualsim_adapter_failed_title).equals(text(a, R.id.recognition_status)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.recognition_alternate).getVisibility());
        assertEquals(-1, PrefUtil.getKeyInt("TelephonyManager-SIM-Mode", -1));
        // Clears the earlier dial intents so that started() sees the feedback screen.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.dual_sim_feedback_intent).performClick();
        assertEquals(DualSimCardFeedback.class.getName(), started(a));
        assertTrue(a.isFinishing());

        DualSimCardAdapter b = Robolectric.setupActivity(DualSimCardAdapter.class);
        b.onBackPressed();
        // Confirming the back prompt opens the tab activity and finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        assertEquals(TPDTabActivity.class.getName(), started(b));
        assertTrue(b.isFinishing());
    }

    @Test
    public void feedbackNeedsDetailsAndContactThenSubmits() {
        DualSimCardFeedback a = Robolectric.setupActivity(DualSimCardFeedback.class);
        View submit = a.findViewById(R.id.dual_sim_feedback_submit);
        EditText details = a.findViewById(R.id.dual_sim_feedback_content);
        EditText contact = a.findViewById(R.id.dual_sim_feedback_contact);
        assertEquals("问题描述*", text(a, R.id.suggestions));
        // With contact "1380", the description "12345" leaves submit off, while a longer text
        // turns it on. Cutting the contact to "138" turns it off again.
        details.setText("12345");
        contact.setText("1380");
        assertFalse(submit.isEnabled());
        details.setText("卡2拨不出去了");
        assertTrue(submit.isEnabled());
        contact.setText("138");
        assertFalse(submit.isEnabled());
        contact.setText("13800000000");

        // Offline, submitting shows the no-network toast and keeps the form visible.
        offline();
        submit.performClick();
        assertEquals(str(R.string.feedback_warning_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.feedback_container).getVisibility());

        // A connected Wi-Fi network lets submit go through. The form is swapped for the status
        // view, and the screen finishes within 500 ms.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
        submit.performClick();
        assertEquals(View.GONE, a.findViewById(R.id.feedback_container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.feedback_submit_status).getVisibility());
        idleFor(500);
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedbackBackReturnsToSettingsOnlyWhenOpenedFromThere() {
        // The UPSTREAM extra names the settings class, so back only finishes and starts nothing.
        Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), DualSimCardFeedback.class)
                .putExtra(DualSimCardFeedback.UPSTREAM, DualSimCardSetting.class.getName());
        DualSimCardFeedback a = Robolectric.buildActivity(DualSimCardFeedback.class, fromSettings).setup().get();
        a.findViewById(R.id.funcbar_back).performClick();
        assertNull(started(a));
        assertTrue(a.isFinishing());

        // Without that extra, back opens the tab activity.
        DualSimCardFeedback b = Robolectric.setupActivity(DualSimCardFeedback.class);
        b.onBackPressed();
        assertEquals(TPDTabActivity.class.getName(), started(b));
    }
}
