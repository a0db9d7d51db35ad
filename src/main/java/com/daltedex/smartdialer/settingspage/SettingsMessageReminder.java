/*
 * Activity for message and news notification settings, with six switches. Ring and vibration only
 * write preferences, while constant notification and floating window hand their state to
 * TouchLibUtilNoticePermanent. News writes its preference at once and reports the new state to a
 * push-status endpoint on a background network thread. The master message switch is server-backed
 * through the banned-id presenter: its preference changes only when an upload succeeds, a failed
 * upload restores it, and the banned list fetched at start overrides the local value. The message
 * container is hidden whenever both message and news are off.
 */
package com.daltedex.smartdialer.settingspage;

import android.os.Bundle;
import android.view.View;

import com.tordabex.matrix_sleep.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.contract.IUserBannedContract;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.settingspage.presenter.UserBannedPresenter;
import com.daltedex.smartdialer.utils.touchlib.TouchLibStatRecordUtil;
import com.daltedex.smartdialer.utils.touchlib.TouchLibUtilNoticePermanent;
import com.daltedex.smartdialer.websearch.WebSearchLocalAssistant;
import com.daltedex.smartdialer.widget.TSwitch;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SettingsMessageReminder extends TPBaseActivity implements IUserBannedContract.IUserBannedView {

    /**
     * Banned-id entry that stands for all messages; its presence in the server list turns the
     * message switch off.
     */
    private static final String BANNED_ALL = "banned_all";
    private FuncBarSecondaryView mFuncBarSecondaryView;

    /**
     * message reminder switch.
     */
    private TSwitch mSwitchMessage;

    private IUserBannedContract.IUserBannedPresenter mUserBannedPresenter;

    /**
     * message related container.
     */
    private View mMessageReminderContainer;

    /**
     * message and news switch status.
     */
    private boolean mMessageSwitchOn = false;
    private boolean mNewsSwitchOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_message_reminder_page);

        // Created before init, because init ends by calling getBannedId on it.
        mUserBannedPresenter = new UserBannedPresenter(this);

        init();

        doRecordInfo();
    }

    public void doRecordInfo() {
        // Records the notice_settings event only when the launching intent carries that extra set
        // to true.
        if(getIntent() != null) {
            if(getIntent().getBooleanExtra("notice_settings", false)) {
                TouchLibStatRecordUtil.recordEvent("notice_settings");
            }
        }
    }

    private void init() {
        // The function bar's back view uses the same general listener, which finishes the activity
        // for it.
        mFuncBarSecondaryView = (FuncBarSecondaryView) findViewById(com.daltedex.walkietalkie.R.id.funcbar_secondary);
        View barBack = mFuncBarSecondaryView.findViewById(com.daltedex.walkietalkie.R.id.funcbar_back);
        barBack.setOnClickListener(mGeneralClickListener);

        mSwitchMessage = (TSwitch) findViewById(R.id.message_reminder_switch);
        TSwitch switchRing = (TSwitch) findViewById(R.id.message_ring_switch);
        TSwitch switchVibration = (TSwitch) findViewById(R.id.message_vibration_switch);
        TSwitch switchNews = (TSwitch) findViewById(R.id.news_notification_switch);
        TSwitch switchMessageConstantly = (TSwitch) findViewById(R.id.message_constant_notification_switch);
        TSwitch switchFloatingWindow = (TSwitch) findViewById(R.id.message_floating_window_switch);

        // Both flags start from preferences, defaulting to on, so the container state is right
        // before the server replies. The getBannedId call at the end of init may then override the
        // message flag.
        mMessageSwitchOn = PrefUtil.getKeyBoolean("message_reminder_status", true);
        mNewsSwitchOn = PrefUtil.getKeyBoolean("news_notification_switch", true);

        mSwitchMessage.setChecked(PrefUtil.getKeyBoolean("message_reminder_status", true));
        switchRing.setChecked(PrefUtil.getKeyBoolean("message_reminder_ring_on", true));
        switchVibration.setChecked(PrefUtil.getKeyBoolean("message_reminder_vibration_on", true));
        switchNews.setChecked(PrefUtil.getKeyBoolean("news_notification_switch", true));
        // Constant notification and floating window default to off; the other switches default to
        // on.
        switchMessageConstantly.setChecked(PrefUtil.getKeyBoolean("message_constant_notification_switch", false));
        switchFloatingWindow.setChecked(PrefUtil.getKeyBoolean("message_floating_window_switch", false));

        mSwitchMessage.setOnClickListener(mGeneralClickListener);
        switchRing.setOnClickListener(mGeneralClickListener);
        switchVibration.setOnClickListener(mGeneralClickListener);
        switchNews.setOnClickListener(mGeneralClickListener);
        switchMessageConstantly.setOnClickListener(mGeneralClickListener);
        switchFloatingWindow.setOnClickListener(mGeneralClickListener);

        mMessageReminderContainer = findViewById(R.id.accept_message_container);

        // Only hides the container here; showing it again is left to updateUI after a switch
        // changes.
        if (!mMessageSwitchOn && !mNewsSwitchOn) {
            mMessageReminderContainer.setVisibility(View.GONE);
        }

        mUserBannedPresenter.getBannedId();
    }

    /**
     * Recomputes container visibility from both flags, so the container is shown if either switch
     * is on.
     */
    private void updateUI() {
        if (!mMessageSwitchOn && !mNewsSwitchOn) {
            mMessageReminderContainer.setVisibility(View.GONE);
        } else {
            mMessageReminderContainer.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener mGeneralClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The back button is handled first and returns before any switch case is considered.
            if (id == com.daltedex.walkietalkie.R.id.funcbar_back) {
                finish();
                return;
            }
            switch (id) {
                case R.id.message_reminder_switch:
                    final TSwitch svMR = (TSwitch) v;
                    // Each case toggles the switch itself and then reads the new state.
                    svMR.toggle();
                    mMessageSwitchOn = svMR.isChecked();
                    // The new state is sent ahead of any confirmation, as banned_all 1 when turned
                    // off and 0 when turned on. The preference and container update wait for
                    // onUploadBannedIdResult.
                    mUserBannedPresenter.uploadBannedId(BANNED_ALL, !mMessageSwitchOn ? 1 : 0);
                    break;

                case R.id.news_notification_switch:
                    final TSwitch svNews = (TSwitch) v;
                    svNews.toggle();
                    mNewsSwitchOn = svNews.isChecked();
                    // News takes effect locally at once: container visibility and the preference
                    // change before the network call, whose result is ignored.
                    updateUI();
                    PrefUtil.setKey("news_notification_switch", svNews.isChecked());
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // is_close is 0 when news is on and 1 when it is off. The auth token
                            // goes in the query string, with a 5 second connect timeout and a 20
                            // second read timeout.
                            if (svNews.isChecked()) {
                                new HttpClientWrapper(-1).host("push.service.example").port(443)
                                        .api("/news/push_status").requestMethod(0).message(String.format("?token=%s&is_close=%s", WebSearchLocalAssistant.getAuthToken(), "0"))
                                        .connectTimeOut(5L, TimeUnit.SECONDS).readTimeOut(20L, TimeUnit.SECONDS).send();
                            } else {
                                new HttpClientWrapper(-1).host("push.service.example").port(443)
                                        .api("/news/push_status").requestMethod(0).message(String.format("?token=%s&is_close=%s", WebSearchLocalAssistant.getAuthToken(), "1"))
                                        .connectTimeOut(5L, TimeUnit.SECONDS).readTimeOut(20L, TimeUnit.SECONDS).send();
                            }
                        }
                    }, BackgroundExecutor.ThreadType.NETWORK);
                    break;

                case R.id.message_ring_switch:
                    final TSwitch svRing = (TSwitch) v;
                    svRing.toggle();
                    PrefUtil.setKey("message_reminder_ring_on", svRing.isChecked());
                    break;

                case R.id.message_vibration_switch:
                    final TSwitch svVibration = (TSwitch) v;
                    svVibration.toggle();
                    PrefUtil.setKey("message_reminder_vibration_on", svVibration.isChecked());
                    break;

                case R.id.message_constant_notification_switch:
                    final TSwitch svMessageConstantly = (TSwitch) v;
                    svMessageConstantly.toggle();
                    // No preference is written here; the state is passed to the utility together
                    // with this activity.
                    TouchLibUtilNoticePermanent.setNotificatinStatus(svMessageConstantly.isChecked(), SettingsMessageReminder.this);
                    break;

                case R.id.message_floating_window_switch:
                    final TSwitch svFloatingWindow = (TSwitch) v;
                    svFloatingWindow.toggle();
                    // Floating window status is passed to the utility without the activity.
                    TouchLibUtilNoticePermanent.setFloatingBarStatus(svFloatingWindow.isChecked());
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onUploadBannedIdResult(boolean isSuccess) {
        // On success, the container and the preference follow the switch. On failure, the switch
        // and the flag revert to the last saved value; the container was never changed, so it
        // needs no update.
        if (isSuccess) {
            updateUI();
            PrefUtil.setKey("message_reminder_status", mSwitchMessage.isChecked());
        } else {
            mSwitchMessage.setChecked(PrefUtil.getKeyBoolean("message_reminder_status", true));
            mMessageSwitchOn = mSwitchMessage.isChecked();
        }
    }

    @Override
    public void onGetBannedId(List<String> ids) {
        // The server list decides the state: message reminders are on unless banned_all is
        // present, and the preference is overwritten to match.
        if (ids.contains(BANNED_ALL)) {
            mSwitchMessage.setChecked(false);
            PrefUtil.setKey("message_reminder_status", false);
        } else {
            mSwitchMessage.setChecked(true);
            PrefUtil.setKey("message_reminder_status", true);
        }
        mMessageSwitchOn = mSwitchMessage.isChecked();
        updateUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mUserBannedPresenter != null)
            mUserBannedPresenter.unSubscribe();
    }
}
