/*
 * Turns off the SDK's scheduled alarms through the alarm scheduler.
 */
package com.ibm.mce.sdk.alarm;

import android.content.Context;

import com.ibm.mce.sdk.wi.AlarmScheduler;

public class AlarmHelper {

    public static void disableSdkAlarms(Context context) {
        AlarmScheduler.clear(context);
    }
}
