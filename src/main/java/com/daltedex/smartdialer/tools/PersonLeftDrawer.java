/*
 * Builds the profile part of the app's left drawer: an avatar or placeholder, the nickname, the
 * phone number, a login prompt, and entries for skin, emoticon shop, settings and an operation
 * icon. Nothing is inflated at construction. The hosting TPDTabActivity's initLeftDrawerSignal
 * schedules doInit, which binds the views, wires the click handlers, draws the login-dependent
 * state through updateContent and registers for host user changes. Each navigation click asks the
 * parent activity to close the drawer and then starts its target OPEN_DELAY ms later on the UI
 * thread. mLoginState caches the last drawn login state so checkLoginStateChanged redraws only
 * when it differs.
 */
package com.daltedex.smartdialer.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tordabex.matrix_sleep.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.actionmanager.personalinfo.PersonalInfoManager;
import com.daltedex.andes.actionmanager.personalinfo.UserHostChangeListener;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.andes.tools.photo.CircularPhotoView;
import com.daltedex.andes.utils.BitmapUtil;
import com.daltedex.andes.utils.TextUtils;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.assist.SkinSelector;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.bibiproxy.AndesLoginHandler;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.operation.DrawerOperationMessage;
import com.daltedex.smartdialer.settingspage.SettingsCommonActivity;
import com.daltedex.smartdialer.share.ShareUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.CustomLogUtil;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.daltedex.smartdialer.widget.CircleView;

import rx.functions.Action1;

/**
 * It is registered as a UserHostChangeListener only once doInit has run, so host changes that
 * happen before inflation are not delivered here.
 */
public class PersonLeftDrawer extends RelativeLayout implements UserHostChangeListener {
    public static final String TAG = "PersonLeftDrawer";
    private static final String LOGIN_FROM_SLIDE_CONTACT = "slide_contact";
    public static final String LOGIN_FROM_TO_EMOTION_SHOP = "to_emotion_shop";
    /**
     * These are the values for mLoginState; UNKNOW (-1) is the start value, so the first
     * checkLoginStateChanged after inflation always redraws.
     */
    private static final int LOGIN_STATE_UNLOGIN = 0;
    private static final int LOGIN_STATE_LOGIN = 1;
    private static final int LOGIN_STATE_UNKNOW = -1;
    private int mAvatarCount;
    private LinearLayout mPersonProfileTextLayout;
    private CircularPhotoView mLoginLayout;
    private ImageView mUnLoginLayout;
    private TextView mLoginButton;
    private RelativeLayout mUnsetImageLayout;
    private TextView mNickNameTextView;
    private TextView mNumber;
    private LinearLayout mNotDetailLayout;
    private View mRedDot;
    private CircleView mShadow;

    public PersonLeftDrawer(Context context) {
        super(context);
        init();
    }

    public PersonLeftDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersonLeftDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The cast requires a TPDTabActivity context; every constructor calls init, so creating
        // this view with any other context throws ClassCastException.
        final TPDTabActivity context = (TPDTabActivity) getContext();

        // Each emission of the signal schedules doInit 100 ms later; repeated emissions are
        // harmless because doInit returns at once after finishInit is set.
        context.getSignalCenter().initLeftDrawerSignal.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                CustomLogUtil.keyEventLog(PersonLeftDrawer.this, "init");

                // Inflate the drawer content shortly after the init signal fires
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        CustomLogUtil.keyEventLog(PersonLeftDrawer.this, "doInit");
                        TLog.i("PerformanceMonitor", "  LeftDrawer.doInit.begin");
                        doInit();
                        TLog.i("PerformanceMonitor", "  LeftDrawer.doInit.end");
                    }
                }, 100L);
            }
        });
    }

    /**
     * This flag is set near the end of doInit, on the UI thread. It keeps doInit from inflating
     * the layout twice and keeps checkLoginStateChanged away from unbound views.
     */
    public boolean finishInit;

    private void doInit() {
        if (finishInit) {
            return;
        }

        // Adds the layout's children to this RelativeLayout itself; every findViewById lookup
        // below depends on this running first.
        inflate(getContext(), R.layout.person_info_left_drawer, this);

        mNickNameTextView = (TextView) findViewById(R.id.person_profile_nickname);
        final TextView not_detail_text = (TextView) findViewById(R.id.person_profile_not_detail_text);
        final TextView modify_skin_textView = (TextView) findViewById(R.id.person_profile_modify_skin_text);
        final TextView expression_shop_textView = (TextView) findViewById(R.id.person_profile_expression_shop_text);
        final TextView setting_textView = (TextView) findViewById(R.id.person_profile_setting_text);
        final ImageView drawerOperationMessageIcon = (ImageView) findViewById(R.id.person_profile_operation_image);
        not_detail_text.setTypeface(TouchPalTypeface.ICON2_V6);
        modify_skin_textView.setTypeface(TouchPalTypeface.ICON2_V6);
        expression_shop_textView.setTypeface(TouchPalTypeface.ICON3_V6);
        setting_textView.setTypeface(TouchPalTypeface.ICON2_V6);

        mShadow = (CircleView) findViewById(R.id.person_profile_shadow);
        mShadow.setEnabled(false);
        mShadow.setColor(getResources().getColor(R.color.white));
        mShadow.addShadow(0, DimentionUtil.getDimen(com.daltedex.walkietalkie.R.dimen.bibi_dimen_6), DimentionUtil.getDimen(R.dimen.bibi_dimen_16), getResources().getColor(com.daltedex.feedsnews.R.color.black_transparency_200));

        mNumber = (TextView) findViewById(R.id.person_profile_number);
        mPersonProfileTextLayout = (LinearLayout) findViewById(R.id.person_profile_textView);
        // An empty listener makes the drawer root clickable, so taps on blank areas are consumed
        // here instead of passing to views behind the drawer.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        mPersonProfileTextLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The close call comes first and the profile launch waits OPEN_DELAY (120 ms).
                // mParentActivity stays null until setParentActivity is called, and in that case
                // only the launch happens.
                if (mParentActivity != null) mParentActivity.closeLeftLayout();
                UiThreadExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ProfileUtil.startPersonProfile(ModelManager.getContext(), ContactManager.getInst().getHostUserId());
                    }
                }, OPEN_DELAY);
                // The statistic is recorded at click time, not when the delayed launch runs.
                StatRecorder.record("EV_PROFILE", "EV_PROFILE_LEFT_DRAWER_CLICK", "person_info");
            }
        });

        mLoginButton = (TextView) findViewById(R.id.person_profile_login_tip);
        mLoginButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mParentActivity != null)
                    mParentActivity.closeLeftLayout();
                UiThreadExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // getContext() is the TPDTabActivity checked in init, so the login flow
                        // starts from an activity context with the LOGIN_FROM_SLIDE_CONTACT source
                        // tag.
                        AccountUtil.login(getContext(), LOGIN_FROM_SLIDE_CONTACT);
                    }
                }, OPEN_DELAY);
                StatRecorder.record("EV_PROFILE", "EV_PROFILE_LEFT_DRAWER_CLICK", "login");
            }
        });

        mNotDetailLayout = (LinearLayout) findViewById(R.id.person_profile_not_detail);
        mNotDetailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParentActivity != null) mParentActivity.closeLeftLayout();
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ProfileUtil.startPersonProfile(ModelManager.getContext(), ContactManager.getInst().getHostUserId());
                    }
                }, OPEN_DELAY);
                StatRecorder.record("EV_PROFILE", "EV_PROFILE_LEFT_DRAWER_CLICK", "person_info");
            }
        });

        LinearLayout modify_skinLayout = (LinearLayout) findViewById(R.id.person_profile_modify_skin);
        LinearLayout expression_shopLayout = (LinearLayout) findViewById(R.id.person_profile_expression_shop);
        LinearLayout settingLayout = (LinearLayout) findViewById(R.id.person_profile_setting);

        mUnsetImageLayout = (RelativeLayout) findViewById(R.id.person_profile_unsetImage);
        ImageView unsetImageView = (ImageView) mUnsetImageLayout.findViewById(R.id.person_profile_unsetImageView);
        unsetImageView.setImageDrawable(SkinManager.getInst().getDrawable(R.drawable.me_photo));
        mLoginLayout = (CircularPhotoView) findViewById(R.id.person_profile_login);
        mUnLoginLayout = (ImageView) findViewById(R.id.person_profile_unlogin);
        mRedDot = findViewById(R.id.red_dot);

        // updateContent shows this layout only to a logged-in user with no avatar path, so no
        // login check is needed before opening the profile.
        mUnsetImageLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mParentActivity != null) mParentActivity.closeLeftLayout();
                UiThreadExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ProfileUtil.startPersonProfile(ModelManager.getContext(), ContactManager.getInst().getHostUserId());
                    }
                }, OPEN_DELAY);
            }
        });
        // This view is shown only when the user is logged in with an avatar, but login is checked
        // again at click time in case it changed after updateContent last ran.
        mLoginLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (LoginUtil.isLogged())
                {
                    if (mParentActivity != null) mParentActivity.closeLeftLayout();
                    UiThreadExecutor.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ProfileUtil.startPersonProfile(ModelManager.getContext(), ContactManager.getInst().getHostUserId());
                        }
                    }, OPEN_DELAY);
                }

            }
        });
        // As the last listener set on mNotDetailLayout, this is the one that runs. It opens the
        // profile only when LoginUtil.isLogged() is true and records no statistic, so a logged-out
        // click does nothing.
        mNotDetailLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (LoginUtil.isLogged())
                {
                    if (mParentActivity != null) mParentActivity.closeLeftLayout();
                    UiThreadExecutor.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ProfileUtil.startPersonProfile(ModelManager.getContext(), ContactManager.getInst().getHostUserId());
                        }
                    }, OPEN_DELAY);
                }

            }
        });
        modify_skinLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mParentActivity != null) mParentActivity.closeLeftLayout();
                UiThreadExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(ModelManager.getContext(), SkinSelector.class);
                        intent.putExtra("start_tab", 1);
                        // The new-task flag lets startActivity work from
                        // ModelManager.getContext(), which need not be an Activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ModelManager.getContext().startActivity(intent);
                    }
                }, OPEN_DELAY);
                StatRecorder.record("EV_PROFILE", "EV_PROFILE_LEFT_DRAWER_CLICK", "skin");
            }
        });
        expression_shopLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mParentActivity != null) mParentActivity.closeLeftLayout();
                UiThreadExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Login is checked when the delayed task runs, not at click time; a
                        // logged-out user is sent to login with the LOGIN_FROM_TO_EMOTION_SHOP
                        // tag.
                        if (LoginUtil.isLogged())
                        {
                            redirectToEmotionActivity(getContext());
                        } else
                        {
                            AccountUtil.login(getContext(), LOGIN_FROM_TO_EMOTION_SHOP);
                        }
                    }
                }, OPEN_DELAY);
                StatRecorder.record("EV_PROFILE", "EV_PROFILE_LEFT_DRAWER_CLICK", "emoticon");
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mParentActivity != null) mParentActivity.closeLeftLayout();
                UiThreadExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(ModelManager.getContext(), SettingsCommonActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ModelManager.getContext().startActivity(intent);
                    }
                }, OPEN_DELAY);
                StatRecorder.record("EV_PROFILE", "EV_PROFILE_LEFT_DRAWER_CLICK", "person_center");
            }
        });
        // This is the first drawing of the login-dependent state. It also sets mLoginState, so
        // checkLoginStateChanged below normally finds no change.
        updateContent();

        // Registration waits until the views exist, so onUserHostChange can call updateContent
        // without hitting null fields.
        PersonalInfoManager.getInst().registerUserHostChangeListener(this);
        drawerOperationMessageIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlike the other entries, the statistic is recorded first and the drawer close
                // is delayed together with the launch.
                StatRecorder.record("path_invitepage_summary", "left_drawer_invitepage_click", 1);
                UiThreadExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mParentActivity != null) mParentActivity.closeLeftLayout();
                        // mDrawerOperationMessage is read when the task runs. With no message, or
                        // an empty clkUrl, the share page opens instead of the link.
                        if (mDrawerOperationMessage != null && !TextUtils.isEmpty(mDrawerOperationMessage.clkUrl))
                        {
                            Intent intent = IntentUtil.viewLinkInOurWebPage(mDrawerOperationMessage.clkUrl, null, false, false, false);
                            getContext().startActivity(intent);
                        } else
                        {
                            ShareUtil.launchSharePage(getContext(), "ContactFriend");
                        }
                    }
                }, OPEN_DELAY);
            }
        });
        // Set before checkLoginStateChanged, which returns early while this is false.
        finishInit = true;
        // This call also starts AndesLoginHandler.loginAndes, whether or not the state changed.
        checkLoginStateChanged();

        // The operation message is stored as JSON under this preference key. A missing or empty
        // value returns early, leaving mDrawerOperationMessage null, so the icon click opens the
        // share page and the icon keeps its layout image.
        String drawerOperationMessageStr = PrefUtil.getKeyString("DrawerOperationManager_DATA_KEY", null);
        TLog.d(TAG, "init drawerOperationMessageStr=[%s]", drawerOperationMessageStr);
        if (TextUtils.isEmpty(drawerOperationMessageStr))
        {
            return;
        } else
        {
            // The parsed message is kept in the field so the icon click handler can read clkUrl
            // later.
            mDrawerOperationMessage = JSON.parseObject(drawerOperationMessageStr, DrawerOperationMessage.class);
        }
        if (mDrawerOperationMessage == null || TextUtils.isEmpty(mDrawerOperationMessage.icon))
        {
            return;
        }
        // This point is reached only with a non-empty icon URL. Glide shows the placeholder until
        // the icon arrives and skips the fade-in animation.
        Glide.with(TPApplication.getAppContext()).load(mDrawerOperationMessage.icon).placeholder(R.drawable.drawer_operation_place_holder_image).dontAnimate().into(drawerOperationMessageIcon);
    }

    /**
     * Set from outside through setParentActivity; every handler null-checks it before asking to
     * close the drawer.
     */
    private TPDTabActivity mParentActivity;

    public void setParentActivity(TPDTabActivity activity) {
        mParentActivity = activity;
    }

    /**
     * Delay in milliseconds between asking the parent to close the drawer and starting the chosen
     * screen.
     */
    public static final int OPEN_DELAY = 120;

    public static void redirectToEmotionActivity(final Context context) {
    }

    /**
     * Needs the views bound in doInit; called earlier, it dereferences null fields. There are
     * three visual states. Logged out shows mUnLoginLayout and the login button. Logged in with no
     * avatar path shows the unset-image layout and the red dot. Logged in with a path loads the
     * avatar into mLoginLayout. For example, logged in with userMetaInfo null gives the
     * unset-image state and the default nickname string.
     */
    public void updateContent() {
        String userId = PrefEssentialUtil.getKeyString("account_user_id", "");
        UserMetaInfo userMetaInfo = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId);
        TLog.i(TAG, "updateContent : userId=[%s], userMetaInfo=[%s]", userId, userMetaInfo);
        if (LoginUtil.isLogged()) {
            TLog.d(TAG, "updateContent 1:");
            mLoginState = LOGIN_STATE_LOGIN;
            if (userMetaInfo == null || TextUtils.isEmpty(userMetaInfo.userAvatarPath)) {
                mUnLoginLayout.setVisibility(INVISIBLE);
                mUnsetImageLayout.setVisibility(VISIBLE);
                mLoginLayout.setVisibility(INVISIBLE);
                mRedDot.setVisibility(VISIBLE);
            } else {
                mAvatarCount = 0;
                TLog.d(TAG, "updateContent 2:");
                loadAvatar(userMetaInfo.userAvatarPath);
                mLoginLayout.setVisibility(VISIBLE);
                mUnsetImageLayout.setVisibility(INVISIBLE);
                mUnLoginLayout.setVisibility(INVISIBLE);
                mRedDot.setVisibility(GONE);
            }
            mPersonProfileTextLayout.setVisibility(VISIBLE);
            mLoginButton.setVisibility(GONE);

            mShadow.setVisibility(VISIBLE);
        } else {
            mLoginState = LOGIN_STATE_UNLOGIN;
            mUnLoginLayout.setVisibility(VISIBLE);
            mUnsetImageLayout.setVisibility(INVISIBLE);
            mLoginLayout.setVisibility(INVISIBLE);
            mPersonProfileTextLayout.setVisibility(GONE);
            mLoginButton.setVisibility(VISIBLE);
            mRedDot.setVisibility(GONE);
            mShadow.setVisibility(GONE);
        }

        // The nickname is set in every login state. It falls back to a string resource when there
        // is no meta info or the nickname is empty.
        if (userMetaInfo != null && !TextUtils.isEmpty(userMetaInfo.userNickname)) {
            mNickNameTextView.setText(userMetaInfo.userNickname);
        } else {
            mNickNameTextView.setText(getResources().getString(R.string.person_profile_setting_no_nickname));
        }
        mNickNameTextView.getPaint().setFakeBoldText(true);
        // The not-detail prompt is hidden only when meta info exists and isCompleteRequired()
        // returns true; a null userMetaInfo keeps it visible.
        if (userMetaInfo != null && userMetaInfo.isCompleteRequired()) {
            mNotDetailLayout.setVisibility(GONE);
        } else {
            mNotDetailLayout.setVisibility(VISIBLE);
        }

        String phoneNumber = PrefEssentialUtil.getKeyString("touchpal_phonenumber_account", "");
        // An empty stored number leaves mNumber with the text it already had.
        if (!TextUtils.isEmpty(phoneNumber)) {
            mNumber.setText(getNormalNumber(phoneNumber));
        }
    }

    /**
     * Removes every occurrence of "+86", not just a leading one, so "+86123" becomes "123". A null
     * input is returned unchanged.
     */
    private String getNormalNumber(String number) {
        if (number != null && number.contains("+86")) {
            return number.replace("+86", "");
        }
        return number;
    }

    /**
     * Both the disk and memory caches are skipped, so each call fetches the image again. The
     * signature comes from the bibi_profile_head_signature preference, or "default" when it is
     * unset.
     */
    private void loadAvatar(final String avatar) {
        TLog.d(TAG, "loadAvatar 1: avatar=[%s]", avatar);
        Glide.with(TPApplication.getAppContext())
                .load(avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .signature(new StringSignature(PrefUtil.getKeyString("bibi_profile_head_signature", "default")))
                .load(avatar)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        TLog.d(TAG, "loadAvatar : onException e=[%s]", e);
                        if (e != null) {
                            TLog.printStackTrace(e);
                        }
                        // On load failure the avatar URL is fetched directly on a network
                        // background thread and shown from the UI thread. An exception or null
                        // bitmap leaves the view as it was.
                        BackgroundExecutor.execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap downloadedBitmap = null;
                                        try {
                                            // This is a blocking fetch, which is why the task runs
                                            // on the NETWORK background thread type.
                                            downloadedBitmap = BitmapUtil.getBitmapFromOnlineUrl(avatar);
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                        if (downloadedBitmap != null) {
                                            final Bitmap bitmap = downloadedBitmap;
                                            UiThreadExecutor.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The view update is posted to the UI thread because
                                                    // Android views may only be changed there; the
                                                    // bitmap replaces whatever Glide left in the view.
                                                    mLoginLayout.setImageBitmap(bitmap);
                                                }
                                            });
                                        }
                                    }
                                }, BackgroundExecutor.ThreadType.NETWORK
                        );
                        // Returning false lets Glide carry on with its own failure handling on the
                        // target while the direct download runs separately.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide set the loaded drawable on mLoginLayout
                        // itself.
                        return false;
                    }
                }).into(mLoginLayout);
    }

    @Override
    public void onUserHostChange(boolean needRefreshIcon) {
        TLog.d(TAG, "onUserHostChange : needRefreshIcon=[%b]", needRefreshIcon);
        updateContent();
    }

    /**
     * Holds the login state updateContent last drew; it stays UNKNOW until the first call.
     */
    private int mLoginState = LOGIN_STATE_UNKNOW;

    /**
     * Redraws only when the cached state is unknown or disagrees with LoginUtil.isLogged(): cached
     * LOGIN with isLogged() false, or cached UNLOGIN with isLogged() true. Before doInit finishes,
     * it returns without doing anything, including the Andes login below.
     */
    public void checkLoginStateChanged() {
        if (!finishInit) {
            return;
        }

        if (mLoginState == LOGIN_STATE_UNKNOW) {
            TLog.i("chao", "check login state unknown");
            updateContent();
        } else if (mLoginState == LOGIN_STATE_LOGIN && !LoginUtil.isLogged()) {
            TLog.i("chao", "check login state unknown");
            updateContent();
        } else if (mLoginState == LOGIN_STATE_UNLOGIN && LoginUtil.isLogged()) {
            TLog.i("chao", "check login state unknown");
            updateContent();
        }

        // Runs on every call after initialization, whether or not the view was redrawn, and
        // creates a new handler each time.
        AndesLoginHandler handler = new AndesLoginHandler();
        handler.loginAndes(TAG);
    }

    private DrawerOperationMessage mDrawerOperationMessage;

    /**
     * Counterpart to the registerUserHostChangeListener call in doInit.
     */
    public void destroy() {
        PersonalInfoManager.getInst().unregisterUserHostChangeListener(this);
    }
}
