/*
 * Reads the stored registration ids and the app key, using the given context.
 */
package com.ibm.mce.sdk.api.registration;

import android.content.Context;

public interface RegistrationClient {

    RegistrationDetails getRegistrationDetails(Context context);

    String getAppKey(Context context);
}
