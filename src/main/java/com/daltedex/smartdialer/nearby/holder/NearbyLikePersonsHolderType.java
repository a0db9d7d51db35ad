package com.daltedex.smartdialer.nearby.holder;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The rows of the praise list: a liker, the load-more footer, the total-praise header. */
public class NearbyLikePersonsHolderType {
    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NearbyLikePersonsHolderSpec {
    }
}
