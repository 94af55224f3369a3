/*
 * An attribute whose value is a string, labelled with the type "string".
 */
package com.ibm.mce.sdk.api.attribute;

public class StringAttribute extends Attribute {

    public StringAttribute(String name, String value) {
        super(name, value, "string");
    }
}
