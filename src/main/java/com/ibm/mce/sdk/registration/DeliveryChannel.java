package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.mce.sdk.api.Constants;

/**
 * Tells the app what the SDK did, by a broadcast that stays in the app's package.
 */
public class DeliveryChannel {

    public static final String FEEDBACK_BROADCAST = "com.ibm.mce.sdk.FEEDBACK";

    public static final String BROADCAST_ACTION = "com.ibm.mce.sdk.BROADCAST_ACTION";

    /**
     * @param receiverPermission the permission that a receiver must hold, or null for none.
     */
    public static void broadcastFeedback(Context context, Constants.Feedback.BroadcastAction action, Bundle extras, String receiverPermission) {
        Intent intent = new Intent(FEEDBACK_BROADCAST);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(BROADCAST_ACTION, action.name());
        context.sendBroadcast(intent, receiverPermission);
    }
}
