/*
 * Tells whether a value is null or empty: non-empty strings, ArrayLists and object arrays count as
 * filled, and every other type counts as empty.
 */
package com.example.utils.Common;

import java.util.ArrayList;

public class CheckData {
    public <T> boolean isNullOrEmpty(T t) {
        if (t == null) {
            return true;
        }
        else if ((t instanceof String) && (!"".equals(t)))
            return false;
        else if (((t instanceof ArrayList)) && (((ArrayList) t).size() > 0)) {
            return false;
        } else if (((t instanceof Object[])) && (((Object[]) t).length > 0)) {
            return false;
        }
        // Also reached by non-null values of other types, so an Integer 5 returns true.
        return true;
    }
}
