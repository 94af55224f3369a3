/*
 * Turns raw Bluetooth scan records into enter, dwell and exit events for tracked beacons. Each
 * record is parsed into a DetectedIBeacon, then filtered by the configured UUID and by the tracked
 * beacon list. The result is compared with two sets: beacons from the last successful scan,
 * persisted through IBeaconsPreferences, and beacons seen so far in the current scan. Enter and
 * dwell are decided per record; exits are decided when a successful scan ends and the current set
 * replaces the last one. Every callback returns at once while locations are disabled.
 */
package com.ibm.mce.sdk.beacons;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.location.LocationApi;
import com.ibm.mce.sdk.location.LocationEventsIntentService;
import com.ibm.mce.sdk.location.LocationManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Class implements detecting iBeacons on Android BluetoothScaner scan.
 */
public class IBeaconDetector implements MceBluetoothScanner.BluetoothScannerListener {
    public static final String COPYRIGHT = "\n\n" +
            "Licensed Materials - Property of Example Vendor\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "\u00A9 Copyright Example Vendor 2016, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Vendor\n\n";

    private static final String TAG = "@Location.@IBeacon.@Detector";
    private Context context;
    /**
     * Lower-case digits, so the UUIDs built here are lower case; the match against the configured
     * UUID ignores case.
     */
    private final static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Beacons present after the last successful scan; loaded from preferences at construction and
     * saved back after each change.
     */
    private Set<DetectedIBeacon> lastScanBeacons;
    /**
     * Beacons seen in the scan in progress; replaced by a new empty set only when a successful
     * scan ends.
     */
    private Set<DetectedIBeacon> currentScanBeacons;

    public IBeaconDetector(Context context) {
        this.context = context;
        lastScanBeacons = IBeaconsPreferences.getLastScanIBeacons(context);
        this.currentScanBeacons = new HashSet<>();
    }

    /**
     * Reads the beacon at offset, as found by getIBeaconDataStart: bytes offset+4 to +19 hold the
     * UUID, +20/+21 the major, +22/+23 the minor, and +24 the power. Masking with 0xff turns each
     * signed byte into 0..255 before combining, so bytes 0x01 and 0x02 give major 1 * 256 + 2 =
     * 258.
     */
    private DetectedIBeacon getIBeacon(int offset, byte[] scanData, int rssi) {
        int major = (scanData[offset + 20] & 0xff) * 0x100 + (scanData[offset + 21] & 0xff);
        int minor = (scanData[offset + 22] & 0xff) * 0x100 + (scanData[offset + 23] & 0xff);
        final byte txPower = scanData[offset + 24];
        // power is signed byte

        byte[] uuidBytes = new byte[16];
        System.arraycopy(scanData, offset + 4, uuidBytes, 0, 16);
        String uuid = toHexString(uuidBytes);
        return new DetectedIBeacon(uuid, major, minor, rssi, txPower, System.currentTimeMillis());
    }

    /**
     * Tries start positions 2 through 5 for the marker bytes 0x02 and 0x15 at i+2 and i+3,
     * returning the first match or -1. The bound i + 24 < length ensures getIBeacon can read
     * offset+24; for a 27-byte record only i = 2 is tried.
     */
    private int getIBeaconDataStart(byte[] scanData) {
        if (scanData == null) {
            return -1;
        }
        for (int i = 2; i <= 5 && i + 24 < scanData.length; i++) {
            if (((scanData[i + 2] & 0xff) == 0x02) &&
                    ((scanData[i + 3] & 0xff) == 0x15)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the stored instance rather than just testing membership, because its saved first
     * detection time is needed; null when absent.
     */
    private DetectedIBeacon getPrevDetectedIBeacon(DetectedIBeacon beacon) {
        DetectedIBeacon prevBeacon = null;
        for (DetectedIBeacon next : lastScanBeacons) {
            if (next.equals(beacon)) {
                prevBeacon = next;
                break;
            }
        }
        return prevBeacon;
    }

    /**
     * Expects exactly 16 bytes, which become 32 hex digits split 8-4-4-4-12 into a 36-character
     * UUID; shorter input makes the substrings throw. Each byte gives two digits, high nibble
     * first: 0xAB gives v = 171, 171 >>> 4 = 10 -> 'a', and 171 & 0x0F = 11 -> 'b'.
     */
    private String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            chars[j * 2] = HEX_DIGITS[v >>> 4];
            chars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }

        String output = new String(chars);
        return output.substring(0, 8) + '-' + output.substring(8, 12) + '-' + output.substring(12, 16) + '-' +
                output.substring(16, 20) + '-' + output.substring(20, 32);
    }

    /**
     * Method called on new scan data available.
     *
     * @param device     Device where data detected
     * @param rssi       Device signal force
     * @param scanRecord Scan record data for parsing
     */
    @Override
    public void onNewScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!LocationPreferences.isEnableLocations(context)) {
            // locations support disabled
            return;
        }

        int iBeaconDataStart = getIBeaconDataStart(scanRecord);

        if (iBeaconDataStart != -1) {
            // device with IBeacon data
            DetectedIBeacon beacon = getIBeacon(iBeaconDataStart, scanRecord, rssi);

            String uuid = IBeaconsPreferences.getBeaconsUUID(context);
            // Beacons whose UUID differs from the configured one are dropped without events.
            if (beacon.getProximityUUID().equalsIgnoreCase(uuid)) {
                // beacon with UUID defined in preferences detected
                Logger.v(TAG, "[qamark] iBeacons Detected: " + beacon);
                // The first sighting in a scan decides enter or dwell against the last scan; later
                // sightings in the same scan take the else branch below.
                if (!currentScanBeacons.contains(beacon)) {
                    // not detected during current scan
                    List<LocationApi> currentBeacons = new LinkedList<>();
                    try {
                        // On failure the empty list remains, so the lookup below finds nothing and
                        // the record is ignored.
                        currentBeacons = LocationManager.getLocations(context, LocationPreferences.getCurrentLocationsState(context).getTrackedBeaconsIds());
                    } catch (Exception e) {
                        Logger.e(TAG, "Failed to get tracked beacons");
                    }

                    int index = currentBeacons.indexOf(beacon);
                    IBeacon location = index >= 0 ? (IBeacon) currentBeacons.get(index) : null;

                    // Untracked beacons with the right UUID stop here and are never added to
                    // currentScanBeacons, so they raise no events.
                    if (null == location)
                        return;

                    beacon.updateLocation(location);

                    // A beacon absent from the last successful scan counts as an enter. It joins
                    // the last-scan set immediately so that later sightings in this scan find it
                    // through getPrevDetectedIBeacon.
                    if (!lastScanBeacons.contains(beacon)) {
                        // new beacon detected
                        Logger.d(TAG, "[qamark] New tracked IBeacon detected " + beacon + " [" + this + "]");
                        LocationEventsIntentService.sendLocationEvent(context, "ibeacon", beacon.getId(), "enter");
                        //broadcast IBeacon enter to listeners
                        try {
                            Bundle extras = new Bundle();
                            // A JSON failure only skips the broadcast; the location event has
                            // already been sent.
                            extras.putString("com.ibm.mce.sdk.IBEACON", IBeaconsJson.iBeaconToJSON(beacon).toString());
                            DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.IBEACON_ENTRY, extras, null);
                        } catch (JSONException e) {
                            // that should not happen
                        }

                        lastScanBeacons.add(beacon);
                        IBeaconsPreferences.setLastScanIBeacons(context, lastScanBeacons);
                    } else {
                        // already detected during one of the previous scans
                        DetectedIBeacon prevBeacon = getPrevDetectedIBeacon(beacon);

                        if (prevBeacon != null) {
                            // Stays -1 when the dwell fires or had already fired, so no further
                            // dwell is sent while the beacon remains in the last-scan set.
                            long firstDetectionTime = -1;
                            if (prevBeacon.getFirstDetectionTime() != -1) {
                                Logger.d(TAG, "[qamark] Previous detection of " + beacon + " is " + prevBeacon);
                                long interval = beacon.getFirstDetectionTime() - prevBeacon.getFirstDetectionTime();
                                Logger.d(TAG, "[qamark] Previous detection interval is " + interval + "(dwell time in seconds is " + beacon.getDwellTime() * 1000 + ")");

                                // Dwell time is in seconds and times are in milliseconds. With a
                                // 60 s dwell and a stored first detection at 1,000,000, a sighting
                                // at 1,030,000 gives 30,000 < 60,000 and keeps 1,000,000; a
                                // sighting at 1,070,000 gives 70,000 and sends the dwell.
                                if (interval < beacon.getDwellTime() * 1000) {
                                    //dwell not detected yet
                                    Logger.d(TAG, "[qamark] Dwell not detected for " + beacon + " interval is " + interval + " dwell time is " + beacon.getDwellTime() * 1000);
                                    firstDetectionTime = prevBeacon.getFirstDetectionTime();
                                } else {
                                    //dwell detected
                                    Logger.d(TAG, "[qamark] Dwell detected for " + beacon);
                                    LocationEventsIntentService.sendLocationEvent(context, "ibeacon", beacon.getId(), "dwell");
                                    //broadcast IBeacon dwell to listeners
                                    try {
                                        Bundle extras = new Bundle();
                                        extras.putString("com.ibm.mce.sdk.IBEACON", IBeaconsJson.detectedIBeaconToJSON(prevBeacon).toString());
                                        DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.IBEACON_DWELL, extras, null);
                                    } catch (JSONException e) {
                                        // that should not happen
                                    }
                                }
                            }
                            beacon.setFirstDetectionTime(firstDetectionTime);

                            // Removing first is needed because adding an element equal to one
                            // already in a set keeps the old instance, losing the new detection
                            // time.
                            lastScanBeacons.remove(prevBeacon);
                            lastScanBeacons.add(beacon);
                            IBeaconsPreferences.setLastScanIBeacons(context, lastScanBeacons);
                        }
                    }

                    if (currentScanBeacons.contains(beacon))
                        return;

                    // Being in this set keeps the beacon out of the exit check in onScanEnd.
                    currentScanBeacons.add(beacon);
                    Logger.d(TAG, "Existing iBeacon Detected on scan: " + beacon + " [" + this + "]");
                } else {
                    //beacon already detected in current scan, check if dwell is detected
                    DetectedIBeacon prevBeacon = getPrevDetectedIBeacon(beacon);
                    if (prevBeacon != null && prevBeacon.getFirstDetectionTime() != -1) {
                        Logger.d(TAG, "[qamark] Previous detection (in scan) of " + beacon + " is " + prevBeacon);
                        long interval = beacon.getFirstDetectionTime() - prevBeacon.getFirstDetectionTime();
                        Logger.d(TAG, "[qamark] Previous detection (in scan) interval is " + interval + "(dwell time in seconds is " + prevBeacon.getDwellTime() * 1000 + ")");
                        // Unlike the first-sighting path, this uses the stored beacon's dwell time
                        // and changes nothing until the dwell is reached.
                        if (interval < prevBeacon.getDwellTime() * 1000) {
                            //dwell not detected yet
                            Logger.d(TAG, "[qamark] Dwell not detected for " + beacon + " interval is " + interval + " dwell time is " + beacon.getDwellTime() * 1000);
                        } else {
                            //dwell detected
                            Logger.d(TAG, "[qamark] Dwell detected for " + beacon);
                            LocationEventsIntentService.sendLocationEvent(context, "ibeacon", prevBeacon.getId(), "dwell");
                            //broadcast IBeacon dwell to listeners
                            try {
                                Bundle extras = new Bundle();
                                extras.putString("com.ibm.mce.sdk.IBEACON", IBeaconsJson.detectedIBeaconToJSON(prevBeacon).toString());
                                DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.IBEACON_DWELL, extras, null);
                            } catch (JSONException e) {
                                // that should not happen
                            }

                            // Clearing the stored time in place stops repeat dwells; the set is
                            // saved again because one of its elements changed.
                            prevBeacon.setFirstDetectionTime(-1);
                            IBeaconsPreferences.setLastScanIBeacons(context, lastScanBeacons);
                        }
                    }
                }
            }
        } else {
            //not iBeacons, ignore those data
            Logger.v(TAG, "Not iBeacon data");
        }
    }

    /**
     * Method called on scan end.
     *
     * @param successful True if scan ended successfully, otherwise false.
     */
    @Override
    public void onScanEnd(boolean successful) {
        if (!LocationPreferences.isEnableLocations(context)) {
            // locations support disabled
            return;
        }

        Logger.d(TAG, "[qamark] IBeacon scan ended " + successful + " " + currentScanBeacons + " [" + this + "]");

        // A failed scan sends no exits and keeps both sets, so beacons seen so far stay in the
        // current set into the next scan.
        if (!successful) {
            return;
        }

        // Each beacon from the last scan that is missing from this one has left, so an exit event
        // and broadcast are sent for it.
        for (IBeacon beacon : lastScanBeacons) {
            if (!currentScanBeacons.contains(beacon)) {
                //beacon removed from list
                Logger.d(TAG, "[qamark] IBeacon removal detected " + beacon + " [" + this + "]");
                LocationEventsIntentService.sendLocationEvent(context, "ibeacon", beacon.getId(), "exit");
                //broadcast IBeacon exit to listeners
                try {
                    Bundle extras = new Bundle();
                    extras.putString("com.ibm.mce.sdk.IBEACON", IBeaconsJson.iBeaconToJSON(beacon).toString());
                    DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.IBEACON_EXIT, extras, null);
                } catch (JSONException e) {
                    // that should not happen
                }
            }
        }

        // The current set becomes the last set, and a fresh set starts the next scan; persisting
        // it lets a new detector resume from it.
        lastScanBeacons = currentScanBeacons;
        currentScanBeacons = new HashSet<>();
        IBeaconsPreferences.setLastScanIBeacons(context, lastScanBeacons);
    }

    /**
     * Methods called on scan start.
     */
    @Override
    public void onScanStart() {
        if (!LocationPreferences.isEnableLocations(context)) {
            // locations support disabled
            return;
        }

        Logger.d(TAG, "[qamark] New IBeacon scan [" + this + "]");
        // Only loads and logs the tracked beacons and the last-scan set; the list is not kept and
        // no state changes.
        List<LocationApi> currentBeacons = new LinkedList<>();
        Logger.d(TAG, "[qamark] Tracked UUID: " + IBeaconsPreferences.getBeaconsUUID(context) + " [" + this + "]");
        try {
            currentBeacons = LocationManager.getLocations(context, LocationPreferences.getCurrentLocationsState(context).getTrackedBeaconsIds());
            Logger.d(TAG, "[qamark] Tracked iBeacons: " + currentBeacons);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to get tracked beacons");
        }
        Logger.d(TAG, "[qamark] Last scan iBeacons: " + lastScanBeacons);
    }

}
