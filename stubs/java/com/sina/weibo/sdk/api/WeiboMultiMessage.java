package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: a message with text and image. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
