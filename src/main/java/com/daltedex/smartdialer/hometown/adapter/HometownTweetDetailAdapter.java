package com.daltedex.smartdialer.hometown.adapter;

/** Its simple name tells the shared load-more footer (HolderLoadMoreComment) which list it ends. */
public class HometownTweetDetailAdapter {
}
