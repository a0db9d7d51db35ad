/*
 * A read-only answer to binding a withdrawal account, filled by Gson from snake_case JSON fields.
 * The fields are private and have getters only, so callers cannot change them after parsing.
 */
package com.daltedex.smartdialer.retrofit.model.withdraw;

import com.google.gson.annotations.SerializedName;

/** The answer to binding a withdrawal account: 0 = failed (see errorMsg). */
public class BindModel {
    @SerializedName("bind_result")
    private int mBindResult;
    /**
     * Only meaningful when the bind result is 0, as the class comment states.
     */
    @SerializedName("error_msg")
    private String mErrorMsg;
    @SerializedName("nick_name")
    private String mNickName;
    @SerializedName("avatar")
    private String mAvatar;

    public int getBindResult() {
        return mBindResult;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String toString() {
        return "BindModel{result=" + mBindResult + ", errorMsg=" + mErrorMsg + ", nickName=" + mNickName + ", avatar=" + mAvatar + "}";
    }
}
