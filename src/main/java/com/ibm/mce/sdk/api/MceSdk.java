package com.ibm.mce.sdk.api;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.alarm.AlarmHelper;
import com.ibm.mce.sdk.api.attribute.AttributesClient;
import com.ibm.mce.sdk.api.attribute.QueuedAttributesClient;
import com.ibm.mce.sdk.api.event.EventsClient;
import com.ibm.mce.sdk.api.event.QueueEventsClient;
import com.ibm.mce.sdk.api.notification.DataMceNotificationAction;
import com.ibm.mce.sdk.api.notification.MceNotificationAction;
import com.ibm.mce.sdk.api.notification.MceNotificationActionRegistry;
import com.ibm.mce.sdk.api.notification.NotificationsClient;
import com.ibm.mce.sdk.api.registration.RegistrationClient;
import com.ibm.mce.sdk.attributes.AttributesClientImpl;
import com.ibm.mce.sdk.attributes.AttributesQueueManager;
import com.ibm.mce.sdk.attributes.QueuedAttributesClientImpl;
import com.ibm.mce.sdk.attributes.StoredAttributeDatabase;
import com.ibm.mce.sdk.events.EventsClientImpl;
import com.ibm.mce.sdk.events.QueueEventsClientImpl;
import com.ibm.mce.sdk.job.MceJobManager;
import com.ibm.mce.sdk.job.MceJobRegistry;
import com.ibm.mce.sdk.location.LocationEventsQueueManger;
import com.ibm.mce.sdk.notification.NotificationsClientImpl;
import com.ibm.mce.sdk.plugin.Plugin;
import com.ibm.mce.sdk.plugin.PluginRegistry;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.registration.RegistrationClientImpl;
import com.ibm.mce.sdk.registration.RegistrationQueueManger;
import com.ibm.mce.sdk.session.SessionManager;
import com.ibm.mce.sdk.session.SessionTrackingTask;
import com.ibm.mce.sdk.task.MceSdkTaskScheduler;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.MainThreadExecutor;
import com.ibm.mce.sdk.wi.AlarmScheduler;
import com.ibm.mce.sdk.wi.BaseAlarmReceiver;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * This class contains references to all the API clients for the SDK.
 */
public final class MceSdk
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Vendor Co.\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Vendor Co. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Vendor Co.\n\n";

    /**
     * Lifecycle tasks run one at a time, in the order they are submitted. A pause's preference
     * writes therefore finish before the next resume reads them.
     */
    private static final Executor LIFECYCLE_EVENTS_EXECUTOR = Executors.newSingleThreadExecutor();
    
    /**
     * SDK version name.
     */
    private static final String SDK_VERSION_NAME = "3.7.1.2.14";

    private static final String TAG = "MCE";
    
    /**
     * The registration client shares the lifecycle executor, so its work is serialized with pause
     * and resume handling.
     */
    private static final RegistrationClient REGISTRATION_CLIENT = new RegistrationClientImpl(
            LIFECYCLE_EVENTS_EXECUTOR);
    
    private static final QueuedAttributesClient QUEUED_ATTRIBUTES_CLIENT = new QueuedAttributesClientImpl();
    
    private static final QueueEventsClient QUEUED_EVENTS_CLIENT = new QueueEventsClientImpl();
    
    private static final NotificationsClient NOTIFICATIONS_CLIENT = new NotificationsClientImpl();
    
    private MceSdk()
    {
    } // private constructor to avoid instantiation
    
    /**
     * Wipes all persisted SDK state. The last clear time is stamped only after the preference,
     * registration, attribute and location stores are emptied. Alarms, jobs and plugin data are
     * cleared after that.
     */
    private static void clearData(Context context)
    {
        // clear stored preferences
        Preferences.clear(context);
        
        // clear any queued requests
        new RegistrationQueueManger(context).clearQueue();
        new AttributesQueueManager(context).clearQueue();
        
        // clear persisted attributes
        StoredAttributeDatabase.clear(context);
        
        // clear any queued location events
        new LocationEventsQueueManger(context).clearQueue();
        
        // set last clear time
        QueueManger.setLastClearTime(context, System.currentTimeMillis());
        
        // clear any persistent data associated with notification actions.
        for(MceNotificationAction action : MceNotificationActionRegistry.getAllActions())
        {
            // Only actions that implement DataMceNotificationAction hold persistent data; other
            // registered actions are skipped.
            if(action instanceof DataMceNotificationAction)
            {
                ((DataMceNotificationAction) action).clearData(context);
            }
        }
        
        // clear alarms.
        BaseAlarmReceiver.clear(context);
        AlarmScheduler.clear(context);
        // clear all scheduled jobs.
        MceJobRegistry.getInstance(context).clear(context);
        
        // clear data associated with In App message plugin.
        Plugin plugin = PluginRegistry.getRegisteredPlugin("inApp");
        // When no plugin is registered under this name, there is nothing to clear.
        if(plugin != null)
        {
            plugin.clearData(context);
        }
    }
    
    /**
     * Gets an attributes client instance.
     * 
     * @param executor
     *            The executor to use for executing long running attribute
     *            operations.
     * 
     * @return The attributes client instance.
     */
    public static AttributesClient getAttributesClient(Executor executor)
    {
        // Each call builds a new client. The notification, queued and registration getters instead
        // return one shared instance.
        return new AttributesClientImpl(executor);
    }
    
    /**
     * Gets an attributes client instance.
     * 
     * @param useMainThread
     *            Whether to use the main thread or worker threads.
     * 
     * @return The attributes client instance.
     */
    public static AttributesClient getAttributesClient(boolean useMainThread)
    {
        // True delivers work through a main thread executor; false falls back to the client's
        // default constructor.
        if(useMainThread)
        {
            return new AttributesClientImpl(new MainThreadExecutor());
        } else
            // use default method creation
        {
            return new AttributesClientImpl();
        }
    }
    
    /**
     * Gets an events client instance.
     * 
     * @param executor
     *            The executor to use for executing long running operations.
     * 
     * @return The events client instance.
     */
    public static EventsClient getEventsClient(Executor executor)
    {
        return new EventsClientImpl(executor);
    }
    
    /**
     * Gets an events client instance.
     * 
     * @param useMainThread
     *            Whether to use the main thread or worker threads.
     * 
     * @return The events client instance.
     */
    public static EventsClient getEventsClient(boolean useMainThread)
    {
        return new EventsClientImpl(useMainThread);
    }
    
    /**
     * Gets a notifications client instance.
     * 
     * @return The notifications client instance.
     */
    public static NotificationsClient getNotificationsClient()
    {
        // Created once when the class loads; every caller gets the same instance.
        return NOTIFICATIONS_CLIENT;
    }
    
    /**
     * Gets a queued attributes client instance.
     * 
     * @return The queued attributes client instance.
     */
    public static QueuedAttributesClient getQueuedAttributesClient()
    {
        return QUEUED_ATTRIBUTES_CLIENT;
    }
    
    /**
     * Gets a persisted events client instance.
     * 
     * @return The queued events client instance.
     */
    public static QueueEventsClient getQueuedEventsClient()
    {
        return QUEUED_EVENTS_CLIENT;
    }
    
    /**
     * Gets a registration client instance.
     * 
     * @return The registration client instance.
     */
    public static RegistrationClient getRegistrationClient()
    {
        return REGISTRATION_CLIENT;
    }
    
    /**
     * Gets the SDK version number.
     * 
     * @return The text representation of the SDK version number.
     */
    public static String getSdkVerNumber()
    {
        return SDK_VERSION_NAME;
    }
    
    /**
     * Should be called when the application pauses. Session tracking
     * parameters are recorded when session tracking is enabled.
     * 
     * @param context
     *            The app context.
     */
    public static void handleOnPause(final Context context)
    {
        // Returns at once. The work runs later on the lifecycle executor, after any pause or
        // resume task queued before it.
        LIFECYCLE_EVENTS_EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Logger.d(TAG, "SDK onPause");
                // validate the current jobs.
                MceJobManager.validateJobs(context);
                // With tracking disabled, only job validation happens on pause.
                if(SdkPreferences.isSessionTrackingEnabled(context))
                {
                    if(SdkPreferences.isSessionServiceEnabled(context))
                    {
                        Logger.d(TAG, "Activating session tracking service");
                        // The activated flag records that this pause started the tracking task, so
                        // the next resume knows to cancel it.
                        MceSdkTaskScheduler.startOneTimeTask(context, SessionTrackingTask.getInstance(), null, true);
                        SdkPreferences.setSessionServiceActivated(context, true);
                    }
                    Date newLastPauseTime = new Date();
                    Logger.d(TAG, "Recording parameters for session tracking on pause at: " + Iso8601.toPrintableString(newLastPauseTime));
                    // clear the last resume time
                    SdkPreferences.setLastResumeTime(context, null);
                    // Pause clears the resume time and sets the pause time; the keep-session
                    // branch on resume does the reverse.
                    SdkPreferences.setLastPauseTime(context, newLastPauseTime);
                }
                Logger.d(TAG, "SDK onPause end");
            }
        });
    }
    
    /**
     * Should be called when the application resumes. Session tracking is
     * updated when session tracking is enabled.
     *
     * @param context
     *            The app context.
     */
    public static void handleOnResume(final Context context)
    {
        LIFECYCLE_EVENTS_EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Logger.d(TAG, "SDK onResume");
                // validate the current jobs.
                MceJobManager.validateJobs(context);

                // This check is independent of the tracking setting, so a task started before
                // tracking was turned off is still cancelled.
                if(SdkPreferences.isSessionServiceActivated(context))
                {
                    Logger.d(TAG, "Deactivating session tracking service");
                    MceSdkTaskScheduler.cancelQueuedTask(context, SessionTrackingTask.getInstance());
                    SdkPreferences.setSessionServiceActivated(context, false);
                }

                // Read before the tracking check so the disabled branch can still close an ended
                // session.
                SessionManager.SessionState sessionState = SessionManager.getSessionState(context);

                if(SdkPreferences.isSessionTrackingEnabled(context))
                {
                    long sessionTimeoutMillis = SdkPreferences.getSessionDuration(context);
                    Date newLastResumeTime = new Date();
                    Logger.d(TAG, "Session state on resume: [" + Iso8601.toPrintableString(sessionState.getSessionStartDate()) + " - " + Iso8601.toPrintableString(sessionState.getSessionEndDate()) + "]");
                    // Three cases: an ended session, an open session that may have outlived the
                    // timeout, or no session at all.
                    if(sessionState.getSessionStartDate() != null)
                    {
                        if(sessionState.getSessionEndDate() != null)
                        {
                            // the session has an end date and needs to be ended.
                            Logger.d(TAG, "Ending the timed out session and starting a new one at " + Iso8601.toPrintableString(newLastResumeTime));
                            // The resume time is passed to endSession as the point to start the
                            // new session.
                            SessionManager.endSession(context, sessionState, newLastResumeTime);
                        }
                        else
                        {
                            // a session without an end date that outlived the timeout indicates an app crash
                            Date previousLastResumeTime = SdkPreferences.getLastResumeTime(context);
                            // Example: with a 20 minute timeout (1,200,000 ms), a previous resume
                            // at 10:00 and this resume at 10:30 differ by 1,800,000 ms, which
                            // counts as a crash. A gap exactly equal to the timeout, or no stored
                            // resume time, keeps the session.
                            if(previousLastResumeTime != null && newLastResumeTime.getTime() - previousLastResumeTime.getTime() > sessionTimeoutMillis)
                            {
                                Logger.d(TAG, "Application crash detected. Ending the timed out session and starting a new one at " + Iso8601.toPrintableString(newLastResumeTime));
                                // The synthetic session runs from the previous resume to one
                                // timeout later, e.g. 10:00 to 10:20.
                                SessionManager.SessionState tempSessionState = new SessionManager.SessionState(previousLastResumeTime, new Date(previousLastResumeTime.getTime() + sessionTimeoutMillis));
                                SessionManager.endSession(context, tempSessionState, newLastResumeTime);
                            }
                            else
                            {
                                Logger.d(TAG, "Keeping current session. New on resume time is: " + Iso8601.toPrintableString(newLastResumeTime));
                                SdkPreferences.setLastResumeTime(context, newLastResumeTime);
                                SdkPreferences.setLastPauseTime(context, null);
                            }
                        }
                    }
                    else
                    {
                        Logger.d(TAG, "No session was detected. Starting a new session at: " + Iso8601.toPrintableString(newLastResumeTime));
                        // No start date means there is no session yet.
                        SessionManager.startSession(context, newLastResumeTime);
                    }
                }
                else
                {
                    // terminate an existing ended session when session tracking is disabled.
                    if(sessionState.getSessionStartDate() != null && sessionState.getSessionEndDate() != null)
                    {
                        // Passes null where the tracking branch passes the new resume time.
                        SessionManager.endSession(context, sessionState, null);
                    }
                }
                Logger.d(TAG, "SDK onResume end");
            }
        });
    }

    /**
     * Used to determine whether the SDK has been stopped.
     * 
     * @param context
     *            The context.
     * 
     * @return True if the SDK has been stopped. False otherwise.
     */
    public static boolean isSdkStopped(Context context)
    {
        return RegistrationClientImpl.isSdkStopped(context);
    }
    
    /**
     * Restarts the SDK.
     * 
     * @param context
     *            The application context.
     */
    static void restart(Context context)
    {
        Logger.d(TAG, "Restarting SDK");
        
        // A restart always clears user data before starting again.
        stopSdk(context, true);
        startSdk(context);
    }

    /**
     * Starts the SDK.
     *
     * @param context
     *            The application context.
     */
    static void startSdk(Context context)
    {
        MceApplication.restart(context);
    }

    /**
     * Stops the SDK.
     * 
     * @param context
     *            The application context.
     * @param clearUserData
     *            True if persisted user data should be cleared.
     */
    static void stopSdk(Context context, boolean clearUserData)
    {
        // Alarms are disabled whether or not user data is cleared.
        AlarmHelper.disableSdkAlarms(context);
        
        if(clearUserData)
        {
            clearData(context);

            // The registration change is broadcast only when data was cleared.
            DeliveryChannel.broadcastFeedback(
                    context,
                    Constants.Feedback.BroadcastAction.SDK_REGISTRATION_CHANGED,
                    null,
                    null);
        }

        // The stopped flag is set last, after clearing and broadcasting.
        RegistrationClientImpl.setSdkStopped(context, true);
    }
}
