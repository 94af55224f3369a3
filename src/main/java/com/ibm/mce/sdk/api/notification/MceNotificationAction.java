/*
 * Contract for a notification action. init and update take JSON options, and handleAction performs
 * the action with the notification's fields and data. shouldDisplayNotification lets the action
 * decide whether a notification is shown.
 */
package com.ibm.mce.sdk.api.notification;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

/**
 * An action that a notification can carry, registered by its type.
 */
public interface MceNotificationAction {

    void init(Context context, JSONObject initOptions);

    void update(Context context, JSONObject updateOptions);

    void handleAction(Context context, String type, String name, String attribution, String mailingId, Map<String, String> data, boolean inForeground);

    boolean shouldDisplayNotification(Context context, NotificationDetails notificationDetails, Bundle sourceBundle);
}
