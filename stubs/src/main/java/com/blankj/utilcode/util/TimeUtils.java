// Stand-in for utilcode TimeUtils (served only for AndroidX): only the members this app calls.
package com.blankj.utilcode.util;

import java.text.DateFormat;
import java.util.Date;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    public static Date millis2Date(long millis) {
        return new Date(millis);
    }

    public static long date2Millis(Date date) {
        return date.getTime();
    }

    public static String date2String(Date date, DateFormat format) {
        return format.format(date);
    }
}
