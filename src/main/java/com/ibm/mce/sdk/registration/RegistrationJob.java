/*
 * Registration as a one-time job: startJob runs register and reports its result, and a failure is
 * retried by the backoff plan. register stores any app key and sender id from the details, then
 * POSTs a JSON object of device attributes to the registration URL. On a 200 or 201 answer it
 * stores the returned user and channel ids with the app and SDK versions.
 */
package com.ibm.mce.sdk.registration;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Logger;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Map;

/**
 * Registers the device with the SDK's server. The details may carry the app key and sender id
 * that the start took from the configuration.
 */
public class RegistrationJob implements MceSdkOneTimeJob<Map<String, String>> {

    private static final String TAG = "RegistrationJob";

    static final String SENDER_ID = "senderId";

    /** Retries after 1 minute, 5 minutes, 30 minutes and 2 hours. */
    private static final long[] BACKOFF_PLAN = {60000L, 300000L, 1800000L, 7200000L};

    @Override
    public boolean startJob(Context context, MceJobService svc, Map<String, String> details, JobParameters param, String jobTag) {
        // register runs inline, so the outcome is reported before startJob returns; -1 is the same
        // no-rerun delay that SessionTrackingJob passes.
        svc.reportJobFinished(param, details, this, jobTag, register(context, details), -1);
        return false;
    }

    @Override
    public void endJob(MceJobService svc, Map<String, String> details) {
    }

    @Override
    public long[] getBackoffPlan(Context context) {
        return BACKOFF_PLAN;
    }

    @Override
    public boolean isThreaded() {
        return true;
    }

    /**
     * POSTs the device attributes to the registration URL and keeps the user and channel ids that
     * the server answers with. Returns whether the device is registered.
     */
    static boolean register(Context context, Map<String, String> details) {
        // The stored app key and sender id change only when the details carry an app key; a key
        // with no sender id stores a null sender id.
        if (details != null && details.get(RegistrationPreferences.PARAM_APPKEY) != null) {
            RegistrationPreferences.setAppKey(context, details.get(RegistrationPreferences.PARAM_APPKEY));
            RegistrationPreferences.setSenderId(context, details.get(SENDER_ID));
        }
        try {
            // If the package is not found, the version code stays -1 and the name stays empty.
            int versionCode = -1;
            String versionName = "";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
                versionName = String.valueOf(packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.d(TAG, "No package info", e);
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            JSONObject device = new JSONObject();
            // The app key is read back from preferences, so a retry with no details still sends
            // the key stored by an earlier run.
            device.put(RegistrationPreferences.PARAM_APPKEY, RegistrationPreferences.getAppKey(context));
            device.put(RegistrationPreferences.DEVICE_ATTRIBUTE_APPLICATION_VERSION, versionName);
            device.put(RegistrationPreferences.DEVICE_ATTRIBUTE_CARRIER, telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName());
            device.put(RegistrationPreferences.DEVICE_ATTRIBUTE_DEVICE_MODEL, Build.MODEL);
            device.put(RegistrationPreferences.DEVICE_ATTRIBUTE_LOCALE, Locale.getDefault().toString());
            device.put(RegistrationPreferences.DEVICE_ATTRIBUTE_OS_VERSION, Build.VERSION.RELEASE);
            device.put(RegistrationPreferences.DEVICE_ATTRIBUTE_SDK_VERSION, MceSdk.getSdkVerNumber());

            String url = RegistrationPreferences.URL.getRegistrationUrl(context);
            Logger.d(TAG, "Registering at " + url);
            HttpHelper.Response response = HttpHelper.postJson(url, device.toString());
            // Only 200 and 201 count as success; any other code reports failure and leaves the
            // stored ids untouched.
            if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK && response.getHttpResponseCode() != HttpURLConnection.HTTP_CREATED) {
                Logger.e(TAG, "Registration refused: " + response.getHttpResponseCode() + " " + response.getResponseMessage());
                return false;
            }
            // A body that is not a JSON object with string fields userId and channelId throws into
            // the catch below, so it counts as a failure.
            JSONObject ids = new JSONObject(response.getResponseMessage());
            RegistrationPreferences.setUserId(context, ids.getString("userId"));
            RegistrationPreferences.setChannelId(context, ids.getString("channelId"));
            RegistrationPreferences.setRegisteredVersion(context, versionCode);
            RegistrationPreferences.setRegisteredSdkVer(context, MceSdk.getSdkVerNumber());
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "Registration failed", e);
            return false;
        }
    }
}
