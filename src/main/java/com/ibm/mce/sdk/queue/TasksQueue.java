/*
 * Each queue owns a database file named after its table, created through the TasksTable it is
 * given. Each add or clear opens the database, runs one statement and closes it again.
 */
package com.ibm.mce.sdk.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A queue of tasks in a SQLite table with the columns idcol, task and extra; one database a queue,
 * named after its table.
 */
public class TasksQueue extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private final String tableName;
    private final TasksTable table;

    public TasksQueue(Context context, String tableName, TasksTable table) {
        // The database name is the table name plus .db, for example LocationEventsQueue.db.
        super(context.getApplicationContext(), tableName + ".db", null, DATABASE_VERSION);
        this.tableName = tableName;
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        table.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        table.onUpgrade(database, oldVersion, newVersion);
    }

    /**
     * Synchronized with clear, so one object's add and clear never interleave their open and
     * close.
     */
    public synchronized void addTask(String task, String extra) {
        ContentValues values = new ContentValues();
        values.put("task", task);
        values.put("extra", extra);
        try {
            // insertOrThrow raises on a failed insert, such as one with a null task, and close
            // still runs afterwards.
            getWritableDatabase().insertOrThrow(tableName, null, values);
        } finally {
            close();
        }
    }

    public synchronized void clear() {
        try {
            getWritableDatabase().delete(tableName, null, null);
        } finally {
            close();
        }
    }
}
