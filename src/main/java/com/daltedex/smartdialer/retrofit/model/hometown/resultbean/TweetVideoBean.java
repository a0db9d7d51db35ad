/*
 * Describes a post's video: its URL, its play count and its length in seconds.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;

public class TweetVideoBean implements Serializable {
    /** In seconds. */
    public int duration;
    public int playCount;
    public String url;
}
