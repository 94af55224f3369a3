package com.ibm.mce.sdk.util;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.event.Event;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps whether a capability is available and queues the subclass's event when that changes.
 */
public abstract class AvailabilityTracker {

    private final String key;
    private final boolean initial;

    protected AvailabilityTracker(String name, boolean initial) {
        this.key = "availability." + name;
        this.initial = initial;
    }

    protected abstract Event generateEvent(boolean enabled, List<Attribute> attributes);

    /**
     * Stores the availability and queues the event when it differs from the stored one.
     */
    public synchronized void update(Context context, boolean available) {
        if (Preferences.getBoolean(context, key, initial) != available) {
            Preferences.setBoolean(context, key, available);
            MceSdk.getQueuedEventsClient().sendEvent(context, generateEvent(available, new LinkedList<Attribute>()));
        }
    }
}
