package com.daltedex.smartdialer.attached;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Builds a layout in code; returns null for a layout it does not build. */
public interface IJavaInflater {
    View inflate(Context context, int layoutId, ViewGroup root, boolean attachToRoot, int theme);
}
