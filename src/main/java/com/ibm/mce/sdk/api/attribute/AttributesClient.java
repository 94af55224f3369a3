package com.ibm.mce.sdk.api.attribute;

/**
 * Client for the user's and channel's attributes.
 */
public interface AttributesClient {
}
