/*
 * Reads and writes string values by key in one private SharedPreferences file named
 * PREFERENCES_NAME, reached through the application context.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以字符串保存在 SharedPreferences 中的设置
 */
public class ShareData {
    public static final String PREFERENCES_NAME = "ShareData";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 未保存过的键返回 null
     */
    public static String getSharedPrefrences(Context context, String key) {
        // The default null is what a missing key returns.
        return getPreferences(context).getString(key, null);
    }

    public static void saveSharedPrefrences(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
