/*
 * The content of a post inside TweetModel, filled by Gson with keys matching the field names.
 * video starts as a new TweetVideoBean, which stays when the JSON has no video key, because Gson
 * keeps field initializers of classes that have a no-arg constructor.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;
import java.util.List;

/** A post's content: text with one picture (type 1) or one video (type 2), and its counts. */
public class TweetBean implements Serializable {
    public String id;
    public String content;
    public int type;
    public List<String> pictures;
    public List<String> blurPictures;
    public List<String> originPictures;
    public List<Integer> picturesWidth;
    public List<Integer> picturesHeight;
    public int commentCount;
    public int likesCount;
    public int liked;
    public TweetVideoBean video = new TweetVideoBean();

    @Override
    public String toString() {
        return "TweetBean{" + id + ", type=" + type + ", " + content + ", likes=" + likesCount + ", comments=" + commentCount + "}";
    }
}
