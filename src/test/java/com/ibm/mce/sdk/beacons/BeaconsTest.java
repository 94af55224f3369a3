/*
 * Exercises iBeacon detection in Robolectric through two parts: a verifier service that decides
 * whether the Bluetooth scanner should run, and the scanner that turns advertisement records into
 * location events and feedback broadcasts. The events cover enter, dwell, exit, enabled and
 * disabled. setUp enables an LE adapter, configures the tracked UUID with one-second scans every
 * two seconds, writes three beacon rows straight into the SDK's locations database and marks b1
 * and b3 as tracked. The tests feed records to the single scan callback and advance the main
 * looper clock. They read results back from the location events queue and the application's
 * broadcast list.
 */
package com.ibm.mce.sdk.beacons;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.ibm.mce.sdk.api.MceApplication;
import com.ibm.mce.sdk.api.MceSdkConfiguration;
import com.ibm.mce.sdk.location.LocationEventsQueueManger;
import com.ibm.mce.sdk.location.LocationManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.testing.Jobs;
import com.ibm.mce.sdk.testing.SdkState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

    /**
     * TRACKED_UUID is the configured UUID; OTHER_UUID belongs to b3, so b3 is stored and tracked,
     * but its records never carry the configured UUID.
     */
    private static final String TRACKED_UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
    private static final String OTHER_UUID = "5a4bcfce-174e-4bac-a814-092e77f6b7e5";

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        SdkState.reset(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        MceSdkConfiguration configuration = new MceSdkConfiguration("app-key", "sender");
        MceSdkConfiguration.LocationConfiguration.IBeaconConfiguration iBeacon = configuration.getLocationConfiguration().getiBeaconConfiguration();
        // Set in upper case, while the rows and records use lower case; the detections asserted
        // below show that the two forms still match.
        iBeacon.setUuid(TRACKED_UUID.toUpperCase());
        // One second of scanning every two seconds, both in the foreground and in the background;
        // scan() and the idle steps in the tests are sized to this cycle.
        iBeacon.setBeaconForegroundScanDuration(1);
        iBeacon.setBeaconForegroundScanInterval(2);
        iBeacon.setBeaconBackgroundScanDuration(1);
        iBeacon.setBeaconBackgroundScanInterval(2);
        MceApplication.init(app, configuration);
        // b1 and b3, of another UUID, are tracked, with a dwell time of one second; b2 is not
        LocationManager.getLocations(app, Collections.singleton("b1"));
        // Flags of 0 open the file read-write without creating it, so the locations database must
        // already exist when this line runs.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(LocationManager.DATABASE_NAME).getPath(), null, 0);
        // b2 shares b1's UUID and differs only in the last value, the same value in which
        // record(TRACKED_UUID, 1, 2) differs from b1's record.
        for (Object[] row : new Object[][]{{"b1", TRACKED_UUID, 1}, {"b2", TRACKED_UUID, 2}, {"b3", OTHER_UUID, 1}}) {
            db.execSQL("insert into locations values (?, 0, 0, 1000, 1, ?, 1, ?)", row);
        }
        db.close();
        track("b1", "b3");
    }

    @Test
    public void initStartsTheVerifierWhichTurnsTheScannerOnInTheFirstMinuteWithTrackedBeacons() {
        // The tracked set is emptied first, so the verifier has to leave the scanner off and fall
        // back to location updates.
        track();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BeaconsVerifier.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the recorded intent is handed to a built
        // service to run it.
        ServiceController<BeaconsVerifier> verifier = Robolectric.buildService(BeaconsVerifier.class, service).create().startCommand(0, 1);
        // One minute of looper time lets the verifier make its check.
        idle(60);
        // nothing tracked: no scan, but location updates
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertFalse(shadowOf(app.getSystemService(android.location.LocationManager.class)).getLocationUpdateListeners().isEmpty());
        track("b1");
        idle(60);
        // Passes only if exactly one scan callback is registered, which shows that tracking b1
        // turned the scanner on.
        shadowOf(adapter).getSingleLeScanCallback();
        // destroyed, the verifier checks no more until it is started again
        verifier.destroy();
        // With the verifier destroyed, nothing turns the flag back on during the next minute; a
        // freshly started verifier does.
        IBeaconsPreferences.setBluetoothScannerEnabled(app, false);
        idle(60);
        assertFalse(IBeaconsPreferences.isBluetoothScannerEnabled(app));
        BeaconsVerifier.startVerifier(app);
        Robolectric.buildService(BeaconsVerifier.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle(60);
        assertTrue(IBeaconsPreferences.isBluetoothScannerEnabled(app));
    }

    @Test
    public void whereTheVerifierServiceCannotStartItsJobRunsTheCheck() throws Exception {
        SdkState.reset(app); // forgets the verifier that init started
        // The wrapper refuses every service start, so startVerifier has to schedule a job instead,
        // which runPending reports as one job run.
        BeaconsVerifier.startVerifier(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("not allowed in the background");
            }
        });
        assertEquals(1, Jobs.runPending(app));
        // The job's check turns the scanner on within a minute, as the service would have done.
        idle(60);
        shadowOf(adapter).getSingleLeScanCallback();
    }

    @Test
    public void aTrackedBeaconEntersDwellsOnceAndExitsAlsoAfterARestart() throws Exception {
        startScanner();
        // Two sightings of b1 in one scan queue a single enter event.
        scan(record(TRACKED_UUID, 1, 1), record(TRACKED_UUID, 1, 1));
        assertEquals(asList("ibeacon/enter/b1"), events());
        // a restarted process knows the beacon from the stored last scan, seen first a dwell time ago
        IBeaconsPreferences.setBluetoothScannerEnabled(app, false);
        // Turning the flag off and resetting the scanner's static state stand in for a new
        // process; only the stored last-scan set carries b1 over.
        SdkState.reset(app);
        idle(2);
        Set<DetectedIBeacon> stored = IBeaconsPreferences.getLastScanIBeacons(app);
        DetectedIBeacon b1 = stored.iterator().next();
        // Moving the first detection back by 1000 ms, the one-second dwell time of the stored
        // rows, makes the next sighting count as a dwell of a beacon already entered.
        b1.setFirstDetectionTime(b1.getFirstDetectionTime() - 1000);
        IBeaconsPreferences.setLastScanIBeacons(app, stored);
        startScanner();
        scan(record(TRACKED_UUID, 1, 1), record(TRACKED_UUID, 1, 1));
        // An empty scan is a scan without b1, so b1 exits.
        scan();
        assertEquals(asList("ibeacon/enter/b1", "ibeacon/dwell/b1", "ibeacon/exit/b1"), events());
        // Each event has a matching feedback broadcast whose action names the transition and whose
        // beacon JSON carries the id.
        assertEquals(asList("IBEACON_ENTRY/b1", "IBEACON_DWELL/b1", "IBEACON_EXIT/b1"), broadcasts());
    }

    @Test
    public void aBeaconSeenAgainADwellTimeLaterInOneScanQueuesItsDwellWithItsIdOnce() throws Exception {
        startScanner();
        idle(0);
        // Records go through one callback inside a single scan window rather than through scan(),
        // which ends the scan after each batch.
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        for (int sighting = 0; sighting < 3; sighting++) {
            callback.onLeScan(null, -60, record(TRACKED_UUID, 1, 1));
            idle(0);
            // the detector times sightings by the wall clock: the second comes a dwell time later
            Thread.sleep(sighting == 0 ? 1000 : 0);
        }
        // The third sighting, also a dwell time after the first, queues no second dwell.
        assertEquals(asList("ibeacon/enter/b1", "ibeacon/dwell/b1"), events());
    }

    @Test
    public void otherUuidsUntrackedBeaconsAndOtherRecordsAreIgnored() throws Exception {
        // Changing one byte of the frame header keeps the record from matching any beacon: the
        // final scan, which holds only this record, makes b1 exit.
        byte[] notIBeacon = record(TRACKED_UUID, 1, 1);
        notIBeacon[8] = 0x16;
        startScanner();
        // Of the four records only b1's passes; the altered frame, b3's record under an
        // unconfigured UUID and the record matching untracked b2 are dropped.
        scan(notIBeacon, record(OTHER_UUID, 1, 1), record(TRACKED_UUID, 1, 2), record(TRACKED_UUID, 1, 1));
        scan(notIBeacon);
        assertEquals(asList("ibeacon/enter/b1", "ibeacon/exit/b1"), events());
        assertEquals(asList("IBEACON_ENTRY/b1", "IBEACON_EXIT/b1"), broadcasts());
    }

    @Test
    public void bluetoothOffQueuesTheDisabledEventAndNoScanRuns() throws Exception {
        shadowOf(adapter).setEnabled(false);
        startScanner();
        // Four seconds cover two scan cycles; with the adapter off, the scanner queues a disabled
        // event and registers no callback.
        idle(4);
        assertEquals(asList("ibeacon/disabled"), events());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(adapter).setEnabled(true);
        // Once the adapter is back on, the next cycle queues an enabled event and starts scanning.
        idle(2);
        assertEquals(asList("ibeacon/disabled", "ibeacon/enabled"), events());
        shadowOf(adapter).getSingleLeScanCallback();
    }

    /**
     * Replaces the tracked location set with these ids; with no ids, nothing is tracked.
     */
    private void track(String... ids) {
        LocationPreferences.setCurrentLocationsState(app, new LocationPreferences.LocationsState(new HashSet<String>(asList(ids)), null));
    }

    private void startScanner() {
        // Sets the preference that the verifier otherwise sets, then starts the scanner directly
        // without a verifier.
        IBeaconsPreferences.setBluetoothScannerEnabled(app, true);
        MceBluetoothScanner.startBluetoothScanner(app);
    }

    private static void idle(int seconds) {
        // Advances the main looper clock by the given seconds and runs every task due by then;
        // with 0 it runs only what is already due.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Runs the next scan, in which the adapter finds these records: it ends, the one after starts. */
    private void scan(byte[]... records) {
        // Lets the scan that is due start, so that its callback is registered.
        idle(0);
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        for (byte[] record : records) {
            callback.onLeScan(null, -60, record);
        }
        // Two seconds end this scan and start the next one, given the one-second duration and
        // two-second interval set in setUp.
        idle(2);
    }

    /** An iBeacon advertisement, its frame starting at 5. */
    private static byte[] record(String uuid, int major, int minor) {
        UUID id = UUID.fromString(uuid);
        // Nine header bytes, the 16-byte UUID, a 2-byte major, a 2-byte minor and one final byte
        // fill the 30 bytes exactly; ByteBuffer writes the numbers big-endian.
        return ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, -1, 76, 0, 2, 21})
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
    }

    /** The queued events as type/name/locationId. */
    private List<String> events() throws Exception {
        List<String> events = new ArrayList<String>();
        for (String[] row : SdkState.rows(app, LocationEventsQueueManger.TABLE_NAME)) {
            // row[1] is the queue row's extra column, which holds the event as JSON.
            JSONObject event = new JSONObject(row[1]);
            JSONArray attributes = event.getJSONArray("attributes");
            events.add(event.getString("type") + "/" + event.getString("name")
                    + (attributes.length() > 0 ? "/" + attributes.getJSONObject(0).getString("value") : ""));
        }
        return events;
    }

    /** The beacon broadcasts as action/id of the beacon's JSON. */
    private List<String> broadcasts() throws Exception {
        List<String> broadcasts = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (DeliveryChannel.FEEDBACK_BROADCAST.equals(intent.getAction())) {
                // Each feedback broadcast in this test is expected to carry the beacon extra; one
                // without it would fail the JSON parse.
                JSONObject beacon = new JSONObject(intent.getStringExtra("com.ibm.mce.sdk.IBEACON"));
                broadcasts.add(intent.getStringExtra(DeliveryChannel.BROADCAST_ACTION) + "/" + beacon.getString("id"));
            }
        }
        return broadcasts;
    }
}
