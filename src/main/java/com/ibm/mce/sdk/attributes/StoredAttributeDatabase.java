/*
 * SQLite database of attributes keyed by name, each with a value and a required type. Its only
 * public entry point deletes every row; it builds an instance on the application context for that
 * call and closes it afterwards.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The attributes last sent to the server, kept in SQLite.
 */
public class StoredAttributeDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "storedAttributes.db";
    public static final String TABLE_NAME = "attributes";

    private StoredAttributeDatabase(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The name primary key keeps one row per attribute name.
        database.execSQL("create table if not exists " + TABLE_NAME + " (name text primary key, value text, type text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change drops the table and discards the stored attributes.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * Deletes every stored attribute.
     */
    public static void clear(Context context) {
        StoredAttributeDatabase database = new StoredAttributeDatabase(context);
        try {
            // Opening for writing runs onCreate when the database file is new, so the table exists
            // before the delete.
            database.getWritableDatabase().delete(TABLE_NAME, null, null);
        } finally {
            database.close();
        }
    }
}
