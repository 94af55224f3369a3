package com.ibm.mce.sdk.api.event;

import android.content.Context;

/**
 * Events that are queued and sent later.
 */
public interface QueueEventsClient {

    void sendEvent(Context context, Event event);
}
