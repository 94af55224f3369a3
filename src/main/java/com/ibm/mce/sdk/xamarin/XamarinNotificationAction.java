package com.ibm.mce.sdk.xamarin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.notification.MceNotificationAction;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.apiinternal.MceSdkInternal;
import com.ibm.mce.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification action for Xamarin apps. If the app is the topmost task, a broadcast with the
 * "com.ibm.mce.sdk.EXECUTE_CUSTOM_ACTION" action is sent; otherwise the app's launch activity is started.
 */
public class XamarinNotificationAction
    implements MceNotificationAction
{
    // copyright
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    
    private static final String TAG = "XamarinNotificationAction";

    /* 
    * (non-Javadoc)
    * @see com.ibm.mce.sdk.api.notification.MceNotificationAction#init(android.content.Context, org.json.JSONObject)
     */
    @Override
    public void init(Context context, JSONObject jsonObject)
    {
    }

    /*
    * (non-Javadoc)
    * @see com.ibm.mce.sdk.api.notification.MceNotificationAction#update(android.content.Context, org.json.JSONObject)
     */
    @Override
    public void update(Context context, JSONObject jsonObject)
    {
    }

    /**
    * The logic when handling an action is as follows:
    * If the app is the topmost task, we send a broadcast with the "com.ibm.mce.sdk.EXECUTE_CUSTOM_ACTION" action.
    * Otherwise, we start the main app.
    * For both scenarios, we set the following extras on the intent:
    * 1) attribution (if not null): The attribution associated with a notification.
    * 2) mailingId (if not null): The mailing id associated with a notification.
    * 3) payload (if available): The payload of a notification.
    * 4) id (if available): The id associated with a notification payload.
    * 5) action: a JSON string with type, name and the remaining custom data entries.
    * @param context the context under which the receiver is running.
    * @param type action type property as defined in the campaign designer
    * @param name action name property as defined in the campaign designer
    * @param attribution attribution data
    * @param mailingId Platform-specific identifier for a mailing.
    * @param data If not null, is a collection of custom properties, as defined in the campaign designer. Values that look like JSON objects are included as a JSONObject.
    * @param inForeground true if broadcast receiver is running in a foreground process, else false.
     */
    @Override
    public void handleAction(Context context, String type, String name, String attribution, String mailingId, Map<String,String> data, boolean inForeground)
    {
        // The app is on top when its own process has the foreground importance.
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        
        // if the app is on the very top foreground, we send a broadcast with the "com.ibm.mce.sdk.EXECUTE_CUSTOM_ACTION" action
        // if the top screen is another app's, we just start the main app
        Intent intent;
        boolean startApp = false;
        if(processInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        {
            // The broadcast is limited to the app's own package.
            intent = new Intent();

            intent.setAction("com.ibm.mce.sdk.EXECUTE_CUSTOM_ACTION");
            intent.setPackage(context.getPackageName());
        }
        else
        {
            // The app must declare a launch activity; otherwise this intent is null.
            intent = context.getPackageManager()
            .getLaunchIntentForPackage(context.getPackageName());
            // Preference flags are added only on the launch path; the broadcast intent gets none.
            intent.addFlags(MceSdk.getNotificationsClient()
            .getNotificationsPreference()
            .getFlags(context));
            
            startApp = true;
        }

        // A JSONException stops filling extras partway. The intent is still broadcast or started
        // below with whatever was already set.
        try
        {
            JSONObject actionJsonObject = new JSONObject();
            if(data != null)
            {
                // Extract necessary intent extras
                for(String key : data.keySet())
                {
                    Object value = data.get(key);
                    // A null value fails this check. Passed to JSONObject.put, it leaves the key
                    // out of the action.
                    if(value instanceof String)
                    {
                        String valueStr = (String) value;
                        // Only strings wrapped in braces are parsed. For example, {"a":1} becomes
                        // a JSONObject, while {oops} fails to parse and stays a string.
                        if(valueStr.startsWith("{") && valueStr.endsWith("}"))
                        {
                            try
                            {
                                value = new JSONObject(valueStr);
                            }
                            catch(JSONException e)
                            {
                                // not a valid JSON object, keep the string value
                            }
                        }
                    }

                    // The two source keys become the payload and id extras, kept out of the action
                    // JSON. A parsed object is written back via toString, so it is re-serialized.
                    if(key.equals("com.ibm.mce.sdk.NOTIF_SOURCE"))
                    {
                        // set mce extras
                        intent.putExtra(Key.payload.name(), value.toString());
                    }
                    else if(key.equals("com.ibm.mce.sdk.NOTIF_SOURCE_ID"))
                    {
                        // set mce extras
                        intent.putExtra(Key.id.name(), value.toString());
                    }
                    else
                    {
                        actionJsonObject.put(key, value);
                    }
                }
            }

            // include attribution, mailing id and action in intent extras
            if(attribution != null)
            {
                intent.putExtra(Key.attribution.name(), attribution);
            }
            if(mailingId != null)
            {
                intent.putExtra(Key.mailingId.name(), mailingId);
            }
            // name and type are put after the custom data, so they overwrite custom entries with
            // the keys "name" or "type".
            if(name != null)
            {
                actionJsonObject.put(Key.name.name(), name);
            }
            if(type != null)
            {
                actionJsonObject.put(Key.type.name(), type);
            }

            String actionStr = actionJsonObject.toString();
            Logger.v(TAG, actionStr);
            if(actionStr != null)
            {
                intent.putExtra(Key.action.name(), actionStr);
            }
        }
        catch(JSONException e)
        {
            // Error encountered while trying to generate the action
            Logger.e(TAG, "Failed to construct action", e);
        }

        // close other system dialogs such as the notification panel
        context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

        // start activity for application if topmost activity is not application
        if(startApp)
        {
            context.startActivity(intent);
        }
        else
        {
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Sets the SDK channel attribute to 'xamarin'
     * @param context Reference to application context
     */
    public static void setSdkChannelAttribute(Context context)
    {
        // Exactly one attribute, sdk=xamarin, is queued. On JSONException it is logged at debug
        // level and not sent.
        List<Attribute> channelAttributes = new LinkedList<Attribute>();
        channelAttributes.add(new StringAttribute("sdk", "xamarin"));
        try
        {
            Logger.d(TAG, "Sending xamarin channel attribute");
            MceSdkInternal.getQueuedAttributesClient().updateChannelAttributes(context, channelAttributes);
        }
        catch(JSONException e)
        {
            Logger.d(TAG, "Couldn't create channel attribute");
        }
    }

    /*
    * (non-Javadoc)
    * @see com.ibm.mce.sdk.api.notification.MceNotificationAction#shouldDisplayNotification(android.content.Context, com.ibm.mce.sdk.api.notification.NotificationDetails, android.os.Bundle)
     */
    @Override
    public boolean shouldDisplayNotification(Context context, NotificationDetails details, Bundle notificationExtras)
    {
        // Always true, so this action never suppresses a notification.
        return true;
    }
    
    // Key values for the extras in Action Intents
    public enum Key
    {
        /**
         * Constant names are used as extra and JSON keys via name(); renaming one changes the key
         * that receivers read.
         */
        type,
        name,
        attribution,
        mailingId,
        payload,
        action,
        id,
    }
}
