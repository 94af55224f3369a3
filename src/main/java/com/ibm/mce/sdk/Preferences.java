/*
 * Wraps one private SharedPreferences file with typed get and set pairs, and each call reopens the
 * file through the given context. Every setter writes with commit, so the value is on disk when
 * the call returns and the calling thread waits for that write. Subclasses keep their own key
 * names but share this single file, so their keys must not collide.
 */
package com.ibm.mce.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file. Subclasses keep their keys and call these accessors unqualified.
 */
public class Preferences {

    /**
     * Renaming this file name would leave values stored under the old name unread.
     */
    static final String PREFERENCES_NAME = "MceSdkPreferences";

    /**
     * Every accessor goes through here, so all keys of all subclasses live in one namespace.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return get(context).getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Empties the file: every value that the SDK keeps here is gone.
     */
    public static void clear(Context context) {
        get(context).edit().clear().commit();
    }
}
