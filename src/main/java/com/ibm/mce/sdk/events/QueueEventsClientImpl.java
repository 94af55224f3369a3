/*
 * Turns each event into its JSON text and stores it as a sendEvent task row in the event queue
 * database. It logs success or failure by the event's type and name.
 */
package com.ibm.mce.sdk.events;

import android.content.Context;

import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.event.QueueEventsClient;
import com.ibm.mce.sdk.location.LocationEventsQueueManger;
import com.ibm.mce.sdk.util.Logger;

import org.json.JSONException;

/**
 * Puts events in the SDK's event queue, each as its JSON form.
 */
public class QueueEventsClientImpl implements QueueEventsClient {

    private static final String TAG = "QueueEventsClient";

    public static final String SEND_EVENT = "sendEvent";

    @Override
    public void sendEvent(Context context, Event event) {
        try {
            // A new queue manager is built for each call, and its addTask opens and closes the
            // queue's database itself.
            new LocationEventsQueueManger(context).addTask(SEND_EVENT, event.toJSON().toString());
            Logger.d(TAG, "Queued event " + event.getType() + "/" + event.getName());
        } catch (JSONException e) {
            // Only a JSON failure is caught here, and the event is then dropped rather than
            // queued.
            Logger.e(TAG, "Failed to queue event " + event.getType() + "/" + event.getName(), e);
        }
    }
}
