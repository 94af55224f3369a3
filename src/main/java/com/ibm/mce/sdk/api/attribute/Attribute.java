/*
 * Holds a named attribute's value together with a type label and writes it as a JSON object keyed
 * name, value and type; each subclass fixes the label through the protected constructor.
 */
package com.ibm.mce.sdk.api.attribute;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named, typed attribute value.
 */
public abstract class Attribute {

    private final String name;
    private final Object value;
    private final String type;

    protected Attribute(String name, Object value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("name", name).put("value", value).put("type", type);
    }
}
