/*
 * Walks the preferred provider list in order and registers for updates with the first provider the
 * platform reports as enabled, with updates delivered on the main looper. Each fix reads the saved
 * locations state, keeps its tracked beacon ids and writes it back with only the location
 * replaced. One listener object is created once and reused across calls.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.ibm.mce.sdk.util.Logger;

import org.json.JSONArray;

/**
 * Asks the platform for location updates from the preferred provider; each fix becomes the
 * location of the current locations state.
 */
public class LocationRetrieveService {

    private static final String TAG = "LocationRetrieveService";

    /** One fix a minute at most. */
    private static final long MIN_UPDATE_TIME = 60000L;

    /**
     * The listener is shared by all calls, so every request made here uses the same listener
     * object.
     */
    private static LocationListener listener;

    public static synchronized void startLocationUpdates(Context context) {
        // The listener keeps the application context, since it is used after this call returns.
        final Context appContext = context.getApplicationContext();
        android.location.LocationManager platform = (android.location.LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        JSONArray providers = LocationPreferences.getProviderPreferences(appContext);
        for (int i = 0; i < providers.length(); i++) {
            String provider = providers.optString(i);
            if (platform.isProviderEnabled(provider)) {
                if (listener == null) {
                    listener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            LocationPreferences.LocationsState state = LocationPreferences.getCurrentLocationsState(appContext);
                            LocationPreferences.setCurrentLocationsState(appContext,
                                    new LocationPreferences.LocationsState(state.getTrackedBeaconsIds(), location));
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    };
                }
                Logger.d(TAG, "Requesting location updates from " + provider);
                // A minimum distance of 0 leaves the time interval as the only throttle.
                platform.requestLocationUpdates(provider, MIN_UPDATE_TIME, 0, listener, Looper.getMainLooper());
                // Only the first enabled provider is used, and later ones are not tried.
                return;
            }
        }
        // Reached when the list is empty or no listed provider is enabled, and no updates are
        // requested.
        Logger.d(TAG, "No preferred location provider is enabled");
    }
}
