/*
 * An immutable record of one event: its type, name, time, attributes, and an optional attribution
 * and mailing id. toJSON turns it into a JSON object, asking each attribute for its own JSON.
 */
package com.ibm.mce.sdk.api.event;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.util.Iso8601;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

public class Event {

    private final String type;
    private final String name;
    private final Date timestamp;
    private final List<Attribute> attributes;
    private final String attribution;
    private final String mailingId;

    public Event(String type, String name, Date timestamp, List<Attribute> attributes, String attribution, String mailingId) {
        this.type = type;
        this.name = name;
        this.timestamp = timestamp;
        this.attributes = attributes;
        this.attribution = attribution;
        this.mailingId = mailingId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * The form in which the event waits in the queue.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("name", name);
        json.put("timestamp", Iso8601.toPrintableString(timestamp));
        JSONArray attributesJson = new JSONArray();
        // A null attribute list still yields an empty "attributes" array, so that key is always
        // present.
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                attributesJson.put(attribute.toJSON());
            }
        }
        json.put("attributes", attributesJson);
        // putOpt skips null values, so attribution and mailingId appear only when they are set.
        json.putOpt("attribution", attribution);
        json.putOpt("mailingId", mailingId);
        return json;
    }
}
