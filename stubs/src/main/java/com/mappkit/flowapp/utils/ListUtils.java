// Stand-in for the content-app framework (com.mappkit.flowapp, not available): null-safe collection emptiness checks.
package com.mappkit.flowapp.utils;

import java.util.Collection;

public class ListUtils {
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean notEmpty(Collection<?> list) {
        return !isEmpty(list);
    }
}
