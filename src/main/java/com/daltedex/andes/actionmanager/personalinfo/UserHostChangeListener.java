/*
 * Callback that PersonalInfoManager invokes when the signed-in user's info changes.
 */
package com.daltedex.andes.actionmanager.personalinfo;

public interface UserHostChangeListener {
    void onUserHostChange(boolean needRefreshIcon);
}
