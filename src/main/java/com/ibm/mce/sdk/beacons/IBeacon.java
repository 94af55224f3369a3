/*
 * Describes a tracked beacon as a location, identified by a proximity UUID plus major and minor
 * numbers on top of the base location data. Two beacons are equal when major and minor match and
 * the UUIDs match ignoring case. hashCode upper-cases the UUID so that equal beacons hash alike.
 * Package-private setters let code in this package fill in a beacon built with the no-argument
 * constructor.
 */
package com.ibm.mce.sdk.beacons;

import com.ibm.mce.sdk.location.MceLocation;

/**
 * IBeacon implementation of MceLocation
 */
public class IBeacon extends MceLocation {
    public static final String COPYRIGHT = "\n\n" +
            "Licensed Materials - Property of Example Vendor\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "\u00A9 Copyright Example Vendor 2016, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Vendor\n\n";

    protected String proximityUUID;
    protected int major;
    protected int minor;
    /**
     * Radius given to the base location by the no-argument and full constructors; the UUID-only
     * constructor passes 0.
     */
    private static final int BEACON_RADIUS = 1000;

    IBeacon() {
        super(null, 0, 0, BEACON_RADIUS, -1);
    }

    /**
     * Builds a beacon with no id, zero coordinates, zero radius and dwell time -1, carrying only
     * the identifying numbers.
     */
    public IBeacon(String uuid, int major, int minor) {
        super(null, 0, 0, 0, -1);
        this.proximityUUID = uuid;
        this.major = major;
        this.minor = minor;
    }

    public IBeacon(String id, String uuid, int major, int minor, float latitude, float longitude, int dwellTime) {
        super(id, latitude, longitude, BEACON_RADIUS, dwellTime);
        this.proximityUUID = uuid;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass() && !(obj instanceof IBeacon))
            return false;

        IBeacon other = (IBeacon) obj;
        if (major != other.major)
            return false;
        if (minor != other.minor)
            return false;
        // proximityUUID must be non-null here or the comparison throws; ignoring case lets lower-
        // and upper-case hex match.
        return proximityUUID.equalsIgnoreCase(other.proximityUUID);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    @Override
    public int hashCode() {
        // Upper-casing keeps the hash consistent with equals, which ignores UUID case; major and
        // minor are then mixed in with multiplier 31.
        int result = 31 * proximityUUID.toUpperCase().hashCode() + major;
        result = 31 * result + minor;
        return result;
    }

    void setMajor(int major) {
        this.major = major;
    }

    void setMinor(int minor) {
        this.minor = minor;
    }

    void setProximityUUID(String proximityUUID) {
        this.proximityUUID = proximityUUID;
    }

    @Override
    public String toString() {
        return "IBeacon{" +
                "proximityUUID='" + proximityUUID + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                ", location=" + super.toString() +
                '}';
    }
}
