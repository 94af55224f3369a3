/*
 * Stores the Zebra client ID in the SDK preferences and builds the server URL used to register it
 * with MCE. The saved ID is what ZebraManager compares against the current client ID to decide
 * whether to register, update or clear it, and it is written back only after the server call
 * succeeds. The nested URL builder reads the app key, user ID and channel ID from the registration
 * client on every call.
 */
package com.ibm.mce.sdk.zebra;

import android.content.Context;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;

/**
 * This class provides access to the Zebra preferences managed by the MCE SDK.
 */
public class ZebraPreferences
    extends Preferences
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    
    private static final String ZEBRA_CLIENT_ID_KEY = "zebraClientId";

//  Registration-related getter and setter
    static final ZebraRegistrationUrl URL = new ZebraRegistrationUrl();

    // ZEBRA CLIENT ID
    public static String getZebraClientId(Context context)
    {
        // A null default means no ID has been saved yet, which ZebraManager treats as first
        // registration (POST) rather than update (PUT).
        return getString(context, ZEBRA_CLIENT_ID_KEY, null);
    }

    // ZEBRA CLIENT ID
    public static void setZebraClientId(Context context, String zebraClientId)
    {
        setString(context, ZEBRA_CLIENT_ID_KEY, zebraClientId);
    }


    // Builds the Zebra registration URL on the MCE server.
    static class ZebraRegistrationUrl
        extends MceServerUrl
    {
        /**
         * Last path segment of the registration URL, after the channel ID.
         */
        static final String REGISTER_PART = "register";

        final String getZebraRegistrationUrl(Context context)
        {
            // Uses the base server URL supplied by MceServerUrl.
            return getZebraRegistrationUrl(super.getBaseUrl(), context);
        }

        final String getZebraRegistrationUrl(String baseUrl, Context context)
        {
            // Registration details are fetched on each call, so the URL always reflects the
            // current user and channel IDs.
            RegistrationDetails registrationDetails = MceSdk.getRegistrationClient()
                                                            .getRegistrationDetails(context);
            
            return buildURL(baseUrl, "dla", "1.0", "apps", 
                    MceSdk.getRegistrationClient().getAppKey(context),
                    "users", registrationDetails.getUserId(), "channels", registrationDetails.getChannelId(), REGISTER_PART);
        }
    }
}
