/*
 * Fetches the signed-in user's profile from the chat backend using the account's auth token. The
 * request runs off the main thread; on the main thread the profile is stored and
 * PersonalInfoManager is told the host user changed. The from argument appears only in the failure
 * log.
 */
package com.daltedex.smartdialer.bibiproxy;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.actionmanager.personalinfo.PersonalInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** Signs the account in at the chat backend ("andes"), which gives the user's profile. */
public class AndesLoginHandler {
    private static final String TAG = "AndesLoginHandler";

    /** Signed in, fetches the profile, keeps it and tells the listeners of the host user. */
    public void loginAndes(final String from) {
        // Without a signed-in account there is no auth token to send, so nothing is fetched and no
        // listener is told.
        if (!AccountUtil.isLogged()) {
            return;
        }
        NetHandler.getInst().fetchHostProfile(AccountUtil.getAuthToken()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponse<UserMetaInfo>>() {
                    @Override
                    public void call(BaseResponse<UserMetaInfo> response) {
                        // Only a response with result code 2000 and a non-null result is stored;
                        // any other answer is dropped without a log line and without telling
                        // listeners.
                        if (response.resultCode == 2000 && response.result != null) {
                            UserMetaInfoManager.getInst().saveUserMetaInfo(response.result);
                            PersonalInfoManager.getInst().notifyUserHostChange(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TLog.e(TAG, "andes login from " + from + " failed: " + throwable);
                    }
                });
    }
}
