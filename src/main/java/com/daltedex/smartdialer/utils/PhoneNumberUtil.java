package com.daltedex.smartdialer.utils;

import android.text.TextUtils;

public class PhoneNumberUtil {

    /** A mainland China mobile number (11 digits from 13x to 19x), with or without +86/0086 and separators. */
    public static boolean isVoipCellPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        String digits = number.replaceAll("[\\s-]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        } else if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        }
        return digits.matches("1[3-9]\\d{9}");
    }
}
