/*
 * Receives the post or comment that a tap aimed the comment input at.
 */
package com.daltedex.smartdialer.hometown.interfaces;

import com.daltedex.smartdialer.hometown.module.CommentBean;

public interface ICommentListener {
    void onCommentClicked(CommentBean commentBean);
}
