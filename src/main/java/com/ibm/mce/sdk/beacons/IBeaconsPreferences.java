/*
 * Stores beacon settings in the shared SDK preferences file: the beacon UUID, the scanner flag,
 * four scan timings in seconds, and the last scan's detected beacons as a JSON array string.
 * MceApplication's apply writes the UUID and the timings from the configuration on each start. The
 * scan set is converted both ways through IBeaconsJson. Readers fall back to defaults for missing
 * keys, and JSON failures are logged rather than thrown.
 */
package com.ibm.mce.sdk.beacons;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashSet;
import java.util.Set;

public class IBeaconsPreferences extends Preferences {

    private static final String TAG = "IBeaconsPreferences";

    private static final String BEACONS_UUID = "beaconsUUID";
    private static final String BLUETOOTH_SCANNER_ENABLED = "bluetoothScannerEnabled";
    private static final String LAST_SCAN_IBEACONS = "lastScanIBeacons";
    private static final String FOREGROUND_SCAN_DURATION = "beaconForegroundScanDuration";
    private static final String FOREGROUND_SCAN_INTERVAL = "beaconForegroundScanInterval";
    private static final String BACKGROUND_SCAN_DURATION = "beaconBackgroundScanDuration";
    private static final String BACKGROUND_SCAN_INTERVAL = "beaconBackgroundScanInterval";

    public static String getBeaconsUUID(Context context) {
        // Null when the key was never written; storing a null UUID through SharedPreferences
        // removes the key, so this returns null again.
        return getString(context, BEACONS_UUID, null);
    }

    public static void setBeaconsUUID(Context context, String uuid) {
        setString(context, BEACONS_UUID, uuid);
    }

    public static boolean isBluetoothScannerEnabled(Context context) {
        return getBoolean(context, BLUETOOTH_SCANNER_ENABLED, false);
    }

    /**
     * The scanner stays off on a device without Bluetooth LE.
     */
    public static void setBluetoothScannerEnabled(Context context, boolean enabled) {
        // Both checks must pass, the LE feature flag and a BluetoothManager service; turning the
        // scanner off needs neither and always stores false.
        boolean hasBluetoothLe = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && context.getSystemService(BluetoothManager.class) != null;
        setBoolean(context, BLUETOOTH_SCANNER_ENABLED, enabled && hasBluetoothLe);
    }

    public static Set<DetectedIBeacon> getLastScanIBeacons(Context context) {
        Set<DetectedIBeacon> beacons = new HashSet<DetectedIBeacon>();
        try {
            // A missing key reads as "[]" and gives an empty set.
            JSONArray json = new JSONArray(getString(context, LAST_SCAN_IBEACONS, "[]"));
            for (int i = 0; i < json.length(); i++) {
                beacons.add(IBeaconsJson.detectedIBeaconFromJSON(json.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // On a malformed entry the loop stops, and the beacons read before it are still
            // returned.
            Logger.e(TAG, "Failed to read the last scan's iBeacons", e);
        }
        return beacons;
    }

    public static void setLastScanIBeacons(Context context, Set<DetectedIBeacon> beacons) {
        JSONArray json = new JSONArray();
        try {
            // If one beacon fails to serialise, the beacons before it are still stored, because
            // the array is written after the catch.
            for (DetectedIBeacon beacon : beacons) {
                json.put(IBeaconsJson.detectedIBeaconToJSON(beacon));
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to store the last scan's iBeacons", e);
        }
        setString(context, LAST_SCAN_IBEACONS, json.toString());
    }

    /** Seconds; the configuration's default is 5. */
    public static int getForegroundScanDuration(Context context) {
        return getInt(context, FOREGROUND_SCAN_DURATION, 5);
    }

    /** Seconds; the configuration's default is 30. */
    public static int getForegroundScanInterval(Context context) {
        return getInt(context, FOREGROUND_SCAN_INTERVAL, 30);
    }

    /** Seconds; the configuration's default is 30. */
    public static int getBackgroundScanDuration(Context context) {
        return getInt(context, BACKGROUND_SCAN_DURATION, 30);
    }

    /** Seconds; the configuration's default is 300. */
    public static int getBackgroundScanInterval(Context context) {
        return getInt(context, BACKGROUND_SCAN_INTERVAL, 300);
    }

    /**
     * Overwrites all four values at once; they are seconds, which the scanner multiplies by 1000.
     */
    public static void setScanTimings(Context context, int foregroundDuration, int foregroundInterval, int backgroundDuration, int backgroundInterval) {
        setInt(context, FOREGROUND_SCAN_DURATION, foregroundDuration);
        setInt(context, FOREGROUND_SCAN_INTERVAL, foregroundInterval);
        setInt(context, BACKGROUND_SCAN_DURATION, backgroundDuration);
        setInt(context, BACKGROUND_SCAN_INTERVAL, backgroundInterval);
    }
}
