package com.ibm.mce.sdk.location;

import android.content.Context;

import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.queue.QueueTable;
import com.ibm.mce.sdk.queue.TasksQueue;

/**
 * The SDK's event queue: task is the operation, extra the event as JSON.
 */
public class LocationEventsQueueManger extends QueueManger {

    public static final String TABLE_NAME = "LocationEventsQueue";

    public LocationEventsQueueManger(Context context) {
        super(context, new TasksQueue(context, TABLE_NAME, new QueueTable(TABLE_NAME)));
    }
}
