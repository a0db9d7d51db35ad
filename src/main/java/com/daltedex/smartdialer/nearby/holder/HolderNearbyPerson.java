/*
 * Fills one nearby-person list row and handles taps on it. bindHolder copies a NearbyPerson into
 * the row's views. It then calls asyncBind, which decides off the main thread whether the hi
 * button shows. Taps on the avatar, nickname, tags, praise and hi first need NearbyManager to
 * report a complete profile; otherwise a hint dialog opens. When the profile is complete, the tap
 * opens the profile, gives a praise or opens a leave-message dialog. A long press on the row root
 * opens a report dialog. The click handlers read the activity, adapter and person kept from the
 * last bindHolder, so a bind must come before any click.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tordabex.matrix_sleep.R;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.nearby.CompleteProfileHintDialogFragment;
import com.daltedex.smartdialer.nearby.LeaveMessageDialogFragment;
import com.daltedex.smartdialer.nearby.NearbyManager;
import com.daltedex.smartdialer.nearby.NearbyPersonAdapter;
import com.daltedex.smartdialer.nearby.ReportNearbyDialogFragment;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;
import com.daltedex.smartdialer.widget.PraiseView;

import java.text.DateFormat;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HolderNearbyPerson extends HolderBase<NearbyPerson> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Passed as the format argument into every statistics string that onClick records.
     */
    private final String mModuleName = "nearby";
    private final Context mContext;
    private final Resources mResources;
    private final ContactPhotoView mAvatar;
    private final TextView mNickName;
    private final View mGenderContainer;
    private final TextView mGender;
    private final TextView mAge;
    private final TextView mOccupation;
    private final TextView mTags;
    private final TextView mDistance;
    private final TextView mHi;
    private final TextView mPraise;
    private final TextView mPraiseIcon;
    private final TextView mLastOnlineTime;
    /**
     * Formatted once, when the class is initialized, with the default date format. asyncBind
     * compares occurrence values against this exact string, so the two formats must match.
     */
    private static final String today = DateFormat.getDateInstance().format(new Date());

    /**
     * All three are set by bindHolder and read by the click handlers. mPerson is also the identity
     * asyncBind checks before it touches mHi.
     */
    private AppCompatActivity mActivity;
    private NearbyPerson mPerson;
    private NearbyPersonAdapter mAdapter;

    /**
     * onClick picks its action by view id, so each view registered for clicks here needs a
     * matching case in its switch. Only the root view gets the long-click listener.
     */
    public HolderNearbyPerson(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mResources = itemView.getResources();

        mAvatar = (ContactPhotoView) itemView.findViewById(R.id.holder_nearby_person_item_avatar);
        mAvatar.setOnClickListener(this);
        mNickName = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_nickname);
        mNickName.setOnClickListener(this);
        itemView.findViewById(R.id.holder_nearby_person_item_tags_container).setOnClickListener(this);
        mGenderContainer = itemView.findViewById(R.id.holder_nearby_person_item_gender_container);
        mGender = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_gender);
        mAge = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_age);
        mOccupation = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_occupation);
        mTags = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_tags);
        mDistance = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_distance);
        mHi = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_hi);
        mHi.setOnClickListener(this);
        mPraise = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_praise);
        mPraiseIcon = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_praise_icon);
        mPraiseIcon.setTypeface(TouchPalTypeface.ICON4_V6);
        mPraise.setOnClickListener(this);
        mPraiseIcon.setOnClickListener(this);
        mLastOnlineTime = (TextView) itemView.findViewById(R.id.holder_nearby_person_item_last_online_time);
        itemView.findViewById(R.id.holder_nearby_person_item_root).setOnLongClickListener(this);
    }

    @Override
    public void bindHolder(NearbyPerson person, Object activity, Object adapter) {
        super.bindHolder(person, activity, adapter);
        // The casts run before the null check, so a null person still refreshes the activity and
        // adapter. Passing any other types throws ClassCastException here.
        mActivity = (AppCompatActivity) activity;
        mAdapter = (NearbyPersonAdapter) adapter;

        // A null person returns before any view changes, so mPerson and the views keep what the
        // previous bind set.
        if (person == null) {
            return;
        }
        mPerson = person;
        //bind data
        mNickName.setText(person.nickName);
        // Gender is matched by exact equality against the male and female resource strings, so the
        // value must equal the text for the current locale.
        if (TextUtils.equals(mResources.getString(R.string.nearby_male_text), person.gender)) {
            mGender.setTypeface(TouchPalTypeface.ICON3_V6);
            mGender.setText(R.string.male);
            mGender.setTextColor(mResources.getColor(R.color.nearby_azure));
            mGender.setVisibility(View.VISIBLE);
            mAge.setTextColor(mResources.getColor(R.color.nearby_azure));
            mGenderContainer.setBackgroundDrawable(mResources.getDrawable(R.drawable.shape_bg_nearby_age_male));
        } else if (TextUtils.equals(mResources.getString(R.string.nearby_female_text), person.gender)) {
            mGender.setTypeface(TouchPalTypeface.ICON3_V6);
            mGender.setText(R.string.female);
            mGender.setTextColor(mResources.getColor(R.color.nearby_warm_pink_two));
            mGender.setVisibility(View.VISIBLE);
            mAge.setTextColor(mResources.getColor(R.color.nearby_warm_pink));
            mGenderContainer.setBackgroundDrawable(mResources.getDrawable(R.drawable.shape_bg_radius_pink));
        } else {
            TLog.e(TAG, "bindHolder : param error, gender is illegal !!! person=[%s] ", person);
            mGender.setVisibility(View.GONE);
            mAge.setTextColor(mResources.getColor(R.color.nearby_warm_pink));
            mGenderContainer.setBackgroundDrawable(mResources.getDrawable(R.drawable.shape_bg_radius_pink));
        }
        // TextUtils.isEmpty covers both null and "", so either one hides the age label.
        if (TextUtils.isEmpty(person.ageGroup)) {
            mAge.setVisibility(View.GONE);
        } else {
            mAge.setVisibility(View.VISIBLE);
            mAge.setText(person.ageGroup);
        }

        mDistance.setText(person.distance);

        // Only text exactly equal to the resource string is shown blue; any other last-online text
        // is shown grey.
        if (TextUtils.equals(person.lastOnlineTime, mResources.getString(R.string.nearby_last_online_time_text))) {
            mLastOnlineTime.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.light_blue_500));
        } else {
            mLastOnlineTime.setTextColor(mResources.getColor(com.daltedex.permission.R.color.grey_400));
        }
        mLastOnlineTime.setText(person.lastOnlineTime);
        if (TextUtils.isEmpty(person.sameOccupation)) {
            mOccupation.setVisibility(View.GONE);
        } else {
            mOccupation.setText(person.sameOccupation);
            mOccupation.setVisibility(View.VISIBLE);
        }
        // "0" is treated like an empty value, so a zero shared-tag value hides the label rather
        // than showing "0".
        if (TextUtils.isEmpty(person.sameTag) || TextUtils.equals(person.sameTag, "0")) {
            mTags.setVisibility(View.GONE);
        } else {
            mTags.setVisibility(View.VISIBLE);
            mTags.setText(person.sameTag);
        }

        // A count of zero or less shows the placeholder text at 11dip; a positive count shows the
        // number at 12dip. For example, 0 shows the text and 7 shows "7".
        if (person.praiseCount <= 0) {
            mPraise.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            mPraise.setText(mResources.getString(R.string.nearby_praise_text));
        } else {
            mPraise.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mPraise.setText(String.valueOf(person.praiseCount));
        }
        // Only the value 1 gives the grey style; 0 or any other value is pink. onClick refuses a
        // praise only when the value is 0, so values other than 0 or 1 still let the click
        // through.
        if (person.canBePraise == 1) {
            mPraise.setTextColor(mResources.getColor(com.daltedex.permission.R.color.grey_400));
            mPraiseIcon.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.grey_300));
        } else {
            mPraise.setTextColor(mResources.getColor(com.daltedex.permission.R.color.pink_400));
            mPraiseIcon.setTextColor(mResources.getColor(com.daltedex.permission.R.color.pink_400));
        }
        // An empty avatar URL is logged and replaced by the default avatar, so the row never keeps
        // a previous row's image.
        if (TextUtils.isEmpty(person.avatar)) {
            TLog.e(TAG, "bindHolder : param error, avatar is empty !!! person=[%s] ", person);
            mAvatar.setDefaultAvatar();
        } else {
            mAvatar.setImage(mPerson.avatar);
        }

        // This runs after mPerson has been set to person, so asyncBind's identity check compares
        // against this bind.
        asyncBind(person);
    }

    /**
     * Hides the hi button when NearbyManager's occurrence value for this user equals today's date
     * string. The lookup runs on the io scheduler and the view update on the main thread, only if
     * the row still shows that person.
     */
    private void asyncBind(final NearbyPerson person) {

        // The userId is looked up on the io scheduler. The result is true only when the stored
        // occurrence string equals today exactly; a null occurrence gives false, which shows the
        // button.
        Observable.just(person.userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        final String lastTime = NearbyManager.getInst().getOccurrence(s);
                        TLog.d(TAG, "asyncBind : lastTime=[%s], today=[%s]", lastTime, today);
                        return TextUtils.equals(NearbyManager.getInst().getOccurrence(s), today);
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
                    public void onNext(Boolean hiSentToday) {
                        // This is a reference comparison. Any later bind of a different
                        // NearbyPerson object to this holder makes the stale result be dropped.
                        if (mPerson != person) {
                            return;
                        }
                        if (hiSentToday) {
                            mHi.setVisibility(View.GONE);
                        } else {
                            mHi.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Taps that AppUtils.isFastClick(300) flags as too quick are ignored before any dialog or
        // praise can start.
        if (AppUtils.isFastClick(300)) {
            return;
        }
        switch (v.getId()) {
            case R.id.holder_nearby_person_item_avatar:
            case R.id.holder_nearby_person_item_nickname:
            case R.id.holder_nearby_person_item_tags_container:
                // Avatar, nickname and tags share one action. Each action passes its own hint kind
                // (2, 4 or 3) to the completion dialog.
                if (!NearbyManager.getInst().isNearbyComplete()) {
                    showCompleteProfileDialog(2, mPerson.avatar);
                } else {
                    enterProfile(mPerson);
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_look_profile, mModuleName));
                }
                break;
            case R.id.holder_nearby_person_item_praise:
            case R.id.holder_nearby_person_item_praise_icon:
                if (!NearbyManager.getInst().isNearbyComplete()) {
                    showCompleteProfileDialog(4, mPerson.avatar);
                } else {
                    // Zero means praise is not allowed. This covers a person already praised
                    // through praiseUI, which sets the value to 0, so a second tap shows the
                    // toast.
                    if (mPerson.canBePraise == 0) {
                        StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_praise_fail, mModuleName));
                        ToastUtil.showMessage(mActivity, mActivity.getString(R.string.nearby_support_toast_text), Toast.LENGTH_SHORT);
                        return;
                    }
                    // The count and colours change in the row and the adapter before
                    // NearbyManager.praise is called.
                    praiseUI();
                    NearbyManager.getInst().praise(mPerson.userId);
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_praise_success, mModuleName));
                }
                break;
            case R.id.holder_nearby_person_item_hi:
                if (!NearbyManager.getInst().isNearbyComplete()) {
                    showCompleteProfileDialog(3, mPerson.avatar);
                } else {
                    LeaveMessageDialogFragment fragment = LeaveMessageDialogFragment.newInstance(mPerson);
                    // commitAllowingStateLoss adds the dialog without throwing if the activity has
                    // already saved its state; the dialog is then not restored with that state.
                    mActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .add(fragment, LeaveMessageDialogFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                    StatRecorder.record("path_nearby_person", "nearby_person_behaviour", mContext.getString(R.string.nearby_click_send_hi, mModuleName));
                }
                break;
        }
    }

    /**
     * There is no observeOn, so saveUserSource and the onNext that opens the profile both run on
     * the io scheduler thread, in that order. The profile opens only after saveUserSource returns
     * without throwing; a thrown error goes to onError and only logs.
     */
    private void enterProfile(final NearbyPerson person) {
        Observable.just(person)
                .subscribeOn(Schedulers.io())
                .map(new Func1<NearbyPerson, NearbyPerson>() {
                    @Override
                    public NearbyPerson call(NearbyPerson person) {
                        ChatUtil.saveUserSource(person.userId, 5);
                        return person;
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
                    public void onNext(NearbyPerson person) {
                        ProfileUtil.startProfileWithFrom(mContext, person.userId, 8);
                    }
                });
    }

    /**
     * The hint fragment is added by tag with commitAllowingStateLoss, the same way as the
     * leave-message and report dialogs.
     */
    private void showCompleteProfileDialog(@CompleteProfileHintDialogFragment.CompleteProfileHintKindSpec int kind, String avatar) {
        CompleteProfileHintDialogFragment fragment = CompleteProfileHintDialogFragment.newInstance(kind, avatar);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, CompleteProfileHintDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Changes the shared mPerson in place. For example, a count of 3 becomes 4 and "4" is shown,
     * and canBePraise drops to 0. The text size stays as the last bind set it.
     */
    private void praiseUI() {
        mPerson.praiseCount += 1;
        mPerson.canBePraise = 0;
        mPraise.setTextColor(mResources.getColor(com.daltedex.permission.R.color.pink_400));
        mPraiseIcon.setTextColor(mResources.getColor(com.daltedex.permission.R.color.pink_400));
        mPraise.setText(String.valueOf(mPerson.praiseCount));
        // The adapter receives the changed object, so later rebinds show the new count and the
        // praise-disabled state.
        mAdapter.update(mPerson);
        new PraiseView(mActivity).show(mPraiseIcon, PraiseView.PraiseKind.Nearby);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.holder_nearby_person_item_root) {
            showReportDialog();
        }
        // Returns true even when the id does not match, so the long press is always consumed; only
        // the root is registered for it.
        return true;
    }

    /**
     * Reports mPerson as it was at the last non-null bind.
     */
    private void showReportDialog() {
        ReportNearbyDialogFragment fragment = ReportNearbyDialogFragment.newInstance(mPerson);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, ReportNearbyDialogFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }
}
