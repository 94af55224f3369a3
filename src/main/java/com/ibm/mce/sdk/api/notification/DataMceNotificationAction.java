package com.ibm.mce.sdk.api.notification;

import android.content.Context;

/**
 * An action that keeps data of its own, cleared when the SDK's data is.
 */
public interface DataMceNotificationAction extends MceNotificationAction {

    void clearData(Context context);
}
