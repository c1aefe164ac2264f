package com.example.utils;

import android.os.Bundle;

import java.util.Collection;
import java.util.Map;

public class StringUtils {
    /**
     * null、空字符串、空的 Bundle、集合、Map 和数组为空；其它值不为空
     */
    public static boolean nullOrEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Bundle) {
            return ((Bundle) value).isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        }
        return false;
    }
}
