/*
 * Holds the display data of a comment's author: avatar, nickname, id and level picture; toString
 * shows only the id and the nickname.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;

public class TweetDetailCommentUserBean implements Serializable {
    public String avatar;
    public String nickName;
    public String userId;
    public String userLevelPic;

    @Override
    public String toString() {
        return "CommentUser{" + userId + ", " + nickName + "}";
    }
}
