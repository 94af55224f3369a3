/*
 * Gives access to the preference that sets how notifications open the app.
 */
package com.ibm.mce.sdk.api.notification;

public interface NotificationsClient {

    NotificationsPreference getNotificationsPreference();
}
