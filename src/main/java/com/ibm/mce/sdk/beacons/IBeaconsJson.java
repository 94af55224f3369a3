/*
 * Converts iBeacons to JSON objects and detected iBeacons back, so that scan results can be stored
 * as text. detectedIBeaconToJSON extends the base object with the signal and first-detection
 * fields, and detectedIBeaconFromJSON reads both sets back, so both sides must keep the same keys.
 */
package com.ibm.mce.sdk.beacons;

import org.json.JSONException;
import org.json.JSONObject;

public class IBeaconsJson {

    public static JSONObject iBeaconToJSON(IBeacon beacon) throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt drops a null id, and the reader turns the missing key back into null through
        // optString's null fallback.
        json.putOpt("id", beacon.getId());
        json.put("proximityUUID", beacon.getProximityUUID());
        json.put("major", beacon.getMajor());
        json.put("minor", beacon.getMinor());
        json.put("latitude", beacon.getLatitude());
        json.put("longitude", beacon.getLongitude());
        json.put("dwellTime", beacon.getDwellTime());
        return json;
    }

    public static JSONObject detectedIBeaconToJSON(DetectedIBeacon beacon) throws JSONException {
        JSONObject json = iBeaconToJSON(beacon);
        json.put("rssi", beacon.getRssi());
        json.put("txPower", beacon.getTxPower());
        json.put("firstDetectionTime", beacon.getFirstDetectionTime());
        return json;
    }

    public static DetectedIBeacon detectedIBeaconFromJSON(JSONObject json) throws JSONException {
        // txPower was written from a byte, so the cast restores it; any missing required key
        // throws JSONException.
        DetectedIBeacon beacon = new DetectedIBeacon(json.getString("proximityUUID"), json.getInt("major"), json.getInt("minor"),
                json.getInt("rssi"), (byte) json.getInt("txPower"), json.getLong("firstDetectionTime"));
        // The id, position and dwell time pass through an IBeacon because updateLocation is how a
        // DetectedIBeacon takes them; latitude and longitude are narrowed to float.
        beacon.updateLocation(new IBeacon(json.optString("id", null), beacon.getProximityUUID(), beacon.getMajor(), beacon.getMinor(),
                (float) json.getDouble("latitude"), (float) json.getDouble("longitude"), json.getInt("dwellTime")));
        return beacon;
    }
}
