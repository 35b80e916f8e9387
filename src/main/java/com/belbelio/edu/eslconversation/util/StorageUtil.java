/*
 * Static wrappers over the default SharedPreferences. Writes go through apply, so reads see the
 * new value at once while the disk write runs in the background.
 */
package com.belbelio.edu.eslconversation.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small values kept in the app's default SharedPreferences.
 */
public class StorageUtil {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void storeBool(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void storeInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns defaultValue when the key has never been stored.
     */
    public static int loadInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }
}
