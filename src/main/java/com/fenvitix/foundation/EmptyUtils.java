/*
 * Emptiness checks that accept null: null counts as empty, and a string of only spaces does not.
 */
package com.fenvitix.foundation;

import java.util.Map;

public class EmptyUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNonEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
