/*
 * Tracks sign-in state and tells registered listeners about sign-in and sign-out. The auth token
 * is read on each call from the cookie string in the essential prefs, and isLogged is derived from
 * it. Listeners sit in one static copy-on-write list that both login and logout loop over. Login
 * notifies only when the sign-in callback returns a token, while logout notifies after every
 * sign-out call.
 */
package com.daltedex.dialer.base.account;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.stub.signin.SignInStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountUtil {
    /** The sign-in keeps its token in the cookie "auth_token=...; ..." of PrefEssential "seattle_tp_cookie". */
    public static String getAuthToken() {
        String cookie = PrefEssentialUtil.getKeyString("seattle_tp_cookie", "");
        // Each part is trimmed before matching, so "a=1; auth_token=xyz" gives the part
        // "auth_token=xyz" and returns "xyz".
        for (String part : cookie.split(";")) {
            part = part.trim();
            if (part.startsWith("auth_token=")) {
                return part.substring("auth_token=".length());
            }
        }
        // Reached when no part starts with the prefix.
        return null;
    }

    /**
     * A loop runs over a snapshot of the list, so a listener can unregister itself inside its
     * callback without breaking dispatch.
     */
    private static final List<IAccountListener> sListeners = new CopyOnWriteArrayList<>();

    public static boolean isLogged() {
        // A cookie holding "auth_token=" with nothing after it returns an empty token, which
        // counts as signed out.
        return !TextUtils.isEmpty(getAuthToken());
    }

    /** Signs in through the sign-in service; the listeners hear of a success. */
    public static void login(Context context, String from) {
        SignInStandIn.signIn(from, new SignInStandIn.Callback() {
            @Override
            public void onResult(String token) {
                // With a null token the listeners hear nothing at all, not even a failure.
                if (token != null) {
                    for (IAccountListener listener : sListeners) {
                        listener.onLoginSuccess(token);
                    }
                }
            }
        });
    }

    public static void logout(Context context, boolean forManual) {
        SignInStandIn.signOut();
        for (IAccountListener listener : sListeners) {
            listener.onLogoutSuccess(forManual);
        }
    }

    public static void registerListener(IAccountListener listener) {
        // Nulls and duplicates are ignored, so each listener hears each event at most once.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unregisterListener(IAccountListener listener) {
        sListeners.remove(listener);
    }
}
