/*
 * Wraps a TasksQueue and passes task writes and clears straight through to it. Separately, it
 * records a last clear time in Preferences.
 */
package com.ibm.mce.sdk.queue;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;

/**
 * Writes to and empties one tasks queue.
 */
public class QueueManger {

    public static final String LAST_CLEAR_TIME = "lastQueueClearTime";

    protected final Context context;
    private final TasksQueue queue;

    public QueueManger(Context context, TasksQueue queue) {
        this.context = context;
        this.queue = queue;
    }

    public void addTask(String task, String extra) {
        queue.addTask(task, extra);
    }

    public void clearQueue() {
        queue.clear();
    }

    /**
     * clearQueue does not set this time, so it is stored only when this method is called.
     */
    public static void setLastClearTime(Context context, long time) {
        Preferences.setLong(context, LAST_CLEAR_TIME, time);
    }
}
