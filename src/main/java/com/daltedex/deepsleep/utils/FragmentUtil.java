/*
 * Swaps the fragment content in one transaction. It removes every non-null fragment the manager
 * currently holds, then puts f into the container. The commit allows state loss, and any Throwable
 * is logged instead of thrown.
 */
package com.daltedex.deepsleep.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.daltedex.base.tplog.TLog;

import java.util.List;

public class FragmentUtil {
    public static void replaceFragmentWithNoAnimation(FragmentManager fm, int containerViewId,Fragment f) {
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            List<Fragment> list = fm.getFragments();
            // A null list or null entries are skipped, so only real fragments are removed.
            if(list != null ){
                for (Fragment item :list) {
                    if(item == null){
                        continue;
                    }
                    transaction.remove(item);
                }
            }
            transaction.replace(containerViewId, f);
            // Committing this way does not throw after the host's state was saved, but the change
            // can be lost if that saved state is later restored.
            transaction.commitAllowingStateLoss();
        }
        catch ( Throwable t) {
            TLog.printStackTrace(t);
        }
    }
}
