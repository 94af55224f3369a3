/*
 * Runs a repeating Bluetooth LE scan on the main looper. startBluetoothScanner posts the first
 * cycle. Each cycle checks the scanner flag and picks foreground or background timings. It then
 * scans for the duration, notifies the listeners, runs a finish task and schedules the next cycle.
 * Scan records are reposted to the main thread and fanned out to the listeners, with the
 * IBeaconDetector first. The static running flag, guarded by the class lock, keeps one cycle chain
 * alive; it clears when a cycle finds the flag off.
 */
package com.ibm.mce.sdk.beacons;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scans for Bluetooth LE devices for the configured duration, every configured interval
 * (foreground or background), while the scanner flag is on. Each record goes to the listeners on
 * the main thread: an IBeaconDetector, and those that the host adds.
 */
public class MceBluetoothScanner implements MceSdkBluetoothScanner {

    private static final String TAG = "MceBluetoothScanner";

    public interface BluetoothScannerListener {
        void onNewScanData(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onScanEnd(boolean successful);

        void onScanStart();
    }

    private static final MceBluetoothScanner INSTANCE = new MceBluetoothScanner();

    /**
     * Copy-on-write, so listeners can be added while a delivery loop is iterating over the list.
     */
    private static final List<BluetoothScannerListener> LISTENERS = new CopyOnWriteArrayList<BluetoothScannerListener>();

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Created once, on the first start, with the application context.
     */
    private static IBeaconDetector detector;

    /**
     * True from the first post until a cycle sees the scanner flag off; it is read and written
     * under the class lock.
     */
    private static boolean running;

    public static void addListener(BluetoothScannerListener listener) {
        LISTENERS.add(listener);
    }

    /**
     * Starts the scan cycle unless it runs already; it stops once the scanner flag is off.
     */
    public static synchronized void startBluetoothScanner(Context context) {
        final Context appContext = context.getApplicationContext();
        if (detector == null) {
            detector = new IBeaconDetector(appContext);
            // Index 0 makes the detector get each event before any host listener, even listeners
            // added earlier.
            LISTENERS.add(0, detector);
        }
        // A later call while the chain is alive only makes sure the detector exists.
        if (running) {
            return;
        }
        running = true;
        // Posting to the main looper makes the first cycle run later, even when the caller is on
        // the main thread.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                scan(appContext);
            }
        });
    }

    private static void scan(final Context context) {
        // This is the only exit that posts no further cycle, so the chain ends only when the flag
        // is off.
        if (!IBeaconsPreferences.isBluetoothScannerEnabled(context)) {
            Logger.d(TAG, "Scanner is off");
            synchronized (MceBluetoothScanner.class) {
                running = false;
            }
            return;
        }
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        // Lower importance values mean more important states, so any value at or below
        // IMPORTANCE_FOREGROUND counts as foreground.
        boolean foreground = processInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Example with the defaults: in the background the scan lasts 30 * 1000 = 30,000 ms, and
        // the next cycle is due after 300,000 ms.
        final long duration = 1000L * (foreground ? IBeaconsPreferences.getForegroundScanDuration(context) : IBeaconsPreferences.getBackgroundScanDuration(context));
        long interval = 1000L * (foreground ? IBeaconsPreferences.getForegroundScanInterval(context) : IBeaconsPreferences.getBackgroundScanInterval(context));
        final Runnable next = new Runnable() {
            @Override
            public void run() {
                scan(context);
            }
        };

        final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        boolean available = adapter != null && adapter.isEnabled();
        // The availability tracker gets each cycle's result, whether or not the scan goes ahead.
        BeaconsAvailabilityTracker.INSTANCE.update(context, available);
        if (!available) {
            Logger.d(TAG, "Bluetooth can't scan");
            // Without an enabled adapter, the cycle is tried again after the interval, with no
            // listener callbacks.
            HANDLER.postDelayed(next, interval);
            return;
        }

        final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                // Scan callbacks are handed to the main looper, so listeners run on the main
                // thread.
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BluetoothScannerListener listener : LISTENERS) {
                            listener.onNewScanData(device, rssi, scanRecord);
                        }
                    }
                });
            }
        };
        for (BluetoothScannerListener listener : LISTENERS) {
            listener.onScanStart();
        }
        // startLeScan returns false when the scan could not begin.
        final boolean started = adapter.startLeScan(callback);
        Logger.d(TAG, "Scan started: " + started + " for " + duration + " ms");
        // The stop step runs after the duration, or at once (delay 0) when the scan did not start,
        // and reports the started result both to the listeners and to the finish task.
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.stopLeScan(callback);
                for (BluetoothScannerListener listener : LISTENERS) {
                    listener.onScanEnd(started);
                }
                BluetoothScanFinishTask finishTask = new ScanFinishTask(context);
                finishTask.setScanSuccessful(started);
                finishTask.setScanner(INSTANCE);
                finishTask.run();
            }
        }, started ? duration : 0);
        // The next cycle waits at least the duration, so a new scan never precedes the stop step,
        // which was posted first with the same or a shorter delay; with the foreground defaults of
        // 5 s and 30 s it comes 30,000 ms later.
        HANDLER.postDelayed(next, Math.max(interval, duration));
    }

    /**
     * Turns the scanner off after a successful scan when no beacon is tracked; the beacons
     * verifier turns it on again once one is.
     */
    private static class ScanFinishTask extends BluetoothScanFinishTask {

        ScanFinishTask(Context context) {
            super(context);
        }

        @Override
        public void run() {
            // A failed scan never turns the scanner off; after a successful scan with nothing
            // tracked, the next cycle finds the flag off and the chain ends.
            if (successful && LocationPreferences.getCurrentLocationsState(context).getTrackedBeaconsIds().isEmpty()) {
                Logger.d(TAG, "No beacon is tracked: turning the scanner off");
                IBeaconsPreferences.setBluetoothScannerEnabled(context, false);
            }
        }
    }
}
