/*
 * Reports whether beacon support is on or off by supplying a beacon-specific event to the shared
 * availability tracking base class, which receives the "BEACONS" tag through the constructor. The
 * constructor is private, so INSTANCE is the only instance.
 */
package com.ibm.mce.sdk.beacons;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.util.AvailabilityTracker;

import java.util.Date;
import java.util.List;

/**
 * Singleton used to track beacons enabled event.
 */
public class BeaconsAvailabilityTracker extends AvailabilityTracker {
    public static final String COPYRIGHT = "\n" +
            "\n" +
            "Licensed Materials - Property of Example Vendor\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "© Copyright Example Vendor 2017, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Vendor\n" +
            "\n";

    public static final BeaconsAvailabilityTracker INSTANCE = new BeaconsAvailabilityTracker();

    private BeaconsAvailabilityTracker() {
        super("BEACONS", true);
    }

    @Override
    protected Event generateEvent(boolean enabled, List<Attribute> attributes) {
        // The event carries "ibeacon" and, from the flag, "enabled" or "disabled", stamped with
        // the current time and the given attributes; the two trailing arguments are null.
        return new Event("ibeacon", enabled ? "enabled"
                : "disabled", new Date(), attributes, null, null);
    }
}
