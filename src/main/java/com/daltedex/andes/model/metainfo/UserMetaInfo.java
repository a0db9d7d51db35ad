package com.daltedex.andes.model.metainfo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** What the chat backend knows of a user. */
public class UserMetaInfo implements Serializable {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("nickname")
    public String userNickname;
    @SerializedName("avatar")
    public String userAvatarPath;
    @SerializedName("gender")
    public String userGender;
    @SerializedName("agegroup")
    public String agegroup;
    /** The hometown only the user sees, and the one everybody sees. */
    @SerializedName("hometown_self_see")
    public String hometownSelfSee;
    @SerializedName("hometown_all_see")
    public String hometownAllSee;

    /** True when what a profile requires (nickname and avatar) is filled in. */
    public boolean isCompleteRequired() {
        return !TextUtils.isEmpty(userNickname) && !TextUtils.isEmpty(userAvatarPath);
    }

    @Override
    public String toString() {
        return "UserMetaInfo{" + userId + ", " + userNickname + ", " + userAvatarPath + ", " + userGender + ", "
                + agegroup + ", " + hometownSelfSee + ", " + hometownAllSee + "}";
    }
}
