/*
 * Callback carrying a flag that tells whether a comment ad loaded.
 */
package com.daltedex.smartdialer.hometown.commercial.interfaces;

public interface IAdCommentListener {
    void onLoadAdListener(boolean loaded);
}
