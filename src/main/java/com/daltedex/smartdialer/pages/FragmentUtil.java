package com.daltedex.smartdialer.pages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentUtil {
    /**
     * Shows the fragment in the container; may be called from any thread and after the state is
     * saved. The transaction is queued at once, so replacements run in the order they were asked.
     */
    public static void replaceFragment(FragmentManager manager, int containerId, Fragment fragment) {
        if (!manager.isDestroyed()) {
            manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        }
    }

    /** As replaceFragment, with no transition animation. */
    public static void replaceFragmentWithNoAnimation(FragmentManager manager, int containerId, Fragment fragment) {
        replaceFragment(manager, containerId, fragment);
    }
}
