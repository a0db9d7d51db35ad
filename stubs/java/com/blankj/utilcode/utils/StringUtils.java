package com.blankj.utilcode.utils;

/** Stands in for AndroidUtilCode 1.3.x (com.blankj.utilcode.utils, not served): the string check the code calls. */
public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
