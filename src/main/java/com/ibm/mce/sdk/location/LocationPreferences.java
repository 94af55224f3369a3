/*
 * Stores location settings through Preferences: whether locations are enabled (off by default),
 * the ordered provider list as JSON text, and the current locations state as one JSON object. The
 * state holds the tracked beacon ids and the last fix's provider, latitude, longitude and time.
 * Reading it back rebuilds a Location from those four fields only.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;
import android.location.Location;

import com.ibm.mce.sdk.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class LocationPreferences extends Preferences {

    /**
     * Location providers in the order they are tried.
     */
    public static final JSONArray DEFAULT_PROVIDER_PREFERENCES = new JSONArray().put("gps").put("network");

    private static final String ENABLE_LOCATIONS = "enableLocations";
    private static final String PROVIDER_PREFERENCES = "providerPreferences";
    private static final String LOCATIONS_STATE = "locationsState";

    /**
     * The beacons tracked now, and the last location fix.
     */
    public static class LocationsState {
        /**
         * The set is held as given, not copied, and getCurrentLocationsState always supplies a
         * fresh HashSet.
         */
        private final Set<String> trackedBeaconsIds;
        private final Location location;

        public LocationsState(Set<String> trackedBeaconsIds, Location location) {
            this.trackedBeaconsIds = trackedBeaconsIds;
            this.location = location;
        }

        public Set<String> getTrackedBeaconsIds() {
            return trackedBeaconsIds;
        }

        public Location getLocation() {
            return location;
        }
    }

    public static boolean isEnableLocations(Context context) {
        return getBoolean(context, ENABLE_LOCATIONS, false);
    }

    public static void setEnableLocations(Context context, boolean enableLocations) {
        setBoolean(context, ENABLE_LOCATIONS, enableLocations);
    }

    public static JSONArray getProviderPreferences(Context context) {
        try {
            // A missing setting reads as the default list's JSON text. Stored text that is not a
            // JSON array falls back to the default array object itself.
            return new JSONArray(getString(context, PROVIDER_PREFERENCES, DEFAULT_PROVIDER_PREFERENCES.toString()));
        } catch (JSONException e) {
            return DEFAULT_PROVIDER_PREFERENCES;
        }
    }

    public static void setProviderPreferences(Context context, JSONArray providerPreferences) {
        setString(context, PROVIDER_PREFERENCES, providerPreferences.toString());
    }

    public static LocationsState getCurrentLocationsState(Context context) {
        Set<String> ids = new HashSet<String>();
        Location location = null;
        try {
            // A missing state reads as {}, which gives no ids and a null location.
            JSONObject state = new JSONObject(getString(context, LOCATIONS_STATE, "{}"));
            JSONArray idsJson = state.optJSONArray("trackedBeaconsIds");
            // The null check in the loop condition lets a state without an id array yield an empty
            // set.
            for (int i = 0; idsJson != null && i < idsJson.length(); i++) {
                ids.add(idsJson.getString(i));
            }
            JSONObject locationJson = state.optJSONObject("location");
            // A missing location field stops the parse at that point, and the ids already read are
            // kept.
            if (locationJson != null) {
                location = new Location(locationJson.getString("provider"));
                location.setLatitude(locationJson.getDouble("latitude"));
                location.setLongitude(locationJson.getDouble("longitude"));
                location.setTime(locationJson.getLong("time"));
            }
        } catch (JSONException e) {
            // a damaged state reads as an empty one
        }
        return new LocationsState(ids, location);
    }

    public static void setCurrentLocationsState(Context context, LocationsState state) {
        try {
            JSONObject json = new JSONObject();
            // Each save writes the whole state. A null location leaves the location key out, which
            // reads back as null.
            json.put("trackedBeaconsIds", new JSONArray(state.getTrackedBeaconsIds()));
            Location location = state.getLocation();
            if (location != null) {
                json.put("location", new JSONObject().put("provider", location.getProvider())
                        .put("latitude", location.getLatitude()).put("longitude", location.getLongitude())
                        .put("time", location.getTime()));
            }
            setString(context, LOCATIONS_STATE, json.toString());
        } catch (JSONException e) {
            // JSON errors, such as a non-finite latitude or longitude, surface as
            // IllegalArgumentException instead of being saved.
            throw new IllegalArgumentException(e);
        }
    }
}
