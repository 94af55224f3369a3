package com.ibm.mce.sdk.api.notification;

import android.content.Context;

/**
 * How the app is opened from a notification.
 */
public interface NotificationsPreference {

    /**
     * The intent flags of the activity that a notification starts.
     */
    int getFlags(Context context);
}
