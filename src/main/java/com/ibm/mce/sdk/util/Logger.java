package com.ibm.mce.sdk.util;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log, filtered by the level that MceApplication.init sets.
 */
public class Logger {

    /**
     * From the most to the least detailed.
     */
    public enum LogLevel {
        verbose, debug, error
    }

    private static volatile LogLevel logLevel = LogLevel.error;

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    private static boolean logs(LogLevel level) {
        return level.ordinal() >= logLevel.ordinal();
    }

    public static void v(String tag, String msg) {
        if (logs(LogLevel.verbose)) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logs(LogLevel.debug)) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (logs(LogLevel.debug)) {
            Log.d(tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /**
     * Logs a value of the device's profile, such as its channel id.
     */
    public static void writeToProfile(String key, String value) {
        d("MceProfile", key + "=" + value);
    }
}
