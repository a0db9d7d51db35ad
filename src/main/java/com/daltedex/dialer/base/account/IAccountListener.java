/*
 * Callbacks AccountUtil sends after a sign-in succeeds or a sign-out.
 */
package com.daltedex.dialer.base.account;

public interface IAccountListener {
    void onLoginSuccess(String token);

    void onLogoutSuccess(boolean forManual);
}
