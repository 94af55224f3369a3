/*
 * Runs a repeating once-a-minute check that turns the Bluetooth beacon scanner on when beacons are
 * tracked, and restarts location updates when locations are enabled. startVerifier creates the
 * shared static Handler and starts this service; onStartCommand then begins the chain through
 * runNext, and each run posts the next one. If the service cannot be started on newer platforms, a
 * one-time BeaconsVerifierJob calls runNext instead. onDestroy cancels the pending run and clears
 * the Handler so the chain can be started again.
 */
package com.ibm.mce.sdk.beacons;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.ibm.mce.sdk.job.MceJobManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.location.LocationRetrieveService;

/**
 * Beacons verifier service
 */
public class BeaconsVerifier extends Service {
    public static final String COPYRIGHT = "\n" +
            "\n" +
            "Licensed Materials - Property of Example Vendor\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "© Copyright Example Vendor 2017, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Vendor\n" +
            "\n";
    /**
     * One minute in milliseconds: 1 * 60 * 1000 = 60,000 ms between checks.
     */
    private static final long INTERVAL_FOR_VERIFICATION = 1 * 60 * 1000;
    /**
     * Shared by every caller; startVerifier starts the service only while it is null.
     */
    private static Handler handler;

    /**
     * The handler is also created lazily here because the job path can reach this method before
     * startVerifier has set it.
     */
    static void runNext(final Context context) {
        if (null == handler)
            handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
                    LocationPreferences.LocationsState state = LocationPreferences.getCurrentLocationsState(context);
                    if (state.getTrackedBeaconsIds() != null && !state.getTrackedBeaconsIds().isEmpty()) {
                        // The scanner is started only if the preference reads back as enabled
                        // after being set.
                        IBeaconsPreferences.setBluetoothScannerEnabled(context, true);
                        if (IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
                            MceBluetoothScanner.startBluetoothScanner(context);
                        }
                    }
                }

                if (LocationPreferences.isEnableLocations(context)) {
                    // A failure to start location updates is ignored so the next check is still
                    // scheduled.
                    try {
                        LocationRetrieveService.startLocationUpdates(context);
                    } catch (Exception e) {
                    }
                }

                // Rescheduling last keeps the check repeating until onDestroy removes the pending
                // callback.
                runNext(context);
            }
        }, INTERVAL_FOR_VERIFICATION);
    }

    /**
     * The handler is assigned before the service starts, so repeated calls do nothing while it
     * exists.
     */
    public static void startVerifier(Context context) {
        if (null == handler) {
            handler = new Handler();
            Intent intent = new Intent();
            intent.setClass(context, BeaconsVerifier.class);
            try {
                context.startService(intent);
            } catch (Exception e) {
                // Only above N_MR1 does a failed start fall back to a scheduled job; on older
                // versions the failure is dropped and the handler stays set.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    MceJobManager.scheduleOneTimeJob(context, new BeaconsVerifierJob(), null);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending check stops the chain; clearing the handler lets a later
        // startVerifier start the service again.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        runNext(this.getApplicationContext());
        // START_STICKY asks the system to recreate the service after it is killed, which restarts
        // the chain through this method.
        return START_STICKY;
    }
}
