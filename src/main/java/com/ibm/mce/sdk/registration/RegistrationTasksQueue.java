/*
 * A TasksQueue bound to the registration tasks table, which RegistrationTasksTable names and
 * creates.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;

import com.ibm.mce.sdk.queue.TasksQueue;

public class RegistrationTasksQueue extends TasksQueue {

    public RegistrationTasksQueue(Context context) {
        super(context, RegistrationTasksTable.TABLE_NAME, new RegistrationTasksTable());
    }
}
