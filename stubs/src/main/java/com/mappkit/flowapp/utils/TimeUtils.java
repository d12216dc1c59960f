// Stand-in for the content-app framework (com.mappkit.flowapp, not available): clock-time window check.
package com.mappkit.flowapp.utils;

public class TimeUtils {
    /** Whether "H:mm" now lies in [from, to]; a window past midnight (from > to) wraps. */
    public static boolean isIntervalDate(String now, String from, String to) {
        int n = minutes(now), f = minutes(from), t = minutes(to);
        return f <= t ? f <= n && n <= t : n >= f || n <= t;
    }

    private static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
