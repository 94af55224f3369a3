package com.ibm.mce.sdk.api.event;

/**
 * Client that sends events to the server.
 */
public interface EventsClient {
}
