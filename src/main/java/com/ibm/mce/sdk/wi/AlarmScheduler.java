/*
 * Cancels the alarm whose broadcast targets BaseAlarmReceiver with request code 0.
 */
package com.ibm.mce.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The SDK's alarms: broadcasts to BaseAlarmReceiver.
 */
public class AlarmScheduler {

    /**
     * Cancels the SDK's pending alarm.
     */
    public static void clear(Context context) {
        // FLAG_NO_CREATE returns null when no matching pending intent exists, so nothing is
        // cancelled then; cancelling the pending intent too makes later lookups find none.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, BaseAlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
