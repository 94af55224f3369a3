/*
 * Stores and reads the SDK's registration state (app key, user and channel ids, push registration
 * ids, version markers and on/off flags) as key/value pairs through the inherited typed get/set
 * helpers, and builds the server URLs for registration calls. Each getter supplies its own default
 * for the case where nothing has been stored yet, so callers must know which keys come back null
 * and which come back empty or a sentinel. The nested URL builder reads the stored app key, user
 * id and channel id from this same class, so those values must be saved before the matching URLs
 * are built. Setters for channel, user and registration ids also write the new value to the logger
 * profile.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.util.Logger;

public class RegistrationPreferences extends Preferences {

    /**
     * Shared URL builder used by the registration code; each call passes its own Context, so the
     * instance carries no per-app data of its own.
     */
    static final RegistrationUrl URL = new RegistrationUrl();

    /**
     * Builds registration endpoint URLs by passing a gateway, the fixed API version "3.0" and path
     * segments to the inherited buildURL; the overloads without a gateway use the inherited base
     * URL.
     */
    static class RegistrationUrl extends MceServerUrl {

        public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

        static final String REGISTRATION_PART = "registration";

        static final String GCM_PART = "gcm";

        static final String TIMEZONEID_PART = "timezoneId";

        static final String PHONE_HOME_PART = "admin";

        final String getPhoneHomeUrl(Context context) {
            return this.getPhoneHomeUrl(this.getBaseUrl(), context);
        }

        /**
         * Unlike the timezone URL, the app key, user id and channel id here come from the
         * registration client rather than straight from the stored preferences, so the result
         * follows whatever that client reports.
         */
        final String getPhoneHomeUrl(String gateway, Context context) {
            RegistrationDetails regDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);

            return this.buildURL(
                    gateway,
                    "3.0",
                    "apps",
                    MceSdk.getRegistrationClient().getAppKey(context),
                    "users",
                    regDetails.getUserId(),
                    "channels",
                    regDetails.getChannelId(),
                    PHONE_HOME_PART);
        }

        /**
         * Overloads narrow to the four-argument form: getRegistrationUrl(context) becomes
         * getRegistrationUrl(getBaseUrl(), context, null), and the null app key then selects the
         * stored key.
         */
        final String getRegistrationUrl(Context context) {
            return this.getRegistrationUrl(this.getBaseUrl(), context);
        }

        final String getRegistrationUrl(Context context, String appKey) {
            return this.getRegistrationUrl(this.getBaseUrl(), context, appKey);
        }

        final String getRegistrationUrl(String gateway, Context context) {
            return this.getRegistrationUrl(gateway, context, null);
        }

        final String getRegistrationUrl(String gateway, Context context, String appKey) {
            // Falls back to the stored app key when none is given
            return this.buildURL(
                    gateway,
                    "3.0",
                    REGISTRATION_PART,
                    GCM_PART,
                    (appKey == null) ? RegistrationPreferences.getAppKey(context) : appKey);
        }

        final String getTimezoneUpdateUrl(Context context) {
            return this.getTimezoneUpdateUrl(this.getBaseUrl(), context);
        }

        /**
         * Reads the app key, user id and channel id from the stored preferences; user and channel
         * default to null when never set, so they should be stored before this is called.
         */
        final String getTimezoneUpdateUrl(String gateway, Context context) {
            return this.buildURL(
                    gateway,
                    "3.0",
                    "apps",
                    RegistrationPreferences.getAppKey(context),
                    "users",
                    RegistrationPreferences.getUserId(context),
                    "channels",
                    RegistrationPreferences.getChannelId(context),
                    TIMEZONEID_PART);
        }

    }

    /********************************************************************************
     * Static configuration
     ********************************************************************************/

    private static final String TAG = "RegistrationPreferences";

    // StringIntegerPreferences
    private static final String APPLICATION_VERSION_NUMBER = "applicationVersionNumber";

    private static final String LAST_UPDATED_OS_VER = "lastUpdatedOSVer";

    private static final String REGISTERED_VERSION = "registeredVersion";

    // StringPreferences
    private static final String APP_KEY = "APP_KEY";

    private static String OLD_APP_KEY = "oldAppKey";

    private static final String CHANNEL_ID = "channelId";

    private static final String DELIVERY_CHANNEL_IMPL = "deliveryChannelImpl";

    private static final String LAST_UPDATED_SDK_VER = "lastUpdatedSDKVer";

    private static final String OLD_REGISTRATION_ID = "OLD_REGISTRATION_ID";

    private static final String REGISTERED_SDK_VER = "registeredSdkVer";

    private static final String REGISTERATION_ID = "REGISTERATION_ID";

    private static final String SENDER_ID = "SENDER_ID";

    private static final String SERVER_REGISTRATION_ID = "SERVER_REGISTRATION_ID";

    private static final String USER_ID = "userId";

    // booleanPreferences
    private static final String AUTO_REINITIALIZE = "autoReinitialize";

    private static final String DELIVERY_CHANNEL_ENABLED = "deliveryChannelEnabled";

    private static final String GDPR = "gdpr";

    private static final String INVALIDATE_EXISTING_USER = "invalidateExistingUser";

    private static final String SDK_INITIATED = "sdkInitiated";

    private static final String SDK_STOPPED = "sdkStopped";

    private static final String SERVER_DELIVERY_CHANNEL_REGISTERED = "SERVER_DELIVERY_CHANNEL_REGISTERED";

    // ==== Device attribute constants ===============================

    static final String PARAM_APPKEY = "appKey";

    static final String DEVICE_ATTRIBUTE_APPLICATION_VERSION = "applicationVersion";

    static final String DEVICE_ATTRIBUTE_CARRIER = "carrier";

    static final String DEVICE_ATTRIBUTE_DEVICE_MODEL = "deviceModel";

    static final String DEVICE_ATTRIBUTE_LOCALE = "locale";

    static final String DEVICE_ATTRIBUTE_OS_VERSION = "osVersion";

    static final String DEVICE_ATTRIBUTE_SDK_VERSION = "sdkVersion";

    /********************************************************************************
     * Methods
     ********************************************************************************/

    //--------------------------------------------------
    // StringIntegerPreferences
    //--------------------------------------------------

    static int getApplicationVersionNumber(Context context) {

        // Integer.MIN_VALUE marks that no application version was ever stored, so any real version
        // number read back will differ from it.
        return getInt(context, APPLICATION_VERSION_NUMBER, Integer.MIN_VALUE);
    }

    static void setApplicationVersionNumber(Context context, final int applicationVersionNumber) {

        setInt(context, APPLICATION_VERSION_NUMBER, applicationVersionNumber);
    }

    static int getLastUpdatedOSVer(Context context) {

        // When nothing is stored, the default is the running device's API level, so an unset value
        // reads as equal to the current OS version.
        return getInt(context, LAST_UPDATED_OS_VER, Build.VERSION.SDK_INT);
    }

    static void setLastUpdatedOSVer(Context context, final int lastUpdatedOSVer) {

        setInt(context, LAST_UPDATED_OS_VER, lastUpdatedOSVer);
    }

    static int getRegisteredVersion(Context context) {

        // Returns -1 when no registered version has been stored.
        return getInt(context, REGISTERED_VERSION, -1);
    }

    static void setRegisteredVersion(Context context, final int registeredVersion) {

        setInt(context, REGISTERED_VERSION, registeredVersion);
    }

    //--------------------------------------------------
    // StringPreferences
    //--------------------------------------------------

    static String getAppKey(Context context) {

        // The app key defaults to an empty string, not null, so callers test for emptiness to see
        // whether one was set.
        return getString(context, APP_KEY, "");
    }

    static void setAppKey(Context context, final String appKey) {
        setString(context, APP_KEY, appKey);
    }

    static String getOldAppKey(Context context) {

        // Unlike the current app key, the previous one defaults to null.
        return getString(context, OLD_APP_KEY, null);
    }

    static void setOldAppKey(Context context, final String oldAppKey) {

        setString(context, OLD_APP_KEY, oldAppKey);
    }

    static String getChannelId(Context context) {

        return getString(context, CHANNEL_ID, null);
    }

    static void setChannelId(Context context, final String channelId) {

        setString(context, CHANNEL_ID, channelId);
        Logger.writeToProfile("channelId", channelId);
    }

    static String getDeliveryChannelImpl(Context context) {

        return getString(context, DELIVERY_CHANNEL_IMPL, null);
    }

    static void setDeliveryChannelImpl(Context context, final String deliveryChannelImpl) {

        setString(context, DELIVERY_CHANNEL_IMPL, deliveryChannelImpl);
    }

    /**
     * Not kept in preferences: the device id is read on each call from the system secure settings
     * (ANDROID_ID).
     */
    static String getDeviceId(Context context) {

        return Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    static String getLastUpdatedSDKVer(Context context) {

        // Defaults to the SDK version currently running, so an unset value matches the current
        // SDK.
        return getString(context, LAST_UPDATED_SDK_VER, MceSdk.getSdkVerNumber());
    }

    static void setLastUpdatedSDKVer(Context context, final String lastUpdatedSDKVer) {

        setString(context, LAST_UPDATED_SDK_VER, lastUpdatedSDKVer);
    }

    static String getOldRegistrationId(Context context) {

        return getString(context, OLD_REGISTRATION_ID, "");
    }

    static String getRegisteredSdkVer(Context context) {

        return getString(context, REGISTERED_SDK_VER, null);
    }

    static void setRegisteredSdkVer(Context context, final String registeredSdkVer) {

        setString(context, REGISTERED_SDK_VER, registeredSdkVer);
    }

    static String getRegistrationId(Context context) {

        return getString(context, REGISTERATION_ID, "");
    }

    static void setRegistrationId(Context context, final String registrationId) {

        // Read first so the current value can be compared and then kept as the previous
        // registration id.
        String oldRegId = getRegistrationId(context);

        // Writes only on a real change: stored "abc" and new "xyz" writes; stored "abc" and new
        // "abc" does nothing; new null writes only if something non-empty was stored, so null over
        // "" leaves both keys as they were.
        if (
                (registrationId != null && !oldRegId.equals(registrationId)) ||
                (registrationId == null && oldRegId.length() != 0)
                ) {
            setString(context, REGISTERATION_ID, registrationId);
            // Saved inside the same block, so the previous id moves only when the current id
            // actually changes and repeated calls with the same id keep the earlier previous id.
            setString(context, OLD_REGISTRATION_ID, oldRegId);
            Logger.writeToProfile("registrationId", registrationId);
            Logger.writeToProfile("previousRegistrationId", oldRegId);
            Logger.d(TAG, "Setting registration id to " + registrationId + " (old registration id: " + oldRegId + ")");
        }
    }

    static String getSenderId(Context context) {

        return getString(context, SENDER_ID, "");
    }

    static void setSenderId(Context context, final String senderId) {

        setString(context, SENDER_ID, senderId);
    }

    static String getServerRegistrationId(Context context) {

        return getString(context, SERVER_REGISTRATION_ID, "");
    }

    static void setServerRegistrationId(Context context, final String serverRegistrationId) {

        setString(context, SERVER_REGISTRATION_ID, serverRegistrationId);
        Logger.writeToProfile("serverRegistrationId", serverRegistrationId);
    }

    static String getUserId(Context context) {

        return getString(context, USER_ID, null);
    }

    static void setUserId(Context context, final String userId) {

        setString(context, USER_ID, userId);
        Logger.writeToProfile("userId", userId);
    }

    //--------------------------------------------------
    // BooleanPreferences
    //--------------------------------------------------

    static boolean isAutoReinitialize(Context context) {

        // This is the one flag here that defaults to true, so auto reinitialisation is on until
        // explicitly set false.
        return getBoolean(context, AUTO_REINITIALIZE, true);
    }

    static void setAutoReinitialize(Context context, boolean autoReinitialize) {

        setBoolean(context, AUTO_REINITIALIZE, autoReinitialize);
    }

    static boolean isDeliveryChannelEnabled(Context context) {

        return getBoolean(context, DELIVERY_CHANNEL_ENABLED, false);
    }

    static void setDeliveryChannelEnabled(Context context, final boolean deliveryChannelEnabled) {

        setBoolean(context, DELIVERY_CHANNEL_ENABLED, deliveryChannelEnabled);
    }

    /**
     * Public, unlike most getters here, so code outside this package can check the flag; it
     * defaults to false.
     */
    public static boolean isGdpr(Context context) {
        return getBoolean(context, GDPR, false);
    }

    static void setGdpr(Context context, boolean gdpr) {
        setBoolean(context, GDPR, gdpr);
    }

    static boolean isInvalidateExistingUser(Context context) {

        return getBoolean(context, INVALIDATE_EXISTING_USER, false);
    }

    static void setInvalidateExistingUser(Context context, final boolean invalidateExistingUser) {

        setBoolean(context, INVALIDATE_EXISTING_USER, invalidateExistingUser);
    }

    static boolean isSdkInitiated(Context context) {

        return getBoolean(context, SDK_INITIATED, false);
    }

    static void setSdkInitiated(Context context, final boolean sdkInitiated) {

        setBoolean(context, SDK_INITIATED, sdkInitiated);
    }

    /**
     * Public like isGdpr; reports false until the stopped flag has been stored as true.
     */
    public static boolean isSdkStopped(Context context) {

        return getBoolean(context, SDK_STOPPED, false);
    }

    static void setSdkStopped(Context context, final boolean sdkStopped) {

        setBoolean(context, SDK_STOPPED, sdkStopped);
    }

    static boolean isServerDeliveryChannelRegistered(Context context) {

        return getBoolean(context, SERVER_DELIVERY_CHANNEL_REGISTERED, false);
    }

    static void setServerDeliveryChannelRegistered(Context context, final boolean serverDeliveryChannelRegistered) {

        setBoolean(context, SERVER_DELIVERY_CHANNEL_REGISTERED, serverDeliveryChannelRegistered);
    }
}
