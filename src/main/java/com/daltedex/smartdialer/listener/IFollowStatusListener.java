/*
 * Callback for a user's follow state changing, with the user's id.
 */
package com.daltedex.smartdialer.listener;

public interface IFollowStatusListener {
    void onFollowStatusChange(int follow, String userId);
}
