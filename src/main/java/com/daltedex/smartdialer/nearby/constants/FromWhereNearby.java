/*
 * Entry-point codes 1 to 3 for the nearby page.
 */
package com.daltedex.smartdialer.nearby.constants;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Where the nearby page is opened from. */
public class FromWhereNearby {
    public static final int FROM_CALLLOG_BIBI = 1;
    public static final int FROM_NOTIFICATION_TASK_FETCH = 2;
    public static final int FROM_RECOMMEND_USERS = 3;

    /**
     * The IntDef lets lint flag other values passed where FromWhereNearbySpec is declared; with
     * source retention it does not exist at runtime.
     */
    @IntDef({FROM_CALLLOG_BIBI, FROM_NOTIFICATION_TASK_FETCH, FROM_RECOMMEND_USERS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FromWhereNearbySpec {
    }
}
