package com.ibm.mce.sdk.wi;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ibm.mce.sdk.job.MceJobManager;
import com.ibm.mce.sdk.job.MceSdkJob;
import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.job.MceSdkRepeatingJob;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>WakefulIntentService</code> is an abstract base class used to create intent services that require
 * CPU to remain running while performing work.
 * <p>
 * If SDK version is at least 21, the listener registered for the target class is looked up first. If no listener
 * exists, nothing is done. If the listener provides a job class, that job is scheduled through {@link MceJobManager}
 * instead of starting the service.
 * <p>
 * Otherwise a {@link MceSdkWakeLock} identified by the service class name is acquired and the service is started.
 * The lock is released right away if the service could not be started, or else after
 * <code>doWakefulWork</code> has returned.
 * <p>
 * The <code>acquireLock</code> and <code>releaseLock</code> methods acquire and release a lock identified
 * by the given lock ID.
 * <p>
 * To use this class, you create a subclass and implement the doWakefulWork method.
 */
public abstract class WakefulIntentService
    extends IntentService
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    private static final String TAG = "WakefulIntentService";
    
    static final String SERVICE_TAG = "com.ibm.mce.WakefulIntentService";

    
    /**
     * Abstract constructor of WakefulIntentService.
     * @param name used to Name the worker thread.
     */
    public WakefulIntentService(String name)
    {
        super(name);
        
        // make sure intents are redelivered if this service is killed
        setIntentRedelivery(true);
    }

    /**
     * Send work in the form of an <code>Intent</code> to a <code>WakefulIntentService</code>.
     * @param context the calling <code>Context</code>.
     * @param intent The <code>Intent</code> to be sent to the <code>WakefulIntentService</code>.
     */
    public static void sendWakefulWork(Context context, Intent intent)
    {
        // The intent must name an explicit component; its class name is both the listener lookup
        // key and the wake lock ID.
        String className = intent.getComponent()
                                 .getClassName();
        Logger.d(TAG, "Found listener class: " + className);
        
        // check if a job can be used instead of the service
        Logger.d(TAG, "OS version is " + Build.VERSION.SDK_INT);
        // From API 21 a scheduled job may replace the service. Any exception in this block is
        // caught below, and execution falls through to the wake lock and startService path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Logger.d(TAG, "Trying to use job first...");
            try
            {
                AlarmListener alarmListener = BaseAlarmReceiver.getListener(className);
                if(alarmListener == null)
                {
                    Logger.d(TAG, "Listener does not exist: " + className);
                    // Returns without starting the service or taking a lock, so on API 21 and
                    // later an unregistered listener gets no work at all.
                    return;
                }

                // check if an implementation of a job class exists, and then instantiate and schedule it
                Class<?> jobClass = alarmListener.getJobClass(context);
                if(jobClass != null)
                {
                    Logger.d(TAG, "Found listener job class: " + jobClass);

                    if(jobClass != null)
                    {
                        Logger.d(TAG, "Scheduling job " + jobClass);

                        // found job class, so schedule it
                        MceSdkJob job = (MceSdkJob) jobClass.newInstance();
                        // Any job that is not a one-time job is cast to a repeating job. A class
                        // that is neither throws ClassCastException, which sends the work down the
                        // service path. newInstance needs an accessible no-argument constructor.
                        if(job instanceof MceSdkOneTimeJob)
                        {
                            // getExtras includes the nested SERVICE_TAG bundle when the Class/Map
                            // overload built the intent.
                            MceJobManager.scheduleOneTimeJob(context, (MceSdkOneTimeJob) job, intent.getExtras());
                        }
                        else
                        {
                            MceJobManager.scheduleRepeatingJob(context, (MceSdkRepeatingJob) job, intent.getExtras(), true);
                        }
                        // Returns before any wake lock is acquired; the job runs without this
                        // class's lock.
                        return;
                    }
                    Logger.d(TAG, "No job class found. Quiting");
                }
                else
                {
                    Logger.d(TAG, "Listener has no Job implementation. Using service instead");
                }
            }
            catch(Exception e)
            {
                Logger.d(TAG, "Failed to instantiate listener " + className, e);
            }
        }
        
        // The lock is taken before startService so the device stays awake until the service runs.
        // Its ID, the component class name, matches getClass().getName() in onStartCommand and
        // onHandleIntent only when the intent targets that exact class.
        MceSdkWakeLock
            .acquire(context.getApplicationContext(), false, intent.getComponent()
                                                                   .getClassName());
        try
        {
            // startService returns null when the service does not exist. onHandleIntent would then
            // never run to release the lock, so it is released here.
            ComponentName comp = context.startService(intent);
            // relinquish lock if name is null
            Logger.d(TAG, "Starting service for listener " + className + ". Got component " + comp);
            if(comp == null)
            {
                releaseLock(context, intent.getComponent()
                                           .getClassName());
            }
        }
        catch(Exception secEx)
        {
            // startService may throw, for example SecurityException. The service will not run, so
            // the lock acquired above must be released here.
            releaseLock(context, intent.getComponent()
                                       .getClassName());
        }
    }

    /**
     * Acquire the lock on the CPU.
     * @param context the calling context.
     * @param lockId uniquely identifies the lock.
     */
    public static void acquireLock(Context context, String lockId)
    {
        // Uses the given context as is, whereas sendWakefulWork passes the application context.
        MceSdkWakeLock
            .acquire(context, false, lockId);
    }

    /**
     * Relinquish the lock on the CPU.
     * @param context the calling context.
     * @param lockId uniquely identifies the lock, same as the value passed to the <code>acquireLock</code> method.
     */
    public static void releaseLock(Context context, String lockId)
    {
        MceSdkWakeLock.release(context, lockId);
    }

    /**
     * This method is called while handling the intent.  Subclasses must implement their work here.
     * @param intent the intent (from <code>sendWakefulWork(Context, Intent)</code>).
     * @param intentExtras the intent extras, or null if there are none.
     */
    protected abstract void doWakefulWork(Intent intent, Map<String,String> intentExtras);

    /**
     * Send work in the form of an <code>Intent</code> to a <code>WakefulIntentService</code> class.
     * @param context the calling <code>Context</code>.
     * @param clazz Recipient <code>WakefulIntentService</code> class that will receive the intent.
     */
    public static void sendWakefulWork(Context context, Class<?> clazz)
    {
        sendWakefulWork(context, clazz, null);
    }
    
    /**
     * Send work in the form of an <code>Intent</code> to a <code>WakefulIntentService</code> class.
     * @param context the calling <code>Context</code>.
     * @param clazz Recipient <code>WakefulIntentService</code> class that will receive the intent.
     * @param intentExtras the extra parameters to package and pass in the intent to the wakeful intent service.
     */
    public static void sendWakefulWork(Context context, Class<?> clazz, Map<String,String> intentExtras)
    {
        Intent intent = new Intent(context, clazz);
        // Extras travel as one nested Bundle under SERVICE_TAG, holding String values only. A null
        // map adds no bundle, so doWakefulWork gets null. An empty map gives an empty bundle, so
        // doWakefulWork gets an empty map.
        if(intentExtras != null)
        {
            // set the intent extras in the bundle
            Bundle intentExtrasBundle = new Bundle();
            for(String key : intentExtras.keySet())
            {
                intentExtrasBundle.putString(key, intentExtras.get(key));
            }

            intent.putExtra(SERVICE_TAG, intentExtrasBundle);
        }
        sendWakefulWork(context, intent);
    }
    
    /**
     * Do the work of the service in a separate thread.  The CPU is already held.
     * <p>This implementation:
     * <ol>
     * <li>invokes doWakefulWork for the Intent, if not null, and then</li>
     * <li>releases the lock identified by the service class name.</li>
     * </ol>
     * @param intent intent passed into service by Android OS.
     */
    @Override
    protected final void onHandleIntent(Intent intent)
    {
        // Returns before the try, so the finally release below does not run for a null intent.
        if(intent == null)
            return;
        try
        {
            // retrieve intent extras for this intent
            Map<String,String> intentExtras = null;
            // Only intents built by the Class/Map overload carry this bundle; other intents give a
            // null map even if they have plain extras.
            Bundle intentExtrasBundle = intent.getBundleExtra(SERVICE_TAG);
            if(intentExtrasBundle != null)
            {
                Logger.d(TAG, "Found intent extras: " + intentExtrasBundle.size());
                intentExtras = new HashMap<String,String>();
                for(String key : intentExtrasBundle.keySet())
                {
                    intentExtras.put(key, intentExtrasBundle.getString(key));
                    Logger.d(TAG, "Intent extra " + key + ": " + intentExtrasBundle.getString(key));
                }
            }
            else
            {
                Logger.d(TAG, "Intent extras are null");
            }

            doWakefulWork(intent, intentExtras);
        }
        catch(Throwable e)
        {
            // Throwable is caught so a failing doWakefulWork cannot skip the release; the intent
            // is treated as handled and is not retried.
            Logger.e(TAG, "Unexpected error", e);
        }
        finally
        {
            // Releases by the runtime class name, the same ID onStartCommand acquired under.
            MceSdkWakeLock.release(getApplicationContext(), getClass()
                               .getName());
        }
    }

    /*
    * (non-Javadoc)
    * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Acquired before super.onStartCommand queues the intent for the worker thread, so the
        // lock is held from delivery until onHandleIntent releases it. The flag tells
        // MceSdkWakeLock whether this start is a redelivery.
        MceSdkWakeLock
            .acquire(getApplicationContext(), (flags & START_FLAG_REDELIVERY) != 0, getClass().getName());
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT matches setIntentRedelivery(true): if the process is killed, the
        // intent is delivered again.
        return START_REDELIVER_INTENT;
    }
}
