/*
 * Null-safe emptiness check: true for a null list or a list with no items.
 */
package com.daltedex.smartdialer.hometown.commercial;

import java.util.List;

public class CommercialUtil {
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
