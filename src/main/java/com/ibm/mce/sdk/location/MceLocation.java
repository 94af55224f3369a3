/*
 * Holds the values of a geofence: an id, a centre latitude and longitude, a radius and a dwell
 * time. The constructor sets them, getters read them, and toString lists every field.
 */
package com.ibm.mce.sdk.location;

public class MceLocation implements LocationApi {

    protected String id;
    protected double latitude;
    protected double longitude;
    protected int radius;
    /** Seconds. */
    protected int dwellTime;

    public MceLocation(String id, double latitude, double longitude, int radius, int dwellTime) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.dwellTime = dwellTime;
    }

    @Override
    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public int getDwellTime() {
        return dwellTime;
    }

    @Override
    public String toString() {
        // Lists all five fields, which makes the object readable in log output.
        return "MceLocation{id='" + id + "', latitude=" + latitude + ", longitude=" + longitude
                + ", radius=" + radius + ", dwellTime=" + dwellTime + '}';
    }
}
