/*
 * Defines the SQLite table that holds queued registration tasks, one row per task, with an
 * auto-incrementing id, the task text and optional extra text.
 */
package com.ibm.mce.sdk.registration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ibm.mce.sdk.queue.TasksTable;

public class RegistrationTasksTable implements TasksTable {

	public static final String TABLE_NAME = "RegistrationQueue";
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";


    /**
     * "if not exists" lets onCreate run on a database that already has the table without failing.
     */
    private static final String DATABASE_CREATE =
            "create table if not exists RegistrationQueue (idcol integer primary key autoincrement , task text not null, extra text );";

	public RegistrationTasksTable() {
	}

    @Override
    public void onCreate(final SQLiteDatabase database_) {

        database_.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(
            final SQLiteDatabase database,
            final int oldVersion_,
            final int newVersion_) {

        Log.w(
                "Log",
                "Upgrading database from version "
                + oldVersion_
                + " to "
                + newVersion_
                + ", which will destroy all old data");
        // Upgrades ignore both version numbers and drop the table, so every queued registration
        // task is lost before the empty table is recreated.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);

    }
}
