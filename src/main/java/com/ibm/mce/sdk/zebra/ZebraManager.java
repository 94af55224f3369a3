package com.ibm.mce.sdk.zebra;

import android.content.Context;

import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Logger;
import com.zebra.mpact.mpactclient.MPactClient;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purpose of this class is to enable MCE to register Zebra Client ID.
 */
public class ZebraManager
{

    // copyright
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    
    private static final String TAG = "ZebraManager";

    // zebra client ID key in preferences
    public static final String ZEBRA_CLIENT_KEY = "ZebraClientId";

    /**
     * Sends the Zebra Client ID to the MCE server. If zebraClientId is null, an empty device ID is sent.
     * @param context the context under which the receiver is running.
     * @param zebraClientId the Zebra Client ID
     * @param update flag which indicates to update (PUT) or register (POST) the client ID on the MCE server
     * @return true if the registration is successful.
     */
    private static boolean registerZebraClientId(Context context, String zebraClientId, boolean update)
    {
        boolean success = true;

        try
        {
            // setup JSON payload
            JSONObject payload = new JSONObject();
            payload.put("type", "zebra");
            // A null ID is sent as an empty deviceId; this is how a cleared client ID is reported.
            payload.put("deviceId", zebraClientId == null ? "" : zebraClientId);

            // setup http request
            String url = ZebraPreferences.URL.getZebraRegistrationUrl(context);
            Logger.v(TAG, "Zebra registration using url: " + url + " and payload: " + payload);

            HttpHelper.Response response = null;
            if(update)
            {
                // update link (PUT)
                // URL: https://<host>/dla/1.0/apps/<appKey>/users/<userId>/channels/<channelId>/register
                response = HttpHelper.putJson(url, payload.toString());
            }
            else
            {
                // register link (POST)
                // URL: https://<host>/dla/1.0/apps/<appKey>/users/<userId>/channels/<channelId>/register
                response = HttpHelper.postJson(url, payload.toString());
            }

            // The request succeeds on 200, 202 or 204, or on a response message of "SUCCESS" in
            // any case.
            if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK || response.getHttpResponseCode() == HttpURLConnection.HTTP_ACCEPTED || response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT || response.getResponseMessage()
                                                                                                                                       .equalsIgnoreCase("SUCCESS"))
            {
                success = true;
            }
            else if(!update && response.getHttpResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST)
            {
                // registration failed with 400, retry as an update
                response = HttpHelper.putJson(url, payload.toString());
                // Only the result of this single PUT counts; no further retries follow.
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK || response.getHttpResponseCode() == HttpURLConnection.HTTP_ACCEPTED || response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT || response.getResponseMessage()
                                                                                                                                           .equalsIgnoreCase("SUCCESS"))
                {
                    success = true;
                }
                else
                {
                    success = false;
                }
            }
            else
            {
                success = false;
            }
        }
        catch(JSONException e)
        {
            // JSON errors return false without logging.
            success = false;
        }
        catch(IOException e)
        {
            // Only JSON and IO errors are caught; runtime exceptions, such as those from building
            // the URL, reach the caller.
            Logger.d(TAG, "Zebra registration failed", e);
            success = false;
        }

        return success;
    }

    /**
     * Determines whether Zebra Client ID needs to be registered. Returns true if the current client ID differs from the saved one. Returns false otherwise.
     * @param context the context under which the receiver is running.
     */
    public static boolean shouldUpdateZebraClientId(Context context)
    {
        // This decision must stay the same as in updateZebraClientId. Current "A" with saved null
        // gives true, both null gives false, and current null with saved "A" gives true.
        MPactClient mPactClient = MPactClient.getInstanceForApplication(context);
        String currentClientId = mPactClient.getClientID();
        String savedClientId = ZebraPreferences.getZebraClientId(context);
        if(currentClientId != null)
        {
            // register if Zebra client ID has changed
            return !currentClientId.equals(savedClientId);
        }
        else
        {   
            // delete if previously set
            return savedClientId != null;
        }
    }

    /**
     * Sets the Zebra Client ID to MCE server.
     * @param context the context under which the receiver is running.
     * @return true if operation is successful.
     */
    public static boolean updateZebraClientId(Context context)
    {
        boolean success = true;

        // get current and saved client ID
        MPactClient mPactClient = MPactClient.getInstanceForApplication(context);
        String currentClientId = mPactClient.getClientID();
        String savedClientId = ZebraPreferences.getZebraClientId(context);

        // do not proceed if values are the same
        if(currentClientId != null)
        {
            if(!currentClientId.equals(savedClientId))
            {
                // register if zebra client ID has changed
                success = ZebraManager.registerZebraClientId(context, currentClientId, savedClientId != null);
                // The new ID is saved only after the server accepts it. A failure keeps the old
                // value, so shouldUpdateZebraClientId stays true and the call can be retried.
                if(!success)
                {
                    return success;
                }
            }
            else
            {
                return success;
            }
        }
        else if(savedClientId != null)
        {
            // if current client ID is null but client ID is already set, we want to delete it
            currentClientId = null;
            // Clearing is sent as a POST with an empty deviceId; a 400 response is retried as a
            // PUT.
            success = ZebraManager.registerZebraClientId(context, null, false);
            if(!success)
            {
                return success;
            }
        }
        else
        {
            // both are null, do nothing
            return success;
        }

        // save current client ID
        ZebraPreferences.setZebraClientId(context, currentClientId);

        return success;
    }
}
