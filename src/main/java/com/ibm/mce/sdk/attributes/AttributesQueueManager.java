package com.ibm.mce.sdk.attributes;

import android.content.Context;

import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.queue.QueueTable;
import com.ibm.mce.sdk.queue.TasksQueue;

/**
 * The queue of attribute updates: task is the kind of update, extra its attributes as JSON.
 */
public class AttributesQueueManager extends QueueManger {

    public static final String TABLE_NAME = "AttributesQueue";

    public AttributesQueueManager(Context context) {
        super(context, new TasksQueue(context, TABLE_NAME, new QueueTable(TABLE_NAME)));
    }
}
