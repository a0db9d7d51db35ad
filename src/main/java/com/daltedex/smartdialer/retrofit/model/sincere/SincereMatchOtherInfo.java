/*
 * The matched partner in a sincere match: id, avatar and nickname. toString leaves out the avatar.
 */
package com.daltedex.smartdialer.retrofit.model.sincere;

public class SincereMatchOtherInfo {
    public String userId;
    public String avatar;
    public String nickName;

    @Override
    public String toString() {
        return "SincereMatchOtherInfo{" + userId + ", " + nickName + "}";
    }
}
