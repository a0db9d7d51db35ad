/*
 * Holds one user row for a follow list. The constructor sets every field once, except follow,
 * which setFollow changes in place so a row can show a new state without a new object.
 */
package com.daltedex.smartdialer.voiceavtor.model;

/** A followed user: where he was followed from and the follow state (1 followed, 2 each other). */
public class FollowModel {
    private String userId;
    private String nickName;
    private String from;
    private String headImageUrl;
    /**
     * Follow state as an int; this class checks no range, so any value given is kept.
     */
    private int follow;

    public FollowModel(String userId, String nickName, String from, String headImageUrl, int follow) {
        this.userId = userId;
        this.nickName = nickName;
        this.from = from;
        this.headImageUrl = headImageUrl;
        this.follow = follow;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFrom() {
        return from;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }
}
