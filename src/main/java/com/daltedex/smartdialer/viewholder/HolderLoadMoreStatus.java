/*
 * Names the five states of a load-more footer as int constants, so code passes plain ints while
 * lint checks them against the annotation below.
 */
package com.daltedex.smartdialer.viewholder;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The state of a list's load-more footer. */
public class HolderLoadMoreStatus {
    public static final int IDLE = 1;
    public static final int LOADING = 2;
    public static final int LOADED = 3;
    public static final int NO_MORE = 4;
    public static final int FAILED = 5;

    /**
     * Kept only in source, so it serves lint checks and is absent at runtime.
     */
    @IntDef({IDLE, LOADING, LOADED, NO_MORE, FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HolderLoadMoreStatusSpec {
    }
}
