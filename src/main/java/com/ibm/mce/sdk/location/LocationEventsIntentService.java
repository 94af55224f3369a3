/*
 * Builds an event of the given type and name, stamps it with the current time and gives it the
 * location id as its one string attribute. It then hands the event to the SDK's queued events
 * client to be stored.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.event.Event;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Queues location events, such as an iBeacon's enter, dwell and exit.
 */
public class LocationEventsIntentService {

    public static final String LOCATION_ID = "locationId";

    public static void sendLocationEvent(Context context, String type, String locationId, String name) {
        List<Attribute> attributes = new LinkedList<Attribute>();
        attributes.add(new StringAttribute(LOCATION_ID, locationId));
        MceSdk.getQueuedEventsClient().sendEvent(context, new Event(type, name, new Date(), attributes, null, null));
    }
}
