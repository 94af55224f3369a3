package com.ibm.mce.sdk.location;

/**
 * A location that the SDK tracks: a geofence or an iBeacon.
 */
public interface LocationApi {

    String getId();
}
