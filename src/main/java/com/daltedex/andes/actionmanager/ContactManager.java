/*
 * Serves the signed-in user's id through one eagerly created shared instance; the id is read from
 * the preferences on every call and never cached.
 */
package com.daltedex.andes.actionmanager;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;

public class ContactManager {
    private static final ContactManager sInst = new ContactManager();

    public static ContactManager getInst() {
        return sInst;
    }

    /** The signed-in user's id; empty when signed out. */
    public String getHostUserId() {
        return PrefEssentialUtil.getKeyString("account_user_id", "");
    }
}
