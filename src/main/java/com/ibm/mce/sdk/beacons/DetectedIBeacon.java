package com.ibm.mce.sdk.beacons;

/**
 * An iBeacon seen in a scan, with its signal and when it was first seen.
 */
public class DetectedIBeacon extends IBeacon {

    private final int rssi;
    private final byte txPower;
    private long firstDetectionTime;

    public DetectedIBeacon(String uuid, int major, int minor, int rssi, byte txPower, long firstDetectionTime) {
        super(uuid, major, minor);
        this.rssi = rssi;
        this.txPower = txPower;
        this.firstDetectionTime = firstDetectionTime;
    }

    public int getRssi() {
        return rssi;
    }

    public byte getTxPower() {
        return txPower;
    }

    public long getFirstDetectionTime() {
        return firstDetectionTime;
    }

    public void setFirstDetectionTime(long firstDetectionTime) {
        this.firstDetectionTime = firstDetectionTime;
    }

    /**
     * Takes the id, position and dwell time of the tracked beacon.
     */
    public void updateLocation(IBeacon location) {
        id = location.getId();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getRadius();
        dwellTime = location.getDwellTime();
    }
}
