/*
 * Serialises a list of attributes into one JSON array and queues it as a single
 * updateChannelAttributes task in the attributes queue, to be sent later.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.QueuedAttributesClient;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

public class QueuedAttributesClientImpl implements QueuedAttributesClient {

    public static final String UPDATE_CHANNEL_ATTRIBUTES = "updateChannelAttributes";

    @Override
    public void updateChannelAttributes(Context context, List<Attribute> attributes) throws JSONException {
        JSONArray json = new JSONArray();
        // A JSONException from any attribute aborts before anything is queued; an empty list
        // queues "[]".
        for (Attribute attribute : attributes) {
            json.put(attribute.toJSON());
        }
        new AttributesQueueManager(context).addTask(UPDATE_CHANNEL_ATTRIBUTES, json.toString());
    }
}
