/*
 * Tests whether a value counts as empty: null, a zero-length CharSequence or an empty Bundle.
 */
package com.example.utils;

import android.os.Bundle;

public class StringUtils {
    /**
     * null、空字符串和空的 Bundle 为空；其它值不为空
     */
    public static boolean nullOrEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            // Only length counts, so " " is not empty; a StringBuilder is checked the same way.
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Bundle) {
            return ((Bundle) value).isEmpty();
        }
        // Any other type, including an empty collection, counts as not empty.
        return false;
    }
}
