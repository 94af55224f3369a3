/*
 * Resets static SDK state between Robolectric tests and reads back what the SDK stored. reset
 * clears the job registry and alarm listeners and reaches private static fields by reflection.
 * awaitLifecycle drains MceSdk's lifecycle executor, and rows reads a queue's SQLite table
 * directly, in id order.
 */
package com.ibm.mce.sdk.testing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.job.MceJobRegistry;
import com.ibm.mce.sdk.wi.BaseAlarmReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric gives each test a new application but keeps the SDK's static state: this forgets
 * what a previous test left there, and reads what the SDK wrote.
 */
public final class SdkState {

    private SdkState() {
    }

    public static void reset(Context context) throws Exception {
        // Clears the jobs and alarm listeners the SDK recorded, then nulls the static beacon,
        // location and registration objects, so that nothing left by the previous test is reused.
        MceJobRegistry.getInstance(context).clear(context);
        BaseAlarmReceiver.clear(context);
        setStatic("com.ibm.mce.sdk.beacons.BeaconsVerifier", "handler", null);
        setStatic("com.ibm.mce.sdk.beacons.MceBluetoothScanner", "detector", null);
        setStatic("com.ibm.mce.sdk.beacons.MceBluetoothScanner", "running", false);
        ((List<?>) getStatic("com.ibm.mce.sdk.beacons.MceBluetoothScanner", "LISTENERS")).clear();
        setStatic("com.ibm.mce.sdk.location.LocationRetrieveService", "listener", null);
        setStatic("com.ibm.mce.sdk.registration.RegistrationQueueManger", "rqInstance", null);
    }

    /** Waits until the lifecycle tasks that were handed to MceSdk before this call have run. */
    public static void awaitLifecycle() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        ((Executor) getStatic(MceSdk.class.getName(), "LIFECYCLE_EVENTS_EXECUTOR")).execute(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("lifecycle tasks did not finish");
        }
    }

    /** The rows of a queue's table, each as {task, extra}. */
    public static List<String[]> rows(Context context, String table) {
        List<String[]> rows = new ArrayList<String[]>();
        // A queue that never wrote anything has no database file; an empty list comes back instead
        // of opening a file that does not exist.
        if (!context.getDatabasePath(table + ".db").exists()) {
            return rows;
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath(table + ".db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordered by idcol so rows come back in the fixed order the tests compare them in.
        try (Cursor cursor = database.rawQuery("select task, extra from " + table + " order by idcol", null)) {
            while (cursor.moveToNext()) {
                rows.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        } finally {
            database.close();
        }
        return rows;
    }

    private static Field field(String className, String name) throws Exception {
        // getDeclaredField finds only fields declared by that class itself, not inherited ones;
        // setAccessible opens private fields.
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object getStatic(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }
}
