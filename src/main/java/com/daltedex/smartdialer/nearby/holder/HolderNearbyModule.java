/*
 * Binds one NearbyModule into a card with a header (icon, title, refresh controls) and up to three
 * person slots, each showing avatar, status, gender, age, distance, praise count and a hi button.
 * bindHolder fills the slots and stores the module, person list, activity and adapter that every
 * click handler later reads, so it must run before any click is handled. For each filled slot,
 * asyncBind checks the stored occurrence date on the io scheduler and hides the hi button if it
 * matches today's date. Clicks go through onClick to hi, avatar, praise or refresh. Praise changes
 * the NearbyPerson in place and passes it to the adapter. Refresh fetches new users on the io
 * scheduler and hands them back to the adapter, which rebinds the card.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordabex.matrix_sleep.R;
import com.bumptech.glide.load.Transformation;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.nearby.CompleteProfileHintDialogFragment;
import com.daltedex.smartdialer.nearby.GlideRoundTransform;
import com.daltedex.smartdialer.nearby.LeaveMessageDialogFragment;
import com.daltedex.smartdialer.nearby.NearbyManager;
import com.daltedex.smartdialer.nearby.NearbyPersonAdapter;
import com.daltedex.smartdialer.nearby.ReportNearbyDialogFragment;
import com.daltedex.smartdialer.nearby.SincereSelectDialogFragment;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModuleRefreshResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;
import com.daltedex.smartdialer.widget.ColorFilterImageView;
import com.daltedex.smartdialer.widget.PraiseView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Serves as both click and long-click listener for its own child views and tells them apart by
 * view id, so each clickable view in the layout needs a distinct id handled in onClick or
 * onLongClick.
 */
public class HolderNearbyModule extends HolderBase<NearbyModule> implements View.OnClickListener, View.OnLongClickListener {

    private final Resources mResources;
    private final ImageView mIcon;
    private final TextView mModuleName;
    private final TextView mRefreshIcon;
    private final TextView mRefreshText;

    /**
     * Each array holds one view per slot, and index 0, 1, 2 is the same slot in every array;
     * onClick and onLongClick rely on this by mapping view ids to these indices.
     */
    private final View[] mItems = new View[3];
    private final ColorFilterImageView[] mAvatars = new ColorFilterImageView[3];
    private final TextView[] mHis = new TextView[3];
    private final TextView[] mGenders = new TextView[3];
    private final TextView[] mAges = new TextView[3];
    private final TextView[] mDistances = new TextView[3];
    private final TextView[] mPraises = new TextView[3];
    private final TextView[] mPraiseIcons = new TextView[3];
    private final TextView[] mStatuss = new TextView[3];
    private final View[] mPraiseContainers = new View[3];

    /**
     * Kept from the last non-null bind; refresh and the stat strings read its name, so a click
     * before the first bind with a module would find it null.
     */
    private NearbyModule mModule;
    /**
     * Replaced only when a bind brings a non-empty user list, and it may hold more than three
     * persons even though only the first three are shown.
     */
    private List<NearbyPerson> mPersons;
    private NearbyPersonAdapter mAdapter;
    private AppCompatActivity mActivity;
    private final Context mContext;

    /**
     * Formatted once, when the holder is built, with the default date format, so asyncBind
     * compares stored dates against the date on which this holder was created.
     */
    private final String today = DateFormat.getDateInstance().format(new Date(System.currentTimeMillis()));

    /**
     * Looks up every child view once. Only the refresh icon and text get listeners here; slot
     * listeners are attached in bindHolder for the slots that get a person.
     */
    public HolderNearbyModule(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mResources = itemView.getResources();
        mIcon = (ImageView) itemView.findViewById(R.id.holder_nearby_module_icon);
        mModuleName = (TextView) itemView.findViewById(R.id.holder_nearby_module_name);
        mRefreshIcon = (TextView) itemView.findViewById(R.id.holder_nearby_module_refresh_icon);
        mRefreshIcon.setTypeface(TouchPalTypeface.ICON1_V6);
        // The refresh icon and the refresh text share one handler case in onClick, so tapping
        // either starts the same refresh.
        mRefreshIcon.setOnClickListener(this);
        mRefreshText = (TextView) itemView.findViewById(R.id.holder_nearby_module_refresh_text);
        mRefreshText.setOnClickListener(this);

        mItems[0] = itemView.findViewById(R.id.holder_nearby_module_item1);
        mItems[1] = itemView.findViewById(R.id.holder_nearby_module_item2);
        mItems[2] = itemView.findViewById(R.id.holder_nearby_module_item3);

        mGenders[0] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item1_sex_icon);
        mGenders[1] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item2_sex_icon);
        mGenders[2] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item3_sex_icon);
        mAges[0] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item1_age);
        mAges[1] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item2_age);
        mAges[2] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item3_age);
        mDistances[0] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item1_distance);
        mDistances[1] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item2_distance);
        mDistances[2] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item3_distance);
        mPraises[0] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item1_praise);
        mPraises[1] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item2_praise);
        mPraises[2] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item3_praise);
        mPraiseIcons[0] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item1_praise_icon);
        mPraiseIcons[1] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item2_praise_icon);
        mPraiseIcons[2] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item3_praise_icon);
        mPraiseContainers[0] = itemView.findViewById(R.id.holder_nearby_module_item1_praise_container);
        mPraiseContainers[1] = itemView.findViewById(R.id.holder_nearby_module_item2_praise_container);
        mPraiseContainers[2] = itemView.findViewById(R.id.holder_nearby_module_item3_praise_container);
        mAvatars[0] = (ColorFilterImageView) itemView.findViewById(R.id.holder_nearby_module_item1_avatar);
        mAvatars[1] = (ColorFilterImageView) itemView.findViewById(R.id.holder_nearby_module_item2_avatar);
        mAvatars[2] = (ColorFilterImageView) itemView.findViewById(R.id.holder_nearby_module_item3_avatar);
        mStatuss[0] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item1_status);
        mStatuss[1] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item2_status);
        mStatuss[2] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item3_status);
        mHis[0] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item1_hi);
        mHis[1] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item2_hi);
        mHis[2] = (TextView) itemView.findViewById(R.id.holder_nearby_module_item3_hi);
    }

    /**
     * Hides all three slots first, then sets the header and fills one slot per person, up to
     * three. With a null module or an empty user list it returns after hiding the slots, so the
     * card shows no people.
     */
    @Override
    public void bindHolder(NearbyModule module, Object host, Object adapter) {
        super.bindHolder(module, host, adapter);

        TLog.i(TAG, "module = [%s]", module);

        mActivity = (AppCompatActivity) host;
        mAdapter = (NearbyPersonAdapter) adapter;

        // INVISIBLE rather than GONE keeps the slots' space in the layout, so a module with fewer
        // people keeps the same height.
        for (View item : mItems) {
            item.setVisibility(View.INVISIBLE);
        }

        TLog.d(TAG, "bindHolder : module=[%s]", module);

        // A null module leaves mModule and mPersons as they were after the previous bind.
        if (module == null) {
            return;
        }

        mModule = module;

        mModuleName.setText(module.title);

        com.bumptech.glide.Glide.with(itemView.getContext()).load(module.iconUrl).into(mIcon);

        // A changeDisable value of 1 removes both refresh controls; any other value shows them and
        // picks the colour from the module name.
        if (mModule.changeDisable == 1) {
            mRefreshIcon.setVisibility(View.GONE);
            mRefreshText.setVisibility(View.GONE);
        } else {
            mRefreshIcon.setVisibility(View.VISIBLE);
            mRefreshText.setVisibility(View.VISIBLE);

            // The module named "sincere" gets pink refresh controls and hi buttons; every other
            // module gets light blue.
            if (TextUtils.equals(mModule.name, "sincere")) {
                mRefreshIcon.setTextColor(mResources.getColor(com.daltedex.permission.R.color.pink_400));
                mRefreshText.setTextColor(mResources.getColor(com.daltedex.permission.R.color.pink_400));
            } else {
                mRefreshIcon.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.light_blue_500));
                mRefreshText.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.light_blue_500));
            }
        }

        // On an empty or null list the method returns before any slot listener is set, so all
        // three slots stay hidden.
        List<NearbyPerson> userList = module.userList;
        if (userList != null && userList.size() > 0) {
            mPersons = userList;
        } else {
            return;
        }

        // With five persons the loop fills slots 0 to 2 and returns at i = 3; with two persons the
        // third slot stays INVISIBLE and gets no listeners in this bind.
        for (int i = 0; i < userList.size(); ++i) {

            if (i > 2) {
                return;
            }

            // Listeners are attached only to slots that get a person here, so the index handlers
            // normally see indices within mPersons.
            mAvatars[i].setOnClickListener(this);
            mAvatars[i].setOnLongClickListener(this);
            mHis[i].setOnClickListener(this);

            if (TextUtils.equals(mModule.name, "sincere")) {
                mHis[i].setText(R.string.sincere_play);
                mHis[i].setTextColor(mResources.getColor(com.daltedex.permission.R.color.pink_400));
                mHis[i].setBackgroundResource(R.drawable.button_bg_sincere);
            } else {
                mHis[i].setText(R.string.nearby_item_hi_text);
                mHis[i].setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.light_blue_500));
                mHis[i].setBackgroundResource(R.drawable.button_bg_positive);
            }

            mItems[i].setVisibility(View.VISIBLE);

            NearbyPerson person = userList.get(i);

            // Loads the avatar through Glide with the rounded transform applied to the bitmap
            // before it is set on the slot's image view.
            com.bumptech.glide.Glide.with(itemView.getContext()).load(person.avatar).bitmapTransform(new Transformation[]{new GlideRoundTransform(mActivity)}).into(mAvatars[i]);

            if (TextUtils.isEmpty(person.subText)) {
                mStatuss[i].setVisibility(View.GONE);
            } else {
                mStatuss[i].setText(person.subText);
                mStatuss[i].setVisibility(View.VISIBLE);
            }

            // An empty gender hides the icon. Text equal to the male string gives the male icon in
            // azure. Any other non-empty text falls into the female branch, with a pink icon and
            // age.
            if (TextUtils.isEmpty(person.gender)) {
                mGenders[i].setVisibility(View.GONE);
            } else if (TextUtils.equals(mActivity.getString(R.string.nearby_male_text), person.gender)) {
                mGenders[i].setTypeface(TouchPalTypeface.ICON3_V6);
                mGenders[i].setText(R.string.male);
                mGenders[i].setTextColor(mResources.getColor(R.color.nearby_azure));
                mGenders[i].setVisibility(View.VISIBLE);
                mAges[i].setTextColor(mResources.getColor(R.color.nearby_azure));
            } else {
                mGenders[i].setTypeface(TouchPalTypeface.ICON3_V6);
                mGenders[i].setText(R.string.female);
                mGenders[i].setTextColor(mResources.getColor(R.color.nearby_warm_pink_two));
                mGenders[i].setVisibility(View.VISIBLE);
                mAges[i].setTextColor(mResources.getColor(R.color.nearby_warm_pink));
            }

            mAges[i].setText(person.ageGroup);
            mDistances[i].setText(person.distance);

            // A count of zero or less hides the number and leaves only the praise icon visible.
            if(person.praiseCount <= 0) {
                mPraises[i].setVisibility(View.GONE);
            } else {
                mPraises[i].setVisibility(View.VISIBLE);
                mPraises[i].setText(String.valueOf(person.praiseCount));
            }

            mPraiseIcons[i].setTypeface(TouchPalTypeface.ICON4_V6);

            // A canBePraise value of 1 means the praise is still available and is shown in white.
            // Any other value is shown in pink, matching the colours praiseUI sets once a praise
            // has been sent.
            if (person.canBePraise == 1) {
                mPraises[i].setTextColor(mResources.getColor(R.color.white));
                mPraiseIcons[i].setTextColor(mResources.getColor(R.color.white));
            } else {
                mPraiseIcons[i].setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.pink_300));
                mPraises[i].setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.pink_300));
            }

            // The whole praise container is the click target, so the icon and the count both start
            // doPraise.
            mPraiseContainers[i].setOnClickListener(this);

            // Runs last for each slot, so the hi button's final visibility comes from the async
            // lookup and not from the styling above.
            asyncBind(i);
        }
    }

    /**
     * Updates the view at once, before the network call in doPraise. It bumps praiseCount and
     * clears canBePraise on the shared NearbyPerson, so a second tap in doPraise hits the "already
     * praised" branch.
     */
    private void praiseUI(int i) {

        TLog.d(TAG, "praiseUI i=[%d]", i);

        NearbyPerson person = mPersons.get(i);
        // Because the person object is changed in place, the adapter and any later bind see the
        // new count without a reload, for example 4 becomes 5.
        person.praiseCount++;
        person.canBePraise = 0;

        mPraises[i].setVisibility(View.VISIBLE);
        mPraises[i].setText(String.valueOf(person.praiseCount));
        mPraises[i].setTextColor(mResources.getColor(com.daltedex.permission.R.color.pink_400));
        mPraiseIcons[i].setTextColor(mResources.getColor(com.daltedex.permission.R.color.pink_400));
        // Plays the praise animation anchored on the tapped slot's icon view.
        new PraiseView(mActivity).show(mPraiseIcons[i], PraiseView.PraiseKind.Others);
        // Hands the changed person to the adapter so its copy of the data stays in step with this
        // card.
        mAdapter.update(person);
    }

    /**
     * The occurrence lookup runs on the io scheduler. The slot index travels in StatusStruct so
     * that onNext, back on the main thread, changes the right hi button, only if the slot still
     * shows the person looked up.
     */
    private void asyncBind(final int i) {
        // The person is captured here, on the main thread, so the later check in onNext compares
        // against the person that was in the slot when the lookup started.
        final NearbyPerson person = mPersons.get(i);
        Observable.just(i)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, StatusStruct>() {
                    @Override
                    public StatusStruct call(Integer index) {
                        StatusStruct struct = new StatusStruct();
                        struct.itemPosition = index;
                        // getOccurrence is keyed by userId and returns a date string, or null if
                        // none is stored; TextUtils.equals treats null as not equal to today.
                        String lastTime = NearbyManager.getInst().getOccurrence(person.userId);
                        TLog.d(TAG, "asyncBind : lastTime=[%s], today=[%s]", lastTime, today);
                        // If the stored string equals today, for example both formatted the same
                        // way for the current day, isSendHi is true and the hi button is hidden.
                        struct.isSendHi = TextUtils.equals(lastTime, today);
                        return struct;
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
                    public void onNext(StatusStruct struct) {
                        // Checks the slot index against the current list before get, so a list
                        // that shrank before the lookup finished cannot cause an index error.
                        if (struct.itemPosition >= mPersons.size() || mPersons.get(struct.itemPosition) != person) {
                            return;
                        }
                        if (struct.isSendHi) {
                            mHis[struct.itemPosition].setVisibility(View.GONE);
                        } else {
                            mHis[struct.itemPosition].setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Maps each slot's hi, avatar and praise-container ids to slot index 0, 1 or 2 and sends them
     * to the matching handler. The refresh controls start a refresh of this module and record a
     * stat event.
     */
    @Override
    public void onClick(View v) {
        // A click within 300 ms of the previous one, as measured by AppUtils, is dropped before
        // any id is checked.
        if (AppUtils.isFastClick(300)) {
            // guard over-clicking
            return;
        }

        int index;
        switch (v.getId()) {
            case R.id.holder_nearby_module_item1_hi:
                index = 0;
                onClickHi(index);
                break;

            case R.id.holder_nearby_module_item1_avatar:
                index = 0;
                onClickAvatar(v, index);
                break;

            case R.id.holder_nearby_module_item1_praise_container:
                index = 0;
                doPraise(index);
                break;

            case R.id.holder_nearby_module_item2_hi:
                index = 1;
                onClickHi(index);
                break;

            case R.id.holder_nearby_module_item2_avatar:
                index = 1;
                onClickAvatar(v, index);
                break;

            case R.id.holder_nearby_module_item2_praise_container:
                index = 1;
                doPraise(index);
                break;

            case R.id.holder_nearby_module_item3_hi:
                index = 2;
                onClickHi(index);
                break;

            case R.id.holder_nearby_module_item3_avatar:
                index = 2;
                onClickAvatar(v, index);
                break;
            case R.id.holder_nearby_module_item3_praise_container:
                index = 2;
                doPraise(index);
                break;

            // Refresh uses the module name as the key for the request, so a module with a null
            // name sends null to the refresh call.
            case R.id.holder_nearby_module_refresh_icon:
            case R.id.holder_nearby_module_refresh_text:
                refresh(mModule.name);
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", v.getContext().getString(R.string.nearby_click_module_refresh, mModule.name));
                break;

            default:
                break;
        }
    }

    /**
     * Needs a finished profile; without one it shows the profile hint dialog with kind 4 and the
     * person's avatar instead of praising.
     */
    private void doPraise(int i) {
        // Index 2 with a two-person list gives 2 > 1, so the tap is ignored.
        if (i > mPersons.size() - 1) {
            return;
        }

        NearbyPerson person = mPersons.get(i);
        // The profile check comes before the praise check, so a user without a finished profile
        // sees the hint even for someone already praised.
        if (!NearbyManager.getInst().isNearbyComplete()) {
            showCompleteProfileDialog(4, person.avatar);
        } else {
            // A canBePraise value of 0, whether from the server or from praiseUI after an earlier
            // tap, shows a toast and records a failed-praise stat instead of sending.
            if (person.canBePraise == 0) {
                ToastUtil.showMessage(mActivity, mActivity.getString(R.string.nearby_support_toast_text), Toast.LENGTH_SHORT);
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_praise_fail, mModule.name));
                return;
            }
            // The UI is updated before the request is made, and nothing here rolls it back if the
            // praise call fails.
            praiseUI(i);
            NearbyManager.getInst().praise(person.userId);
            StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_praise_success, mModule.name));
        }
    }


    /**
     * A long press on a filled avatar slot opens the report dialog for that person; a slot index
     * at or past the list size returns false so the press is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.holder_nearby_module_item1_avatar:
                if (mPersons.size() < 1) {
                    return false;
                } else {
                    showReportDialog(mPersons.get(0));
                }
                break;
            case R.id.holder_nearby_module_item2_avatar:
                if (mPersons.size() < 2) {
                    return false;
                } else {
                    showReportDialog(mPersons.get(1));
                }
                break;
            case R.id.holder_nearby_module_item3_avatar:
                if (mPersons.size() < 3) {
                    return false;
                } else {
                    showReportDialog(mPersons.get(2));
                }
                break;

        }
        // Any other view id also reaches here and reports the long press as handled.
        return true;
    }

    /**
     * Spins the refresh icon on the main thread and fetches new users for the named module on the
     * io scheduler with the saved look-sex preference. It keeps only successful non-empty results,
     * removes contacts, and hands the result to the adapter on the main thread.
     */
    private void refresh(String name) {
        Observable.just(name)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // Runs inside map on the main thread, because subscribeOn is the main
                        // thread, and animators must start there. It plays one full turn in 600
                        // ms, since no repeat count is set.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mRefreshIcon, "rotation", 0.0f, 360.0f);
                        animator.setDuration(600);
                        animator.setRepeatMode(ValueAnimator.RESTART);
                        animator.start();
                        return s;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<NearbyModuleRefreshResponse>>() {
                    @Override
                    public Observable<NearbyModuleRefreshResponse> call(String s) {
                        // The look-sex preference falls back to an empty string when it has never
                        // been saved, and it is sent with every refresh request.
                        String lookSex = PrefUtil.getKeyString("nearby_persons_look_sex", "");
                        return NetHandler.getInst().refreshNearbyModuleUsers(s, lookSex);
                    }
                })
                .filter(new Func1<NearbyModuleRefreshResponse, Boolean>() {
                    @Override
                    public Boolean call(NearbyModuleRefreshResponse response) {

                        TLog.d(TAG, "refresh : filter response=[%s]", response);

                        if(response == null) {
                            return false;
                        }

                        // Only a response with resultCode 2000, a result and a non-empty user list
                        // passes. Anything else is dropped, so onNext never runs and the
                        // completion callback does nothing.
                        if (response.resultCode == 2000 && response.result != null && response.result.userList != null && response.result.userList.size() > 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .map(new Func1<NearbyModuleRefreshResponse, NearbyModuleRefreshResponse>() {
                    @Override
                    public NearbyModuleRefreshResponse call(NearbyModuleRefreshResponse response) {
                        // Removes the user's contacts from the response on the io thread before it
                        // reaches the adapter.
                        return NearbyManager.getInst().excludeContacts(response);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NearbyModuleRefreshResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        // On error the stack trace is logged and nothing is shown to the user.
                        mRefreshIcon.clearAnimation();
                    }

                    @Override
                    public void onNext(NearbyModuleRefreshResponse response) {
                        // The adapter receives the new module result and is expected to rebind
                        // this card with it.
                        mRefreshIcon.clearAnimation();
                        mAdapter.refreshModule(response.result);
                    }
                });

    }

    /**
     * Adds the hint dialog by tag with commitAllowingStateLoss, so a call after the activity saved
     * its state still goes through instead of throwing.
     */
    private void showCompleteProfileDialog(@CompleteProfileHintDialogFragment.CompleteProfileHintKindSpec int kind, String avatar) {
        CompleteProfileHintDialogFragment dialogFragment = CompleteProfileHintDialogFragment.newInstance(kind, avatar);

        mActivity.getSupportFragmentManager().beginTransaction()
                .add(dialogFragment, CompleteProfileHintDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Without a finished profile it shows the hint dialog with kind 5 for the "sincere" module and
     * kind 3 otherwise. With a finished profile "sincere" opens the select dialog and other
     * modules open the leave-message dialog, and both record the same send-hi stat.
     */
    private void onClickHi(int i) {
        NearbyPerson person = mPersons.get(i);
        if (!NearbyManager.getInst().isNearbyComplete()) {
            // The module name is read at click time, so it follows the module from the latest
            // bind.
            if (TextUtils.equals(mModule.name, "sincere")) {
                showCompleteProfileDialog(5, person.avatar);
            } else {
                showCompleteProfileDialog(3, person.avatar);
            }
        } else {
            if (TextUtils.equals(mModule.name, "sincere")) {
                SincereSelectDialogFragment selectDialogFragment = SincereSelectDialogFragment.newInstance(person);
                mActivity.getSupportFragmentManager().beginTransaction()
                        .add(selectDialogFragment, SincereSelectDialogFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_send_hi, mModule.name));
            } else {
                LeaveMessageDialogFragment messageDialogFragment = LeaveMessageDialogFragment.newInstance(person);
                mActivity.getSupportFragmentManager().beginTransaction()
                        .add(messageDialogFragment, LeaveMessageDialogFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_send_hi, mModule.name));
            }
        }
    }

    /**
     * Carries the slot index and the "already sent hi today" result from the io lookup to the
     * main-thread subscriber.
     */
    private static class StatusStruct {
        int itemPosition;
        boolean isSendHi;

        @Override public String toString() {
            return "StatusStruct{"
                    + "itemPosition=" + itemPosition
                    + ", isSendHi=" + isSendHi
                    + '}';
        }
    }

    /**
     * Kind 2 is the hint shown from an avatar tap. Otherwise the profile opens and a look-profile
     * stat is recorded with the module name.
     */
    private void onClickAvatar(View v, int i) {
        NearbyPerson person = mPersons.get(i);
        if (!NearbyManager.getInst().isNearbyComplete()) {
            showCompleteProfileDialog(2, person.avatar);
        } else {
            enterProfile(person);
            StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_look_profile, mModule.name));
        }
    }

    /**
     * Saves the user source on the io scheduler before starting the profile. With no observeOn,
     * onNext and the profile start also run on that io thread.
     */
    private void enterProfile(NearbyPerson person) {
        Observable.just(person)
                .subscribeOn(Schedulers.io())
                .map(new Func1<NearbyPerson, NearbyPerson>() {
                    @Override
                    public NearbyPerson call(NearbyPerson nearbyPerson) {
                        // The source value 5 is stored for this userId before the profile opens,
                        // so the order is save first, then open.
                        ChatUtil.saveUserSource(nearbyPerson.userId, 5);
                        return nearbyPerson;
                    }
                })
                .subscribe(new Subscriber<NearbyPerson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(NearbyPerson nearbyPerson) {
                        // Opens the profile with a from value of 8 and the stored context; an
                        // error in the save step skips this and only logs.
                        ProfileUtil.startProfileWithFrom(mContext, nearbyPerson.userId, 8);

                    }
                });
    }

    /**
     * Shows the report dialog for the given person, added by tag with state-loss-tolerant commit
     * like the other dialogs.
     */
    private void showReportDialog(NearbyPerson person) {
        ReportNearbyDialogFragment reportNearbyDialogFragment = ReportNearbyDialogFragment.newInstance(person);
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(reportNearbyDialogFragment, ReportNearbyDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }
}
