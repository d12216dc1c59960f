// Stand-in for the content-app framework (com.mappkit.flowapp, not available): SharedPreferences helper ("flowapp_prefs").
package com.mappkit.flowapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreUtils {
    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = context.getSharedPreferences("flowapp_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sPrefs.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String def) {
        return sPrefs.getString(key, def);
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }
}
