/*
 * Starts the SDK from a configuration. init keeps the configuration in a static field, and start
 * writes its settings into preferences and the server URL holder. Unless the SDK is stopped, start
 * then queues device registration when no user id is stored, and starts beacon verification when
 * locations are enabled. restart clears the stopped flag and runs the same start, so init must
 * already have run in this process.
 */
package com.ibm.mce.sdk.api;

import android.app.Application;
import android.content.Context;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.beacons.BeaconsVerifier;
import com.ibm.mce.sdk.beacons.IBeaconsPreferences;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.registration.RegistrationClientImpl;
import com.ibm.mce.sdk.registration.RegistrationTask;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The start of the SDK: the host app's Application calls init from its onCreate.
 */
public final class MceApplication {

    private static final String TAG = "MceApplication";

    /**
     * Process-wide and null until init runs; while it is null, start logs an error and returns.
     */
    private static MceSdkConfiguration configuration;

    private MceApplication() {
    }

    /**
     * Keeps the configuration, applies it and starts the SDK unless it is stopped.
     */
    public static void init(Application application, MceSdkConfiguration sdkConfiguration) {
        configuration = sdkConfiguration;
        start(application);
    }

    /**
     * Starts the SDK again with the configuration that init kept.
     */
    static void restart(Context context) {
        RegistrationClientImpl.setSdkStopped(context, false);
        start(context);
    }

    private static void start(Context context) {
        // A restart before init in this process ends here and does nothing.
        if (configuration == null) {
            Logger.e(TAG, "The SDK has no configuration: MceApplication.init was not called");
            return;
        }
        Context appContext = context.getApplicationContext();
        // Settings are written before the stopped check, so even a stopped SDK gets the current
        // log level, base URL and stored values.
        apply(appContext, configuration);
        if (MceSdk.isSdkStopped(appContext)) {
            Logger.d(TAG, "The SDK is stopped");
            return;
        }
        // Only a missing user id triggers registration; once ids are stored, later starts skip
        // this step.
        if (MceSdk.getRegistrationClient().getRegistrationDetails(appContext).getUserId() == null) {
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("appKey", configuration.getAppKey());
            extras.put("senderId", configuration.getSenderId());
            RegistrationTask.start(appContext, extras);
        }
        if (LocationPreferences.isEnableLocations(appContext)) {
            BeaconsVerifier.startVerifier(appContext);
        }
    }

    private static void apply(Context context, MceSdkConfiguration config) {
        Logger.setLogLevel(config.getLogLevel());
        MceServerUrl.setBaseUrl(config.getBaseUrl());
        SdkPreferences.setSessionTrackingEnabled(context, config.isSessionsEnabled());
        SdkPreferences.setSessionDuration(context, config.getSessionTimeoutInMillis());
        MceSdkConfiguration.LocationConfiguration.IBeaconConfiguration iBeacon = config.getLocationConfiguration().getiBeaconConfiguration();
        IBeaconsPreferences.setBeaconsUUID(context, iBeacon.getUuid());
        IBeaconsPreferences.setScanTimings(context, iBeacon.getBeaconForegroundScanDuration(), iBeacon.getBeaconForegroundScanInterval(),
                iBeacon.getBeaconBackgroundScanDuration(), iBeacon.getBeaconBackgroundScanInterval());
        LocationPreferences.setProviderPreferences(context, config.getLocationConfiguration().getSyncConfiguration().getProviderPreferences());
        // Locations count as enabled exactly when a beacon UUID is configured; a null UUID
        // disables them, and start then skips the verifier.
        LocationPreferences.setEnableLocations(context, iBeacon.getUuid() != null);
    }
}
