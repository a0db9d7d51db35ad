package com.daltedex.smartdialer.utils;

import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LayoutParaUtil {

    /** Full width, wrapped height. */
    public static ViewGroup.LayoutParams wrapPara() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** A row of a vertical LinearLayout: full width, wrapped height. */
    public static LinearLayout.LayoutParams wrapVertical() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
