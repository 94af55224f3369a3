/*
 * Opens the locations SQLite database on demand and turns the rows with the requested ids into
 * location objects. A row without a proximity UUID becomes a plain MceLocation and a row with one
 * becomes an IBeacon. A version change drops and recreates the table, so stored rows are lost on
 * upgrade.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ibm.mce.sdk.beacons.IBeacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Reads the SDK's locations store. The server's location sync fills it; a row with a proximity
 * UUID is an iBeacon.
 */
public class LocationManager {

    public static final String DATABASE_NAME = "locations.db";
    public static final String TABLE_NAME = "locations";

    private static SQLiteOpenHelper openDatabase(Context context) {
        // A new helper is created on each call, and getLocations closes it when done.
        return new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table if not exists " + TABLE_NAME + " (id text primary key, latitude real not null, "
                        + "longitude real not null, radius integer not null, dwellTime integer not null, "
                        + "proximityUUID text, major integer, minor integer);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
            }
        };
    }

    /**
     * The stored locations with the given ids.
     */
    public static List<LocationApi> getLocations(Context context, Set<String> ids) {
        List<LocationApi> locations = new ArrayList<LocationApi>();
        // Null or empty ids return an empty list without touching the database, which also avoids
        // building an empty IN () clause.
        if (ids == null || ids.isEmpty()) {
            return locations;
        }
        // One bind placeholder per id, for example three ids give ?,?,? and the ids are bound as
        // arguments rather than spliced into the SQL.
        StringBuilder placeholders = new StringBuilder("?");
        for (int i = 1; i < ids.size(); i++) {
            placeholders.append(",?");
        }
        SQLiteOpenHelper database = openDatabase(context);
        Cursor cursor = database.getWritableDatabase().rawQuery("select id, latitude, longitude, radius, dwellTime, proximityUUID, major, minor from "
                + TABLE_NAME + " where id in (" + placeholders + ")", ids.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                // Column 5 is proximityUUID, and a null there marks a geofence row.
                if (cursor.isNull(5)) {
                    locations.add(new MceLocation(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getInt(4)));
                } else {
                    // Beacon rows pass id, UUID, major and minor, then latitude and longitude read
                    // as floats, then the dwell time; the radius column is not used for them.
                    locations.add(new IBeacon(cursor.getString(0), cursor.getString(5), cursor.getInt(6), cursor.getInt(7),
                            cursor.getFloat(1), cursor.getFloat(2), cursor.getInt(4)));
                }
            }
        } finally {
            // The cursor and the helper are closed even if reading a row throws.
            cursor.close();
            database.close();
        }
        return locations;
    }
}
