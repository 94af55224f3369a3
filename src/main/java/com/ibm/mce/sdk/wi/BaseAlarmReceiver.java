/*
 * A process-wide registry of task listeners keyed by class name. MceSdkTaskScheduler registers a
 * task's listener, and an alarm broadcast carrying that name in its extra is turned into wakeful
 * work for the listener's class.
 */
package com.ibm.mce.sdk.wi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ibm.mce.sdk.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the task listeners by class name and hands an alarm that names one on as wakeful work.
 */
public class BaseAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "BaseAlarmReceiver";

    static final String LISTENER_CLASS = "com.ibm.mce.sdk.wi.LISTENER_CLASS";

    private static final ConcurrentHashMap<String, AlarmListener> LISTENERS = new ConcurrentHashMap<String, AlarmListener>();

    public static void registerListener(AlarmListener listener) {
        // Keyed by the listener's class name, so registering a second instance of one class
        // replaces the first.
        LISTENERS.put(listener.getClass().getName(), listener);
    }

    public static AlarmListener getListener(String className) {
        return LISTENERS.get(className);
    }

    /**
     * Forgets every registered listener.
     */
    public static void clear(Context context) {
        LISTENERS.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmListener listener = getListener(intent.getStringExtra(LISTENER_CLASS));
        Logger.d(TAG, "Alarm for " + listener);
        // A name with no registered listener, as after clear or in a new process, is logged and
        // dropped.
        if (listener != null) {
            WakefulIntentService.sendWakefulWork(context, listener.getClass());
        }
    }
}
