package com.ibm.mce.sdk.api.notification;

/**
 * The details of a notification that is about to be shown.
 */
public class NotificationDetails {
}
