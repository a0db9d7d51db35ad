/*
 * Sends profile and avatar changes to the nearby backend and, when the server answers with code
 * 2000 and a profile, stores that profile on the device through UserMetaInfoManager. Each public
 * update builds a NearbyService call and hands it to save, which runs it on the io scheduler and
 * logs failures. The combined update chains the avatar upload before the profile update, so the
 * avatar path the server returns goes into the profile that is sent next.
 */
package com.daltedex.smartdialer.profile;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.retrofit.NearbyService;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.profile.ProfileAvatar;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** My profile at the server: its updates, and the copy kept on the device once the server took them. */
public class ProfileManager {
    private static final String TAG = "ProfileManager";
    /** The nickname the server gives a new account. */
    private static final String DEFAULT_NICKNAME = "睡眠达人\\d+";
    private static final ProfileManager sInst = new ProfileManager();

    public static ProfileManager getInst() {
        return sInst;
    }

    /**
     * Gives false for null. Otherwise matches() must cover the entire string, so the prefix
     * followed by 12 matches, but the prefix followed by 12a does not.
     */
    public boolean isDefaultNickname(String nickname) {
        return nickname != null && nickname.matches(DEFAULT_NICKNAME);
    }

    public void updateUserInfo(UserMetaInfo info) {
        save(NearbyService.Holder.get().updateProfile(NearbyService.Holder.token(), info));
    }

    public void updateAvatar(ProfileAvatar avatar) {
        save(NearbyService.Holder.get().updateAvatar(NearbyService.Holder.token(), avatar));
    }

    /** The avatar first, then the nickname (with the rest of info). */
    public void updateNickNameAndAvatar(final UserMetaInfo info, ProfileAvatar avatar) {
        // A non-2000 avatar answer is passed on unchanged, so save logs it and stores nothing. On
        // 2000, the caller's own info object is changed in place before the profile call is made.
        save(NearbyService.Holder.get().updateAvatar(NearbyService.Holder.token(), avatar)
                .flatMap(new Func1<BaseResponse<UserMetaInfo>, Observable<BaseResponse<UserMetaInfo>>>() {
                    @Override
                    public Observable<BaseResponse<UserMetaInfo>> call(BaseResponse<UserMetaInfo> response) {
                        if (response.resultCode != 2000) {
                            return Observable.just(response);
                        }
                        info.userAvatarPath = response.result.userAvatarPath;
                        return NearbyService.Holder.get().updateProfile(NearbyService.Holder.token(), info);
                    }
                }));
    }

    /**
     * There is no observeOn, so logging and storing run off the main thread. The Subscription is
     * dropped, so a started call cannot be cancelled from here.
     */
    private static void save(Observable<BaseResponse<UserMetaInfo>> call) {
        call.subscribeOn(Schedulers.io()).subscribe(new Action1<BaseResponse<UserMetaInfo>>() {
            @Override
            public void call(BaseResponse<UserMetaInfo> response) {
                TLog.i(TAG, "update: " + response);
                if (response.resultCode == 2000 && response.result != null) {
                    UserMetaInfoManager.getInst().saveUserMetaInfo(response.result);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                TLog.e(TAG, "update failed: " + throwable);
            }
        });
    }
}
