package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One page of a post's comments; withoutData 0 means more pages follow. */
public class TweetCommentResultBean implements Serializable {
    public int withoutData;
    public List<TweetCommentBean> tweetCommentBeanList = new ArrayList<>();

    @Override
    public String toString() {
        return "TweetCommentResultBean{withoutData=" + withoutData + ", " + tweetCommentBeanList + "}";
    }
}
