package com.ibm.mce.sdk.api.attribute;

import android.content.Context;

import org.json.JSONException;

import java.util.List;

/**
 * Attribute updates that are queued and sent later.
 */
public interface QueuedAttributesClient {

    void updateChannelAttributes(Context context, List<Attribute> attributes) throws JSONException;
}
