package com.daltedex.andes.actionmanager.contact;

import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.google.gson.Gson;

/** Keeps the users' meta info (from the chat backend) in the prefs, one entry a user. */
public class UserMetaInfoManager {
    private static final String KEY_PREFIX = "user_meta_info_";
    private static final UserMetaInfoManager sInst = new UserMetaInfoManager();
    private final Gson mGson = new Gson();

    public static UserMetaInfoManager getInst() {
        return sInst;
    }

    /** Null when nothing is known of the user. */
    public UserMetaInfo getUserMetaInfoByUserId(String userId) {
        String json = PrefUtil.getKeyString(KEY_PREFIX + userId, null);
        return json == null ? null : mGson.fromJson(json, UserMetaInfo.class);
    }

    public void saveUserMetaInfo(UserMetaInfo info) {
        PrefUtil.setKey(KEY_PREFIX + info.userId, mGson.toJson(info));
    }
}
