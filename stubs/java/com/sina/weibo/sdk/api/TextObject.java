package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the text of a message. */
public class TextObject {
    public String text;
}
