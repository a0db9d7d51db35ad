/*
 * First profile step: lets the user pick a square-cropped avatar and enter a nickname. The ensure
 * button is enabled once ProfileUtil.isCompleteInfo accepts the current avatar and nickname flags.
 * The profile arrives as a serialized argument and is read in onActivityCreated to prefill the
 * views. Tapping the avatar opens the cropper, whose result is decoded off the main thread in
 * onActivityResult and remembered in mAvatarUri. Ensure sends the nickname, plus a Base64 avatar
 * when a new image was picked, through ProfileManager. It then either swaps in step two or
 * finishes the host activity, based on this class's own getStep.
 */
package com.daltedex.smartdialer.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.pages.FragmentUtil;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.retrofit.model.profile.ProfileAvatar;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.FileNotFoundException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CompleteProfileStepOneFragment extends BaseFragment implements View.OnClickListener {

    private boolean hasAvatar = false; // 当前是否有头像
    private boolean hasNickname = false; // 当前是否有昵称

    /**
     * Profile passed in through the arguments; its nickname is overwritten in place before it is
     * sent for update.
     */
    private UserMetaInfo mUserMetaInfo;

    private ContactPhotoView mAvatar;
    private LinearLayout mEmptyAvatar;
    private EditText mEditText;
    private TextView mEnsure;

    /**
     * Nickname as loaded, compared with the edited text to decide whether an avatar-only update is
     * enough.
     */
    private String mOldNickName;
    /**
     * URI of the last cropped image; null means no new avatar was picked in this fragment.
     */
    private Uri mAvatarUri;

    /**
     * The profile travels as a Serializable argument under the key userMetaInfo, which
     * onActivityCreated reads back.
     */
    public static CompleteProfileStepOneFragment newInstance(UserMetaInfo userMetaInfo) {

        CompleteProfileStepOneFragment fragment = new CompleteProfileStepOneFragment();
        Bundle args = new Bundle();
        args.putSerializable("userMetaInfo", userMetaInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_complete_profile_step_one, container, false);

        mAvatar = (ContactPhotoView) view.findViewById(R.id.frag_complete_profile_step_one_avatar);
        mAvatar.setOnClickListener(this);

        mEmptyAvatar = (LinearLayout) view.findViewById(R.id.frag_complete_profile_step_one_empty_avatar);
        mEmptyAvatar.setOnClickListener(this);

        TextView icon = (TextView) view.findViewById(R.id.frag_complete_profile_step_one_empty_avatar_icon);
        icon.setTypeface(TouchPalTypeface.ICON1_V6);

        mEditText = (EditText) view.findViewById(R.id.frag_complete_profile_step_one_edit);
        // The watcher refers to mEnsure, which is looked up a few lines below. This works because
        // the text only changes after onCreateView returns, when onActivityCreated sets it or the
        // user types.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field always disables ensure. Non-empty text enables it only when
                // isCompleteInfo accepts both flags, and otherwise leaves its state as it is.
                if(s.length() == 0){
                    hasNickname = false;
                    mEnsure.setEnabled(false);
                }else {
                    hasNickname = true;
                    if(ProfileUtil.isCompleteInfo(hasAvatar, hasNickname)) {
                        mEnsure.setEnabled(true);
                    }
                }
            }
        });

        mEnsure = (TextView) view.findViewById(R.id.frag_complete_profile_step_one_ensure);
        mEnsure.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUserMetaInfo = (UserMetaInfo) getArguments().getSerializable("userMetaInfo");
        TLog.i(TAG, "onActivityCreated : userMetaInfo=[%s]", mUserMetaInfo);
        // Without a profile, nothing is prefilled and ensure is not enabled by this method.
        if(mUserMetaInfo == null){
            return;
        }
        // Taken before any editing, so it holds the stored name even when that name is a default
        // one that is not shown in the field.
        mOldNickName = mUserMetaInfo.userNickname;

        if(!TextUtils.isEmpty(mUserMetaInfo.userAvatarPath)) { // 更新头像
            hasAvatar = true;
            mAvatar.setVisibility(View.VISIBLE);
            mEmptyAvatar.setVisibility(View.GONE);
            mAvatar.setImage(mUserMetaInfo.userAvatarPath);
        }

        // A default nickname counts as missing: it is not placed in the field and hasNickname
        // stays false, so the user has to type a name.
        if(!TextUtils.isEmpty(mUserMetaInfo.userNickname) && !ProfileManager.getInst().isDefaultNickname(mUserMetaInfo.userNickname)) {
            hasNickname = true;
            mEditText.setText(mUserMetaInfo.userNickname);
        }

        if(ProfileUtil.isCompleteInfo(hasAvatar, hasNickname)) {
            mEnsure.setEnabled(true);
        }

        StatRecorder.record("path_complete_profile_guide", "complete_profile_guide_behaviour",
                getString(R.string.complete_profile_page_guide_show, TAG));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.frag_complete_profile_step_one_avatar:
            case R.id.frag_complete_profile_step_one_empty_avatar:
                // The avatar and the empty placeholder start the same flow. Its result is handled
                // in onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity().setAspectRatio(1, 1)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(getContext(), this);
                break;
            case R.id.frag_complete_profile_step_one_ensure:
                // 更新用户信息
                final String newNickname = mEditText.getText().toString();
                // With no cropped image, only the nickname is written and sent, even when it is
                // unchanged.
                if(mAvatarUri == null){
                    mUserMetaInfo.userNickname = newNickname;
                    ProfileManager.getInst().updateUserInfo(mUserMetaInfo);
                } else { // 更新用户头像
                    // The cropped file is decoded again from mAvatarUri and encoded as Base64 for
                    // ProfileAvatar.
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(mAvatarUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    String base64 = ProfileUtil.bitmapToBase64(bitmap);
                    ProfileAvatar avatar = new ProfileAvatar(base64);

                    // TextUtils.equals treats two nulls as equal but null and empty as different.
                    // The field text is never null, so a profile without a stored name takes the
                    // combined nickname-and-avatar update.
                    if(TextUtils.equals(mOldNickName, newNickname)) {
                        ProfileManager.getInst().updateAvatar(avatar);
                    }else{
                        mUserMetaInfo.userNickname = newNickname;
                        ProfileManager.getInst().updateNickNameAndAvatar(mUserMetaInfo, avatar);
                    }
                }

                TLog.d(TAG, "onClick : newNickname=[%s]", newNickname);
                // Uses this fragment's getStep, which also requires an age group, to decide
                // whether step two is still needed.
                String step = getStep(mUserMetaInfo);
                // The step-two fragment gets the tag string step_one here, whereas the activity
                // passes direct.
                if(TextUtils.equals("step_two", step)){ // 展示第二步
                    if(getActivity() != null) {
                        CompleteProfileStepTwoFragment completeProfileStepTwoFragment =
                                CompleteProfileStepTwoFragment.newInstance(mUserMetaInfo, "step_one");
                        FragmentUtil.replaceFragment(getActivity().getSupportFragmentManager(), R.id.act_complete_profile_container, completeProfileStepTwoFragment);
                    }else {
                        TLog.e(TAG, "onClick : getActivity is null !!!");
                    }
                }else { // 完善信息完毕
                    // Finishing goes through the activity's overridden finish, which also starts
                    // the startup screen.
                    if(getActivity() != null) {
                        getActivity().finish();
                    }else{
                        TLog.e(TAG, "onClick : getActivity is null !!!");
                    }
                }
                StatRecorder.record("path_complete_profile_guide", "complete_profile_guide_behaviour",
                        getString(R.string.complete_profile_page_guide_click_ensure, TAG));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // Decoding runs on the IO scheduler, and only non-null bitmaps reach the
                // main-thread subscriber that updates the views.
                Observable.just(result.getUri())
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Uri, Bitmap>() {
                            @Override
                            public Bitmap call(Uri uri) {
                                Bitmap bitmap = null;
                                // Set before decoding, so it holds the URI even if decoding fails
                                // and the bitmap is filtered out.
                                mAvatarUri = uri;
                                try {
                                    bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(uri));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                return bitmap;
                            }
                        })
                        .filter(new Func1<Bitmap, Boolean>() {
                            @Override
                            public Boolean call(Bitmap bitmap) {
                                // A failed decode yields null, which is dropped here, so the
                                // avatar view and the flags stay unchanged.
                                return bitmap != null;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Bitmap>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                TLog.e(TAG, "onActivityResult CROP_CODE: onError=[%s]", e);
                            }

                            // Shows the cropped image in place of the placeholder, marks the
                            // avatar as present and enables ensure if the nickname check also
                            // passes.
                            @Override
                            public void onNext(Bitmap bitmap) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                                mAvatar.setImage(bitmapDrawable);
                                mAvatar.setVisibility(View.VISIBLE);
                                mEmptyAvatar.setVisibility(View.GONE);
                                hasAvatar = true;
                                if(ProfileUtil.isCompleteInfo(hasAvatar, hasNickname)){
                                    mEnsure.setEnabled(true);
                                }
                            }
                        });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    /**
     * Returns step_two when the age group or gender is empty, or when both hometown fields are
     * empty; otherwise returns null. Example: gender set but agegroup empty gives step_two, while
     * all of them filled with only hometownSelfSee set gives null.
     */
    private String getStep(UserMetaInfo userMetaInfo) {
        String step = null;
        if(TextUtils.isEmpty(userMetaInfo.agegroup) || TextUtils.isEmpty(userMetaInfo.userGender) || (TextUtils.isEmpty(userMetaInfo.hometownSelfSee) && TextUtils.isEmpty(userMetaInfo.hometownAllSee))){
            step = "step_two";
        }
        TLog.i(TAG, "getStep : step=[%s]", step);
        return step;
    }
}
