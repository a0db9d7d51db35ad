package com.daltedex.smartdialer.attached;

import android.content.res.Resources;

/** A package that brings resources (the app itself or a skin pack). */
public interface IPackage {
    String getPackageName();

    /** The id a skin is chosen by (pref "skin"). */
    String getIdentifier();

    Resources getResources();
}
