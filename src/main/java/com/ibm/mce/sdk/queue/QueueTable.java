/*
 * Creates the tasks table under the given name with an autoincrement idcol and text columns for
 * task and extra; a task value is required, while extra may be null. An upgrade drops the table,
 * losing its queued rows, and then recreates it.
 */
package com.ibm.mce.sdk.queue;

import android.database.sqlite.SQLiteDatabase;

/**
 * A tasks table of the registration queue's shape under another name.
 */
public class QueueTable implements TasksTable {

    private final String tableName;

    public QueueTable(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table if not exists " + tableName + " (idcol integer primary key autoincrement , task text not null, extra text );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(database);
    }
}
