/*
 * Stores session-tracking settings and timestamps as typed values in the shared SDK preferences
 * file. The enabled flag and the timeout are written by MceApplication's apply on each start. The
 * resume, pause, session start and session end dates are kept as millisecond longs, with -1
 * standing for no date. Getters fall back to defaults when a key was never written: tracking on,
 * service enabled, service not activated and a 20-minute timeout.
 */
package com.ibm.mce.sdk;

import android.content.Context;

import java.util.Date;

/**
 * Session tracking values, set by MceApplication from the configuration and kept by the lifecycle
 * handlers and the session manager.
 */
public class SdkPreferences extends Preferences {

    private static final String SESSION_TRACKING_ENABLED = "sessionTrackingEnabled";
    private static final String SESSION_DURATION = "sessionDuration";
    private static final String SESSION_SERVICE_ENABLED = "sessionServiceEnabled";
    private static final String SESSION_SERVICE_ACTIVATED = "sessionServiceActivated";
    private static final String LAST_RESUME_TIME = "lastResumeTime";
    private static final String LAST_PAUSE_TIME = "lastPauseTime";
    private static final String SESSION_START_DATE = "sessionStartDate";
    private static final String SESSION_END_DATE = "sessionEndDate";

    /** Session timeout of the default configuration: 20 minutes. */
    private static final long DEFAULT_SESSION_DURATION = 20 * 60 * 1000L;

    /**
     * Defaults to true, so tracking counts as on until apply writes the configured value.
     */
    public static boolean isSessionTrackingEnabled(Context context) {
        return getBoolean(context, SESSION_TRACKING_ENABLED, true);
    }

    public static void setSessionTrackingEnabled(Context context, boolean enabled) {
        setBoolean(context, SESSION_TRACKING_ENABLED, enabled);
    }

    /**
     * The session timeout in milliseconds.
     */
    public static long getSessionDuration(Context context) {
        // Example: with the key never set, this returns 20 * 60 * 1000 = 1,200,000 ms.
        return getLong(context, SESSION_DURATION, DEFAULT_SESSION_DURATION);
    }

    public static void setSessionDuration(Context context, long durationMillis) {
        setLong(context, SESSION_DURATION, durationMillis);
    }

    /**
     * This class has no setter for this key, so while the key is absent the result is true.
     */
    public static boolean isSessionServiceEnabled(Context context) {
        return getBoolean(context, SESSION_SERVICE_ENABLED, true);
    }

    public static boolean isSessionServiceActivated(Context context) {
        return getBoolean(context, SESSION_SERVICE_ACTIVATED, false);
    }

    public static void setSessionServiceActivated(Context context, boolean activated) {
        setBoolean(context, SESSION_SERVICE_ACTIVATED, activated);
    }

    public static Date getLastResumeTime(Context context) {
        return getDate(context, LAST_RESUME_TIME);
    }

    public static void setLastResumeTime(Context context, Date date) {
        setDate(context, LAST_RESUME_TIME, date);
    }

    public static Date getLastPauseTime(Context context) {
        return getDate(context, LAST_PAUSE_TIME);
    }

    public static void setLastPauseTime(Context context, Date date) {
        setDate(context, LAST_PAUSE_TIME, date);
    }

    public static Date getSessionStartDate(Context context) {
        return getDate(context, SESSION_START_DATE);
    }

    public static void setSessionStartDate(Context context, Date date) {
        setDate(context, SESSION_START_DATE, date);
    }

    public static Date getSessionEndDate(Context context) {
        return getDate(context, SESSION_END_DATE);
    }

    public static void setSessionEndDate(Context context, Date date) {
        setDate(context, SESSION_END_DATE, date);
    }

    // A date is kept as its millisecond time; -1 (or null given) means none.
    private static Date getDate(Context context, String key) {
        // Only -1 marks absence: any other stored value, including 0 (the epoch), returns a Date.
        long time = getLong(context, key, -1);
        return time == -1 ? null : new Date(time);
    }

    private static void setDate(Context context, String key, Date date) {
        // Passing null stores -1, so a later get returns null; a Date at 1000 ms stores 1000.
        setLong(context, key, date == null ? -1 : date.getTime());
    }
}
