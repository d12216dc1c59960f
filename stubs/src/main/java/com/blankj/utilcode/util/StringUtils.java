// Stand-in for utilcode StringUtils (served only for AndroidX): only the members this app calls.
package com.blankj.utilcode.util;

import android.text.TextUtils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }
}
