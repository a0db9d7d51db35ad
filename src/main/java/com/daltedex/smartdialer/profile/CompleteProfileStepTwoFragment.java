/*
 * Collects whichever of gender, age group and hometown the UserMetaInfo from the arguments still
 * lacks. Each row shows only when its field is empty. The ensure button is enabled once every
 * shown row has a value, and this is rechecked whenever a radio group or the hometown text
 * changes. On ensure, the chosen values are written into that UserMetaInfo and sent to
 * ProfileManager.updateUserInfo. A click is then recorded with the "from" argument and the host
 * activity is finished.
 */
package com.daltedex.smartdialer.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.tordabex.matrix_sleep.R;

/** Second step of the guide: whichever of gender, age group and hometown is still missing. */
public class CompleteProfileStepTwoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The object from the arguments; onClick fills in its empty fields before sending it on.
     */
    private UserMetaInfo mUserMetaInfo;
    private RadioGroup mGender;
    private RadioGroup mAge;
    private EditText mHometown;
    private CheckBox mHometownSelf;
    private View mEnsure;

    /** from: "direct" (opened by the guide) or "step_one". */
    public static CompleteProfileStepTwoFragment newInstance(UserMetaInfo userMetaInfo, String from) {
        CompleteProfileStepTwoFragment fragment = new CompleteProfileStepTwoFragment();
        Bundle args = new Bundle();
        args.putSerializable("userMetaInfo", userMetaInfo);
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_complete_profile_step_two, container, false);
        mUserMetaInfo = (UserMetaInfo) getArguments().getSerializable("userMetaInfo");
        mGender = (RadioGroup) view.findViewById(R.id.frag_complete_profile_step_two_gender);
        mAge = (RadioGroup) view.findViewById(R.id.frag_complete_profile_step_two_age);
        mHometown = (EditText) view.findViewById(R.id.frag_complete_profile_step_two_hometown);
        mHometownSelf = (CheckBox) view.findViewById(R.id.frag_complete_profile_step_two_hometown_self);
        mEnsure = view.findViewById(R.id.frag_complete_profile_step_two_ensure);
        for (String age : getResources().getStringArray(R.array.complete_profile_age_groups)) {
            RadioButton button = (RadioButton) inflater.inflate(R.layout.item_age_group, mAge, false);
            // Each button needs its own id: the RadioGroup tracks the checked button by id, and
            // onClick looks it up again with findViewById.
            button.setId(View.generateViewId());
            button.setText(age);
            mAge.addView(button);
        }
        // A row is hidden when its field already has a value, and bindEnsure and onClick then skip
        // that field too.
        view.findViewById(R.id.frag_complete_profile_step_two_gender_row).setVisibility(
                TextUtils.isEmpty(mUserMetaInfo.userGender) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.frag_complete_profile_step_two_age_row).setVisibility(
                TextUtils.isEmpty(mUserMetaInfo.agegroup) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.frag_complete_profile_step_two_hometown_row).setVisibility(missingHometown() ? View.VISIBLE : View.GONE);
        RadioGroup.OnCheckedChangeListener onChecked = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                bindEnsure();
            }
        };
        mGender.setOnCheckedChangeListener(onChecked);
        mAge.setOnCheckedChangeListener(onChecked);
        mHometown.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                bindEnsure();
            }
        });
        mEnsure.setOnClickListener(this);
        // Run once before any change so the button starts in the right state.
        bindEnsure();
        return view;
    }

    /**
     * The hometown counts as missing only when both the self-visible and the all-visible fields
     * are empty; either one set is enough.
     */
    private boolean missingHometown() {
        return TextUtils.isEmpty(mUserMetaInfo.hometownSelfSee) && TextUtils.isEmpty(mUserMetaInfo.hometownAllSee);
    }

    /** Ensure is enabled once every missing field is chosen. */
    private void bindEnsure() {
        // Each field passes if it already had a value or has one chosen now. With gender known,
        // age missing and no age checked, the button stays disabled; checking an age enables it.
        // getCheckedRadioButtonId is -1 while nothing is checked, and a hometown of only spaces
        // does not count.
        mEnsure.setEnabled((!TextUtils.isEmpty(mUserMetaInfo.userGender) || mGender.getCheckedRadioButtonId() != -1)
                && (!TextUtils.isEmpty(mUserMetaInfo.agegroup) || mAge.getCheckedRadioButtonId() != -1)
                && (!missingHometown() || mHometown.getText().toString().trim().length() > 0));
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(mUserMetaInfo.userGender)) {
            // Reached only while ensure is enabled, so a gender button is checked; any checked
            // button other than the male one stores "female".
            mUserMetaInfo.userGender = mGender.getCheckedRadioButtonId() == R.id.frag_complete_profile_step_two_male ? "male" : "female";
        }
        if (TextUtils.isEmpty(mUserMetaInfo.agegroup)) {
            // The age group is stored as the checked button's label, the text taken from the
            // string array.
            mUserMetaInfo.agegroup = ((RadioButton) mAge.findViewById(mAge.getCheckedRadioButtonId())).getText().toString();
        }
        if (missingHometown()) {
            String hometown = mHometown.getText().toString().trim();
            // The checkbox decides which of the two hometown fields gets the trimmed text; the
            // other field stays empty.
            if (mHometownSelf.isChecked()) {
                mUserMetaInfo.hometownSelfSee = hometown;
            } else {
                mUserMetaInfo.hometownAllSee = hometown;
            }
        }
        ProfileManager.getInst().updateUserInfo(mUserMetaInfo);
        StatRecorder.record("path_complete_profile_guide", "complete_profile_guide_behaviour",
                "step_two_click_ensure_" + getArguments().getString("from"));
        // getActivity is null once the fragment is detached, and the finish is skipped then.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
