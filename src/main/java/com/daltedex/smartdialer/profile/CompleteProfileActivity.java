/*
 * Guides the signed-in user through completing a profile, then hands off to the app's startup
 * screen. onCreate wires up the back arrow and calls checkProfile. checkProfile loads the user's
 * UserMetaInfo on an IO thread and delivers it on the main thread to bindFragment. bindFragment
 * first makes sure camera and external-storage permissions are granted, resuming in
 * onRequestPermissionsResult if it has to ask. It then uses getStep to show step one or step two,
 * or to leave. Every exit path, including back presses and any finish() call, ends by starting the
 * clear-top startup intent.
 */
package com.daltedex.smartdialer.profile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.pages.FragmentUtil;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.IntentUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class CompleteProfileActivity extends TPBaseAppCompatActivity implements View.OnClickListener{

    /**
     * The step fragment currently shown in the container; it is replaced each time a step is
     * chosen.
     */
    private BaseFragment fragment;
    /**
     * Profile kept by bindFragment so the permission callback can pick a step without loading the
     * profile again.
     */
    private UserMetaInfo mUserMetaInfo;

    public static Intent getStartIntent(){
        return new Intent(TPApplication.getAppContext(), CompleteProfileActivity.class);
    }

    /**
     * Defer runs the preference read and the lookup only when subscribed, on the IO scheduler. The
     * result arrives on the main thread, so bindFragment can touch views and fragments.
     */
    public void checkProfile() {
        Observable.defer(new Func0<Observable<UserMetaInfo>>() {
            @Override
            public Observable<UserMetaInfo> call() {
                // When no id is stored, an empty string is used, and it is still passed to the
                // lookup.
                String userId = PrefEssentialUtil.getKeyString("account_user_id", "");
                return Observable.just(UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserMetaInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(UserMetaInfo userMetaInfo) {
                        TLog.i(TAG, "checkProfile  : userMetaInfo=[%s]", userMetaInfo);
                        // Observable.just accepts null in RxJava 1, so a missing profile reaches
                        // onNext as null and sends the user straight on to startup.
                        if(userMetaInfo == null){
                            TLog.e(TAG, "checkProfile : host userMetaInfo is null !!!");
                            decideNextStep();
                        }else {
                            bindFragment(userMetaInfo);
                        }
                    }
                });
    }

    private void bindFragment(UserMetaInfo userMetaInfo){
        // Stored before the permission check because, when permissions must be requested, the flow
        // resumes in onRequestPermissionsResult, which reads this field.
        mUserMetaInfo = userMetaInfo;
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int hasWriteExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If either permission is missing, both are requested together under request code 1, and
        // no fragment is shown until the result arrives.
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED || hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }else {
            String step = getStep(userMetaInfo);
            if(TextUtils.equals("step_one", step)){
                fragment = CompleteProfileStepOneFragment.newInstance(userMetaInfo);
                FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.act_complete_profile_container, fragment);
            }else if(TextUtils.equals("step_two", step)){
                fragment = CompleteProfileStepTwoFragment.newInstance(userMetaInfo, "direct");
                FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.act_complete_profile_container, fragment);
            }else {
                // A null step means no field checked by getStep is empty, so the activity leaves.
                decideNextStep();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, which is CAMERA given the order requested in bindFragment,
        // decides whether to continue. A denial, an empty result or a missing profile all lead to
        // decideNextStep.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mUserMetaInfo != null) {
                String step = getStep(mUserMetaInfo);
                if(TextUtils.equals("step_one", step)){
                    fragment = CompleteProfileStepOneFragment.newInstance(mUserMetaInfo);
                    FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.act_complete_profile_container, fragment);
                }else if(TextUtils.equals("step_two", step)){
                    fragment = CompleteProfileStepTwoFragment.newInstance(mUserMetaInfo, "direct");
                    FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.act_complete_profile_container, fragment);
                }else {
                    decideNextStep();
                }
            }else {
                decideNextStep();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_complete_profile);

        ImageView back = (ImageView) findViewById(R.id.act_complete_profile_back);
        back.setOnClickListener(this);

        // Starts the asynchronous load; the container stays empty until the profile arrives.
        checkProfile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.act_complete_profile_back:
                StatRecorder.record("path_complete_profile_guide", "complete_profile_guide_behaviour",
                        getString(R.string.complete_profile_page_guide_click_back_arrow, TAG));
                decideNextStep();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is not called, so the hardware back key goes to the startup
        // screen just as the arrow does.
        decideNextStep();
        StatRecorder.record("path_complete_profile_guide", "complete_profile_guide_behaviour",
                getString(R.string.complete_profile_page_guide_click_back_physic, TAG));
    }

    /**
     * Starts the startup intent, then calls super.finish() directly so the overridden finish()
     * does not start the same intent a second time.
     */
    private void decideNextStep(){
        Intent intent = IntentUtil.getStartupIntentClearTop(this, false);
        startActivity(intent);
        super.finish();
    }

    /**
     * Any caller of finish(), such as a step fragment ending the flow, also lands on the startup
     * screen.
     */
    @Override
    public void finish() {
        super.finish();
        Intent intent = IntentUtil.getStartupIntentClearTop(this, false);
        startActivity(intent);
    }

    /**
     * Step one is needed while the nickname or avatar path is empty. Otherwise step two is needed
     * while the gender is empty or both hometown fields are empty. Otherwise the result is null.
     * Example: nickname, avatar and gender set, with only hometownAllSee set, gives null.
     */
    private String getStep(UserMetaInfo userMetaInfo) {
        String step = null;
        if(TextUtils.isEmpty(userMetaInfo.userNickname) || TextUtils.isEmpty(userMetaInfo.userAvatarPath)){
            step = "step_one";
        }else if(TextUtils.isEmpty(userMetaInfo.userGender) || (TextUtils.isEmpty(userMetaInfo.hometownSelfSee) && TextUtils.isEmpty(userMetaInfo.hometownAllSee))){
            step = "step_two";
        }
        TLog.i(TAG, "getStep : step=[%s]", step);
        return step;
    }
}
