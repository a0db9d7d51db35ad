package com.daltedex.smartdialer.widget;

/** The dial pad keyboard. */
public class KeyBoard {
    /** In single-hand mode the keyboard takes this part of the width, its texts shrink with it. */
    private static final double SINGLE_HAND_PROPORTION = 0.8;

    public static double getSingleHandProportion() {
        return SINGLE_HAND_PROPORTION;
    }
}
