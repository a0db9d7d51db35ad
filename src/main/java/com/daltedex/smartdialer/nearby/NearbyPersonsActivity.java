/*
 * Runs a screen of nearby people: it fetches modules from the network, filtered by a stored sex
 * preference, and puts one fragment into the container for the outcome (loading, location hint,
 * error, no data, forbidden or list). Each switch goes through changeToPage, which records
 * mPageState and then re-reads two preferences on an io thread to refresh the toolbar icons.
 * onResume gates everything on login, and it starts a fetch only when no content is on screen yet
 * or the last attempt ended on the error or location hint page. A settings popup changes the sex
 * filter and own visibility, and one-time dialogs on leaving and after the first list explain
 * hidden mode. Entering and leaving the page record usage stats.
 */
package com.daltedex.smartdialer.nearby;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.hometown.handler.WatchTimeStatHandler;
import com.daltedex.smartdialer.nearby.constants.FromWhereNearby;
import com.daltedex.smartdialer.nearby.listeners.PageChangeListener;
import com.daltedex.smartdialer.nearby.listeners.ScrollListener;
import com.daltedex.smartdialer.pages.FragmentUtil;
import com.daltedex.smartdialer.pages.PageState;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.ForbiddenUseFragment;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.pages.fragments.LocateHintFragment;
import com.daltedex.smartdialer.pages.fragments.NoDataFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.nearby.ForbiddenInfo;
import com.daltedex.smartdialer.retrofit.model.nearby.LikePerson;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResult;
import com.daltedex.smartdialer.sincere.SincereManager;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.FileUtils;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.websearch.WebSearchLocateManager;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the PageChangeListener of the list fragment and the RetryListener of the error and
 * location hint fragments, so those fragments call back into the changeToPage methods and retry
 * below.
 */
public class NearbyPersonsActivity extends TPBaseAppCompatActivity implements
        View.OnClickListener, PageChangeListener, RetryListener {
    private static final String TAG = "NearbyPersonsActivity";

    /**
     * Null until the first changeToPage. onResume treats null, LocateHint and Error as "needs a
     * fetch", and the leave dialog is offered only while this is Normal.
     */
    private PageState mPageState;
    private Resources mResources;
    /**
     * Becomes true only when the login dialog's button is pressed. The following onResume then
     * finishes the page if the user is still logged out.
     */
    private boolean isShowedLogin = false;
    /**
     * Kept so onResume can see whether the login dialog is already showing before it builds
     * another one.
     */
    private TDialog mLoginDialog;

    /**
     * Toolbar icon that is visible only while the stored self-visibility preference is false
     * (hidden mode). INVISIBLE is used otherwise, so the toolbar keeps its layout.
     */
    private TextView mVisiableStatus;
    private TextView mSettingIcon;
    private TextView mFilterSex;
    /**
     * Badge on the setting icon. It is shown until the popup has been opened once, and after that
     * a stored flag keeps it hidden.
     */
    private View mRightHint;
    /**
     * Created on the first showSettingPopup call and reused afterwards. The look and
     * visible-status TextViews below stay null until then and are only touched inside
     * showSettingPopup.
     */
    private PopupWindow mSettingPop;
    private TextView mLookAllIcon;
    private TextView mLookAllText;
    private TextView mLookFemaleIcon;
    private TextView mLookFemaleText;
    private TextView mLookMaleIcon;
    private TextView mLookMaleText;
    private TextView mVisibleStatusIcon;
    private TextView mVisibleStatusText;

    private LinearLayout mToolbar;
    /**
     * Set only when a list page is shown, from its fragment. The title tap checks it for null,
     * because before the first list no fragment can scroll.
     */
    private ScrollListener mScrollListener;
    /**
     * The one nearby fetch allowed at a time. A new fetch and onDestroy both cancel it.
     */
    private Subscription mSubscription;
    /**
     * Wall-clock start used by onDestroy to report how many seconds were spent on the page.
     */
    private long mStartMillis = 0;

    /**
     * The from value lands in the "from" extra, which onCreate maps to a stat label. The intent
     * targets the application context rather than a caller's activity.
     */
    public static Intent getStartIntent(@FromWhereNearby.FromWhereNearbySpec int from){
        Intent intent = new Intent(TPApplication.getAppContext(), NearbyPersonsActivity.class);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nearby_persons);
        mResources = getResources();
        mStartMillis = System.currentTimeMillis();

        // Views are looked up before anything else here or in onResume touches them.
        initView();
        NearbyManager.getInst().cancelNearbyItemNewGuide();
        NearbyManager.getInst().refreshLocate();
        SincereManager sincereMgr = new SincereManager();
        sincereMgr.initSincereDb();
        // A missing extra reads as 0. Any value that matches none of the three constants below is
        // recorded as the "others" label.
        int from = getIntent().getIntExtra("from", 0);
        String behaviour = "enter_nearby_activity_others";
        if(from == FromWhereNearby.FROM_CALLLOG_BIBI){
            behaviour = "enter_nearby_activity_calllog_bibi";
        } else if(from == FromWhereNearby.FROM_NOTIFICATION_TASK_FETCH){
            behaviour = "enter_nearby_activity_notification_task_fetch";
        } else if(from == FromWhereNearby.FROM_RECOMMEND_USERS){
            behaviour = "enter_nearby_activity_recommend_users";
        }
        // The entry label is recorded and then sent at once instead of waiting for a batch.
        StatRecorder.record("path_nearby_person", "nearby_person_behaviour", behaviour);
        StatRecorder.realTimeSend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with pauseStat in onPause, so watch time is counted only while the page is in the
        // foreground.
        WatchTimeStatHandler.getInst().startStat(null);

        // The toolbar is refreshed on every resume because the preferences can change while the
        // page is away. A null mPageState makes bindSettingIcon hide the setting icon.
        asyncBindIcons(mPageState);
        if (LoginUtil.isLogged()) {
            TLog.i(TAG, "onResume : mPageState=[%s]", mPageState);
            // Normal, NoData, Forbidden and Loading keep the current page. In particular, a fetch
            // already showing the loading page is not started again by a resume.
            if(null == mPageState || PageState.LocateHint == mPageState || PageState.Error == mPageState) {
                TLog.i(TAG, "onResume : first load");
                fetchNearbyPersons(true);
            }
        } else{
            // isShowedLogin is set only when the login button is pressed. Coming back still logged
            // out after that closes the page, so the login dialog is offered once per instance; a
            // dialog still showing is not stacked again.
            if(isShowedLogin) {
                finish();
            } else if (mLoginDialog == null || !mLoginDialog.isShowing()) {
                showLogin();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WatchTimeStatHandler.getInst().pauseStat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping the fetch stops its subscriber from replacing fragments on an activity that is
        // already destroyed.
        if(null != mSubscription && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        // mStartMillis holds milliseconds from currentTimeMillis, so this divides by 1000 and
        // truncates. 125,900 ms on the page is reported as 125.
        int seconds = (int) ((System.currentTimeMillis() - mStartMillis) / 1000);
        // The stat carries the whole seconds and the simple class name as the page name.
        HashMap<String, Object> map = new HashMap<>();
        map.put("second", seconds);
        map.put("page_name", NearbyPersonsActivity.class.getSimpleName());
        TLog.i(TAG, "finish " + map);
        StatRecorder.record("path_hometown", map);
        StatRecorder.realTimeSend();
    }

    /**
     * The three icon TextViews use icon typefaces, so their text is glyphs. Only the back button,
     * the title area and the setting icon get click listeners; the visibility and sex icons only
     * display state.
     */
    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.act_nearby_persons_back);
        mToolbar = (LinearLayout) findViewById(R.id.act_nearby_persons_toolbar);
        back.setOnClickListener(this);
        findViewById(R.id.act_nearby_persons_title_container).setOnClickListener(this);
        mVisiableStatus = (TextView) findViewById(R.id.act_nearby_persons_visiable_status);
        mVisiableStatus.setTypeface(TouchPalTypeface.ICON2_V6);
        mSettingIcon = (TextView) findViewById(R.id.act_nearby_persons_setting);
        mSettingIcon.setTypeface(TouchPalTypeface.ICON1_V6);
        mFilterSex = (TextView) findViewById(R.id.act_nearby_persons_filter_sex);
        mFilterSex.setTypeface(TouchPalTypeface.ICON3_V6);
        mRightHint = findViewById(R.id.act_nearby_persons_right_hint);
        mSettingIcon.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_nearby_persons_back:
                // The back button does not finish the page directly; showDialogVisibleStatus may
                // first show a one-time hint and finishes only after it.
                showDialogVisibleStatus();
                break;
            case R.id.act_nearby_persons_title_container:
                // Every title tap also feeds the six-tap counter in onClick2DebugDb. Scrolling to
                // the top happens only when AppUtils.isFastClick(600L) returns true and a list
                // fragment has been attached.
                onClick2DebugDb();
                if (AppUtils.isFastClick(600L) && mScrollListener != null) {
                    mScrollListener.scrollToTop();
                }
                break;
            case R.id.act_nearby_persons_setting:
                showSettingPopup();
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_setting_icon");
                break;
            case R.id.popupwindow_nearby_persons_setting_look_all:
                // Each popup row closes the popup before it acts, so the popup never stays open
                // over the loading page that the fetch brings up.
                if (mSettingPop != null) {
                    mSettingPop.dismiss();
                }
                // The empty string stands for "all". bindSexIcon hides the toolbar sex icon for
                // it, and the fetch sends it unchanged.
                sexChange("");
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_setting_all");
                break;
            case R.id.popupwindow_nearby_persons_setting_look_female:
                if (mSettingPop != null) {
                    mSettingPop.dismiss();
                }
                sexChange("female");
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_setting_female");
                break;
            case R.id.popupwindow_nearby_persons_setting_look_male:
                if (mSettingPop != null) {
                    mSettingPop.dismiss();
                }
                sexChange("male");
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_setting_male");
                break;
            case R.id.popupwindow_nearby_persons_setting_visible_status:
                if (mSettingPop != null) {
                    mSettingPop.dismiss();
                }
                // The stored flag is flipped, and it defaults to true when unset. For example,
                // stored true gives isVisible false: the hidden-mode icon appears and the manager
                // is switched to hidden.
                boolean isVisible = !PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", true);
                PrefUtil.setKey("nearby_persons_self_is_visible", isVisible);
                mVisiableStatus.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
                NearbyManager.getInst().switchVisibleStatus(isVisible);
                if(isVisible) {
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_setting_visible");
                } else {
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_setting_hide");
                }
                break;
            default:
                break;

        }
    }

    private void showSettingPopup() {
        // Opening the popup once clears the badge for good, because bindSettingIcon checks the
        // same stored flag.
        if (mRightHint.getVisibility() == View.VISIBLE) {
            mRightHint.setVisibility(View.GONE);
            // 保存小红点已点击的状态
            PrefUtil.setKey("nearby_persons_setting_hint_badge_is_clicked", true);
        }

        // The popup and its row views are built only once. Later openings only recolour the rows
        // and relabel the visibility row below.
        if (mSettingPop == null) {
            mSettingPop = new PopupWindow(this);
            mSettingPop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mSettingPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            View popview = LayoutInflater.from(this).inflate(R.layout.popupwindow_nearby_persons_setting, null);
            mSettingPop.setContentView(popview);
            mSettingPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mSettingPop.setOutsideTouchable(false);
            // A focusable popup takes key events itself, so back closes the popup first rather
            // than reaching the activity.
            mSettingPop.setFocusable(true);

            mLookAllIcon = (TextView) popview.findViewById(R.id.popupwindow_nearby_persons_setting_icon_look_all);
            mLookAllIcon.setTypeface(TouchPalTypeface.ICON1_V6);
            mLookAllText = (TextView) popview.findViewById(R.id.popupwindow_nearby_persons_setting_text_look_all);
            popview.findViewById(R.id.popupwindow_nearby_persons_setting_look_all).setOnClickListener(this);

            mLookFemaleIcon = (TextView) popview.findViewById(R.id.popupwindow_nearby_persons_setting_icon_look_female);
            mLookFemaleIcon.setTypeface(TouchPalTypeface.ICON3_V6);
            mLookFemaleText = (TextView) popview.findViewById(R.id.popupwindow_nearby_persons_setting_text_look_female);
            popview.findViewById(R.id.popupwindow_nearby_persons_setting_look_female).setOnClickListener(this);

            mLookMaleIcon = (TextView) popview.findViewById(R.id.popupwindow_nearby_persons_setting_icon_look_male);
            mLookMaleIcon.setTypeface(TouchPalTypeface.ICON3_V6);
            mLookMaleText = (TextView) popview.findViewById(R.id.popupwindow_nearby_persons_setting_text_look_male);
            popview.findViewById(R.id.popupwindow_nearby_persons_setting_look_male).setOnClickListener(this);

            mVisibleStatusIcon = (TextView) popview.findViewById(R.id.popupwindow_nearby_persons_setting_icon_visible_status);
            mVisibleStatusIcon.setTypeface(TouchPalTypeface.ICON2_V6);
            mVisibleStatusText = (TextView) popview.findViewById(R.id.popupwindow_nearby_persons_setting_text_visible_status);
            popview.findViewById(R.id.popupwindow_nearby_persons_setting_visible_status).setOnClickListener(this);
        }

        // The row matching the stored filter has its icon and text in light_blue_500, and the
        // other rows use grey_600 icons and grey_800 text. Any value other than "male" or
        // "female", including the empty default, highlights "all".
        String lookSex = PrefUtil.getKeyString("nearby_persons_look_sex", "");
        if (TextUtils.equals("male", lookSex)) {
            mLookAllIcon.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_600));
            mLookAllText.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_800));
            mLookFemaleIcon.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_600));
            mLookFemaleText.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_800));
            mLookMaleIcon.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.light_blue_500));
            mLookMaleText.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.light_blue_500));
        } else if (TextUtils.equals("female", lookSex)) {
            mLookAllIcon.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_600));
            mLookAllText.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_800));
            mLookFemaleIcon.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.light_blue_500));
            mLookFemaleText.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.light_blue_500));
            mLookMaleIcon.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_600));
            mLookMaleText.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_800));
        } else {
            mLookAllIcon.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.light_blue_500));
            mLookAllText.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.light_blue_500));
            mLookFemaleIcon.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_600));
            mLookFemaleText.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_800));
            mLookMaleIcon.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_600));
            mLookMaleText.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_800));
        }

        // The row offers the opposite of the current state: while visible it offers going hidden,
        // with the hidden icon. This matches the flip done when that row is clicked.
        boolean isVisible = PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", true);
        if (isVisible) {
            mVisibleStatusText.setText(R.string.nearby_hidden_to_others);
            mVisibleStatusIcon.setText(R.string.icon_hidden);
        } else {
            mVisibleStatusText.setText(R.string.nearby_visible_to_others);
            mVisibleStatusIcon.setText(R.string.icon_visible);
        }
        // The popup drops 5 dp up from the setting icon. Any exception from showing it is
        // swallowed, so the popup then simply does not appear.
        try {
            mSettingPop.showAsDropDown(mSettingIcon, 0, DimentionUtil.dp2px(-5));
        } catch (Throwable e) {
            // do nothing
        }
    }

    /**
     * Carries the two preferences read on the io thread in asyncBindIcons over to the main thread.
     */
    private static class StatusStruct {
        String sex;
        boolean visibility;

        @Override
        public String toString() {
            return "StatusStruct{" +
                    "sex='" + sex + '\'' +
                    ", visibility=" + visibility +
                    '}';
        }
    }

    private void setScrollListener(ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    /**
     * The filter is stored before the fetch because fetchNearbyPersons reads it from preferences.
     * Passing false means the hidden-mode switch dialog is not offered after a filter change.
     */
    private void sexChange(String lookSex) {
        PrefUtil.setKey("nearby_persons_look_sex", lookSex);
        bindSexIcon(lookSex);
        fetchNearbyPersons(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            showDialogVisibleStatus();
            return false;
        } else {
            return false;
        }
    }

    private void showDialogVisibleStatus() {
        if(PageState.Normal == mPageState && NearbyManager.getInst().isNearbyComplete()
                && PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", true)
                && !PrefUtil.getKeyBoolean("nearby_persons_online_dialog_hint_is_show", false)) {
            final TDialog dialog = TDialog.getDefaultDialog(this,
                    1,
                    getString(R.string.nearby_little_hint_title),
                    getString(R.string.nearby_dialog_hint_message_online_status));
            dialog.setPositiveBtnText(getString(R.string.nearby_i_know));
            dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_online_hint_dialog_i_know");
                    finish();
                }
            });
            dialog.show();
            // The shown flag is stored as soon as the dialog opens, so the hint appears at most
            // once however the dialog is closed.
            PrefUtil.setKey("nearby_persons_online_dialog_hint_is_show", true);
        } else {
            finish();
        }
    }

    private void showDialogVisibleSwitch() {
        // 引导对话框：是否切换为在线状态，已经显示过引导后就不再显示
        if(NearbyManager.getInst().isNearbyComplete()
                && !PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", true)
                && !PrefUtil.getKeyBoolean("nearby_persons_visible_switch_dialog_hint_is_show", false)) {
            final TDialog dialog = TDialog.getDefaultDialog(this,
                    2,
                    getString(R.string.nearby_dialg_hint_you_open_hidden_mode),
                    getString(R.string.nearby_dialog_hint_when_hidden_is_need_switch_online_status));
            dialog.setPositiveBtnText(getString(R.string.nearby_dialog_hint_switch_to_online));
            dialog.setPositiveBtnBackground(R.drawable.button_bg_positive);
            dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_hidden_hint_dialog_online");
                    dialog.dismiss();
                    // Switching online repeats the steps of the popup's visibility row: hide the
                    // toolbar icon, store true, then tell the manager.
                    mVisiableStatus.setVisibility(View.INVISIBLE);
                    PrefUtil.setKey("nearby_persons_self_is_visible", true);
                    NearbyManager.getInst().switchVisibleStatus(true);
                }
            });
            dialog.setNegativeBtnText(getString(R.string.nearby_dialog_hint_keep_hidden));
            dialog.setOnNegativeBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Keep hidden" only records the choice and closes the dialog; the stored
                    // visibility stays false.
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_hidden_hint_dialog_hide");
                    dialog.dismiss();
                }
            });
            dialog.show();
            PrefUtil.setKey("nearby_persons_visible_switch_dialog_hint_is_show", true);
        }
    }

    @Override
    public void changeToPageLoading() {
        changeToPage(PageState.Loading,
                LoadingFragment.newInstance(NearbyPersonsActivity.class.getSimpleName()));
    }

    @Override
    public void changeToPageNormal(List<LikePerson> likePersons, int type, boolean isHidden, int realNumber) {
    }

    @Override
    public void changeToPageNormal(boolean isFirstFetch, List<NearbyModule> moduleList) {
        // The new list fragment reports page changes back to this activity and becomes the scroll
        // target for title taps.
        NearbyPersonFragment fragment = NearbyPersonFragment.newInstance(moduleList);
        fragment.setPageChangeListener(this);
        setScrollListener(fragment);
        changeToPage(PageState.Normal, fragment);
        // Checked every time a list is shown. The dialog's own stored flag limits it to once.
        showCompleteProfileDialog();
        if(isFirstFetch) {
            showDialogVisibleSwitch();
        }
    }

    @Override
    public void changeToPageNodata() {
        changeToPage(PageState.NoData,
                NoDataFragment.newInstance(NearbyPersonsActivity.class.getSimpleName()));
    }

    @Override
    public void changeToPageError() {
        // Retry on the error page calls retry(), which fetches again as a first fetch.
        ErrorFragment fragment = ErrorFragment.newInstance(NearbyPersonsActivity.class.getSimpleName());
        fragment.setRetryListener(this);
        changeToPage(PageState.Error, fragment);
    }

    @Override
    public void changeToPageLocateHint() {
        // The location hint page also retries through retry(), so a user who enables location can
        // reload from it.
        LocateHintFragment fragment = LocateHintFragment.newInstance(NearbyPersonsActivity.class.getSimpleName());
        fragment.setRetryListener(this);
        changeToPage(PageState.LocateHint, fragment);
    }

    @Override
    public void changeToForbidden(ForbiddenInfo fInfo) {
        ForbiddenUseFragment fragment = ForbiddenUseFragment.newInstance(
                NearbyPersonsActivity.class.getSimpleName(),
                fInfo
        );
        // The forbidden page has no retry listener; leaving it needs a new resume-time or filter
        // fetch.
        changeToPage(PageState.Forbidden, fragment);
    }

    /**
     * The state is stored before the fragment swap, so the icon refresh that follows and later
     * onResume checks see the new page.
     */
    private void changeToPage(PageState state, BaseFragment fragment) {
        mPageState = state;
        FragmentUtil.replaceFragment(getSupportFragmentManager(),
                R.id.act_nearby_persons_container, fragment);
        asyncBindIcons(state);
    }

    private void setNestedScrollingEnabled(PageState state) {
        TLog.d(TAG, "setNestedScrollingEnabled : state=[%s]", state);
        AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        if(PageState.Normal == state) {
            toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        } else {
            toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        }
        mToolbar.setLayoutParams(toolbarParams);
    }

    /**
     * The page state is captured as an argument, so the setting icon reflects the page that
     * triggered this call even if another switch happens before delivery.
     */
    private void asyncBindIcons(final PageState state) {
        TLog.i(TAG, "asyncBindIcons : state=[%s]", state);
        Observable.just(state)
                .subscribeOn(Schedulers.io())
                .map(new Func1<PageState, StatusStruct>() {
                    @Override
                    public StatusStruct call(PageState state) {
                        StatusStruct statusStruct = new StatusStruct();
                        statusStruct.sex = PrefUtil.getKeyString("nearby_persons_look_sex", "");
                        statusStruct.visibility = PrefUtil.getKeyBoolean("nearby_persons_self_is_visible", true);

                        return statusStruct;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusStruct>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(StatusStruct statusStruct) {
                        TLog.d(TAG, "asyncBindIcons onNext : statusStruct=[%s]", statusStruct);
                        // 可见状态：已隐身时显示
                        mVisiableStatus.setVisibility(statusStruct.visibility ? View.INVISIBLE : View.VISIBLE);
                        // 性别选择：没有选择的情况下不显示
                        bindSexIcon(statusStruct.sex);
                        // 设置图标：仅在列表和无数据状态下、且资料已完善时显示
                        bindSettingIcon(state);
                    }
                });
    }

    /**
     * Female uses nearby_female_icon and male uses light_blue_500. Any other value, including
     * empty, makes the icon INVISIBLE, keeping its space.
     */
    private void bindSexIcon(String sex) {
        if (TextUtils.equals(sex, "female")) {
            mFilterSex.setVisibility(View.VISIBLE);
            mFilterSex.setText(R.string.female);
            mFilterSex.setTextColor(getResources().getColor(R.color.nearby_female_icon));
        } else if (TextUtils.equals(sex, "male")) {
            mFilterSex.setVisibility(View.VISIBLE);
            mFilterSex.setText(R.string.male);
            mFilterSex.setTextColor(getResources().getColor(com.daltedex.feedsnews.R.color.light_blue_500));
        } else {
            mFilterSex.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The setting icon needs both a list or no-data page and a completed nearby profile. In every
     * other case the icon is INVISIBLE and the badge GONE.
     */
    private void bindSettingIcon(PageState state) {
        if(state == PageState.Normal || state == PageState.NoData) {
            if(NearbyManager.getInst().isNearbyComplete()) {
                mSettingIcon.setVisibility(View.VISIBLE);
                if (PrefUtil.getKeyBoolean("nearby_persons_setting_hint_badge_is_clicked", false)) {
                    mRightHint.setVisibility(View.GONE);
                } else {
                    mRightHint.setVisibility(View.VISIBLE);
                }
            } else {
                mSettingIcon.setVisibility(View.INVISIBLE);
                mRightHint.setVisibility(View.GONE);
            }
        } else {
            mSettingIcon.setVisibility(View.INVISIBLE);
            mRightHint.setVisibility(View.GONE);
        }

    }

    /**
     * 请求登陆
     */
    private void showLogin() {
        final TDialog dialog = TDialog.getDefaultDialog(this,
                1,
                getString(R.string.bibi_bibi_hint),
                getString(R.string.nearby_person_need_login));
        mLoginDialog = dialog;

        final TextView tv = (TextView) dialog.getContainer().findViewById(com.daltedex.feedsnews.R.id.msg);
        tv.setGravity(Gravity.CENTER);
        dialog.setPositiveBtnText(R.string.free_call_guide_login_hint_button_content);
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowedLogin = true;
                dialog.dismiss();
                AccountUtil.login(NearbyPersonsActivity.this, "NearbyPersonsActivity");
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void retry() {
        TLog.i(TAG, "retry : ");
        fetchNearbyPersons(true);
    }

    /**
     * The login state is read on the calling thread when the Observable is built; the stored flag
     * and profile completeness are checked on io. The filter stores the shown flag before
     * emitting, so the dialog appears at most once. commitAllowingStateLoss lets the add go
     * through even after the activity's state has been saved.
     */
    private void showCompleteProfileDialog() {
        Observable.just(LoginUtil.isLogged())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isLogin) {
                        // 是否显示完善资料提示标识
                        return isLogin && !PrefUtil.getKeyBoolean("nearby_persons_is_show_init_complete_profile", false)
                                && !NearbyManager.getInst().isNearbyComplete();
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isShowCompleteProfile) {
                        if(isShowCompleteProfile) { // 标示为已显示
                            PrefUtil.setKey("nearby_persons_is_show_init_complete_profile", true);
                        }
                        return isShowCompleteProfile;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(Boolean isShowCompleteProfile) {
                        CompleteProfileHintDialogFragment fragment = CompleteProfileHintDialogFragment.newInstance(1, null);
                        getSupportFragmentManager().beginTransaction()
                                .add(fragment, CompleteProfileHintDialogFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                    }

                });
    }

    /**
     * 获取附近的人
     */
    private void fetchNearbyPersons(final boolean isFirstFetch) {
        // A fetch still in flight is dropped, so its late answer cannot replace this one's.
        if(null != mSubscription && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        // The sex filter is read on the calling thread when the chain is built. The first steps
        // then run on the main thread so they can swap fragments; the network call and response
        // handling run on io, and the result returns to the main thread.
        mSubscription = Observable.just(PrefUtil.getKeyString("nearby_persons_look_sex", ""))
                .subscribeOn(AndroidSchedulers.mainThread()) // 切换到changeToPageLoading可执行
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // The loading page comes up before the location check, so a user without a
                        // location sees Loading and then LocateHint.
                        changeToPageLoading();
                        return s;
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // When not located, the stream completes without an item or an error. The
                        // location hint page therefore stays, and only retry or a later resume
                        // fetches again.
                        boolean isLocated = WebSearchLocateManager.getInst().isLocated();
                        if (!isLocated) {
                            changeToPageLocateHint();
                        }
                        return isLocated;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<NearbyMutipleResponse>>() {
                    @Override
                    public Observable<NearbyMutipleResponse> call(String s) {
                        // The stored filter string, with the empty string for all, goes to the
                        // network call as is.
                        return NetHandler.getInst().fetchNearbyPersons(s);
                    }
                })
                .filter(new Func1<NearbyMutipleResponse, Boolean>() {
                    @Override
                    public Boolean call(NearbyMutipleResponse nearbyModuleResponse) {
                        // Responses that are null, carry a resultCode other than 2000, or lack
                        // result or moduleList fail the stream, so onError shows the error page.
                        if (null != nearbyModuleResponse
                                && nearbyModuleResponse.resultCode == 2000
                                && null != nearbyModuleResponse.result
                                && null != nearbyModuleResponse.result.moduleList) {
                            return true;
                        }
                        throw new IllegalStateException("bad response: " + nearbyModuleResponse);
                    }
                })
                .map(new Func1<NearbyMutipleResponse, NearbyMutipleResponse>() {
                    @Override
                    public NearbyMutipleResponse call(NearbyMutipleResponse nearbyModuleResponse) {
                        // The server's value overwrites the local toggle: whetherHidden 0 stores
                        // visible, and any other value stores hidden. The changeToPage that
                        // follows re-reads it for the toolbar icon.
                        PrefUtil.setKey("nearby_persons_self_is_visible", nearbyModuleResponse.result.whetherHidden == 0);
                        // 获取点赞数
                        if(nearbyModuleResponse.result.moduleList.size() > 0) {
                            NearbyModule likeNearbyModule = nearbyModuleResponse.result.moduleList.get(0);
                            if(null != likeNearbyModule
                                    && TextUtils.equals(likeNearbyModule.name, "praise")) {
                                nearbyModuleResponse.result.moduleList.remove(0);
                                NearbyManager.getInst().updateLikeCount(likeNearbyModule.praiseCount);
                            } else {
                                NearbyManager.getInst().updateLikeCount(0);
                            }
                        }
                        // The object returned by NearbyManager.excludeContacts, not the raw
                        // response, is what reaches the page.
                        return NearbyManager.getInst().excludeContacts(nearbyModuleResponse);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NearbyMutipleResponse>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   // Network failures and the response check above both end here,
                                   // showing the error page with its retry.
                                   TLog.e(TAG, "load nearby person error:" + e.getMessage());
                                   changeToPageError();
                                   TLog.printStackTrace(e);
                               }

                               @Override
                               public void onNext(NearbyMutipleResponse nearbyModuleResponse) {
                                   loadNearbyPersonsSuccess(isFirstFetch, nearbyModuleResponse);
                               }
                           }
                );
    }


    /**
     * forbiddenEnable 1 wins over any content. Otherwise a non-empty list shows the list and an
     * empty one shows no data; for example, a response holding only the praise module is empty
     * after its removal and shows no data.
     */
    private void loadNearbyPersonsSuccess(boolean isFirstFetch, NearbyMutipleResponse response) {
        NearbyMutipleResult result = response.result;
        List<NearbyModule> moduleList = result.moduleList;
        int forbiddenEnable = result.forbiddenEnable;
        if(forbiddenEnable == 1) {
            changeToForbidden(result.forbidden);
        } else {
            if(moduleList != null && moduleList.size() > 0) {
                changeToPageNormal(isFirstFetch, moduleList);
            } else {
                changeToPageNodata();
            }
        }

    }

    /**
     * The times of the last six title taps, oldest first. It is null until the first tap and reset
     * after the database copy.
     */
    private long[] mHits = null;

    /**
     * Each tap shifts the times left and appends the current time. The copy runs when the oldest
     * of six is at most 2600 ms old; taps at 0, 400, 800, 1200, 1600 and 2000 ms give 2000 and
     * trigger it. Before six taps the oldest slot is still 0, so the difference is far larger.
     */
    private void onClick2DebugDb() {
        if (null == mHits) {
            mHits = new long[6];
        }
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = System.currentTimeMillis();
        if (System.currentTimeMillis() - mHits[0] <= 2600) {
            mHits = null;
            FileUtils.copyDatabaseFile();
        }
    }
}
