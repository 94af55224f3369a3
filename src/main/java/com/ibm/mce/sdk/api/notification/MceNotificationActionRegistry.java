/*
 * Keeps the host app's notification actions in a static map keyed by type and guarded by the class
 * lock. Registering a type again replaces its action but keeps its first position, and
 * getAllActions returns a snapshot list in that order.
 */
package com.ibm.mce.sdk.api.notification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The notification actions that the host app registers, by type.
 */
public class MceNotificationActionRegistry {

    private static final Map<String, MceNotificationAction> ACTIONS = new LinkedHashMap<String, MceNotificationAction>();

    public static synchronized void registerNotificationAction(String type, MceNotificationAction action) {
        ACTIONS.put(type, action);
    }

    public static synchronized Collection<MceNotificationAction> getAllActions() {
        return new ArrayList<MceNotificationAction>(ACTIONS.values());
    }
}
