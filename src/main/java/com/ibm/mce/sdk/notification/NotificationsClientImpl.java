/*
 * Gives out one notifications preference whose activity flags come from Preferences under a fixed
 * key. When nothing is stored, the flags default to FLAG_ACTIVITY_NEW_TASK.
 */
package com.ibm.mce.sdk.notification;

import android.content.Context;
import android.content.Intent;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.notification.NotificationsClient;
import com.ibm.mce.sdk.api.notification.NotificationsPreference;

public class NotificationsClientImpl implements NotificationsClient {

    private static final String FLAGS = "notificationActivityFlags";

    /**
     * Created once per client, so every getNotificationsPreference call returns the same object,
     * while the flags are read fresh on each getFlags call.
     */
    private final NotificationsPreference preference = new NotificationsPreference() {
        @Override
        public int getFlags(Context context) {
            // Starting an activity from a context that is not an activity needs a new task.
            return Preferences.getInt(context, FLAGS, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    };

    @Override
    public NotificationsPreference getNotificationsPreference() {
        return preference;
    }
}
