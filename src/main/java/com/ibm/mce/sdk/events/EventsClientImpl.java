/*
 * Keeps one executor for this events client, either given directly or chosen by the boolean
 * constructor: a MainThreadExecutor when true, otherwise a new single-thread executor of its own.
 */
package com.ibm.mce.sdk.events;

import com.ibm.mce.sdk.api.event.EventsClient;
import com.ibm.mce.sdk.util.MainThreadExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Events client whose long running operations run on the given executor.
 */
public class EventsClientImpl implements EventsClient {

    private final Executor executor;

    public EventsClientImpl(Executor executor) {
        this.executor = executor;
    }

    public EventsClientImpl(boolean useMainThread) {
        this(useMainThread ? new MainThreadExecutor() : Executors.newSingleThreadExecutor());
    }
}
