/*
 * Reads the registration that RegistrationJob stores. A details call reads the user and channel
 * ids from RegistrationPreferences once and returns them in a fixed object. The app key and the
 * stopped flag are read or written straight through the same preferences.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;

import com.ibm.mce.sdk.api.registration.RegistrationClient;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;

import java.util.concurrent.Executor;

/**
 * Reads this device's registration from RegistrationPreferences.
 */
public class RegistrationClientImpl implements RegistrationClient {

    private final Executor executor;

    public RegistrationClientImpl(Executor executor) {
        this.executor = executor;
    }

    @Override
    public RegistrationDetails getRegistrationDetails(Context context) {
        // Both ids are read now, so the returned object keeps these values even if a later
        // registration stores new ones. The user id is null until a registration succeeds, as the
        // refused-registration test shows.
        final String userId = RegistrationPreferences.getUserId(context);
        final String channelId = RegistrationPreferences.getChannelId(context);
        return new RegistrationDetails() {
            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String getChannelId() {
                return channelId;
            }
        };
    }

    @Override
    public String getAppKey(Context context) {
        return RegistrationPreferences.getAppKey(context);
    }

    public static boolean isSdkStopped(Context context) {
        return RegistrationPreferences.isSdkStopped(context);
    }

    public static void setSdkStopped(Context context, boolean stopped) {
        RegistrationPreferences.setSdkStopped(context, stopped);
    }
}
