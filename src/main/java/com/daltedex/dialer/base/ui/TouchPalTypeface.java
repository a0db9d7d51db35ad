/*
 * Loads one icon font from assets when the class is first used, and exposes it under each icon-set
 * name. All the constants are the same Typeface object.
 */
package com.daltedex.dialer.base.ui;

import android.graphics.Typeface;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/** The icon fonts: each set of icons is a font whose letters draw the icons. */
public class TouchPalTypeface {
    private static final String ICON_FONT = "fonts/dialer_icon1.ttf";
    /**
     * Loading happens during class initialisation, so the application context must already be set
     * by TPApplication.onCreate.
     */
    public static final Typeface ICON1 = load(ICON_FONT);
    public static final Typeface ICON2 = ICON1;
    public static final Typeface ICON3 = ICON1;
    public static final Typeface ICON1_V6 = ICON1;
    public static final Typeface ICON2_V6 = ICON1;
    public static final Typeface ICON3_V6 = ICON1;
    public static final Typeface ICON4_V6 = ICON1;
    public static final Typeface KEYBOARD = ICON1;

    private static Typeface load(String asset) {
        return Typeface.createFromAsset(BaseUtil.getAppContext().getAssets(), asset);
    }
}
