package com.ibm.mce.sdk.queue;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and upgrades the table of a tasks queue.
 */
public interface TasksTable {

    void onCreate(SQLiteDatabase database);

    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);
}
