/*
 * Formats whole cents as yuan text.
 */
package com.daltedex.smartdialer.voip.c2c.assetinfo.util;

import java.math.BigDecimal;

public class PropertyExchangeUtil {
    /** Cents as yuan, without trailing zeros: 150 -> "1.5", 1000 -> "10". */
    public static String getCashString(int cents) {
        // toPlainString stops 1000's stripped form, 1E+1, from printing in exponent notation.
        return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
    }
}
