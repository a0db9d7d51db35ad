package com.daltedex.smartdialer.voiceavtor.util;

import android.content.Intent;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.voiceavtor.ChatPanelActivity;

public class ChatUtil {
    /** Opens the chat with the user; from: the entry it is opened from (8: nearby people). */
    public static void enterChatPanel(String userId, int from) {
        Intent intent = new Intent(TPApplication.getAppContext(), ChatPanelActivity.class);
        intent.putExtra(ChatPanelActivity.EXTRA_USER_ID, userId);
        intent.putExtra(ChatPanelActivity.EXTRA_FROM, from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TPApplication.getAppContext().startActivity(intent);
    }

    /** Keeps what is known of a user for the chat; a null value leaves the known one. */
    public static void saveUserMetaInfo(String userId, String gender, String avatar, String agegroup, String nickName) {
        UserMetaInfo info = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId);
        if (info == null) {
            info = new UserMetaInfo();
            info.userId = userId;
        }
        info.userGender = gender != null ? gender : info.userGender;
        info.userAvatarPath = avatar != null ? avatar : info.userAvatarPath;
        info.agegroup = agegroup != null ? agegroup : info.agegroup;
        info.userNickname = nickName != null ? nickName : info.userNickname;
        UserMetaInfoManager.getInst().saveUserMetaInfo(info);
    }

    /** Where I met the user (5: nearby people). */
    public static void saveUserSource(String userId, int source) {
        PrefUtil.setKey("chat_user_source_" + userId, source);
    }
}
