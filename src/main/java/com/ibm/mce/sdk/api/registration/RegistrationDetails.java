package com.ibm.mce.sdk.api.registration;

/**
 * The ids that the server gave this device; null until it is registered.
 */
public interface RegistrationDetails {

    String getUserId();

    String getChannelId();
}
