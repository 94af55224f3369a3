package com.ibm.mce.sdk.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Schedules the SDK's jobs with the JobScheduler. A job class has one job id, so scheduling it
 * again replaces the queued one. The job's extras carry its class name and the string extras of
 * the work, which MceJobService hands to the job as its details.
 */
public class MceJobManager {

    private static final String TAG = "MceJobManager";

    static final String JOB_CLASS = "com.ibm.mce.sdk.job.CLASS";
    static final String JOB_DETAILS = "com.ibm.mce.sdk.job.DETAILS";
    static final String JOB_ATTEMPT = "com.ibm.mce.sdk.job.ATTEMPT";

    public static void scheduleOneTimeJob(Context context, MceSdkOneTimeJob job, Bundle extras) {
        schedule(context, newJobExtras(job.getClass(), extras), 0, 0);
    }

    /**
     * @param replace true to schedule it anew even if it is queued already.
     */
    public static void scheduleRepeatingJob(Context context, MceSdkRepeatingJob job, Bundle extras, boolean replace) {
        if (!replace && isQueued(context, job.getClass())) {
            return;
        }
        schedule(context, newJobExtras(job.getClass(), extras), 0, job.getRepeatInterval(context));
    }

    /**
     * Schedules again each registered job that the JobScheduler no longer holds.
     */
    public static void validateJobs(Context context) {
        JobScheduler scheduler = getScheduler(context);
        for (JobInfo jobInfo : MceJobRegistry.getInstance(context).getJobs()) {
            if (scheduler.getPendingJob(jobInfo.getId()) == null) {
                Logger.d(TAG, "Rescheduling lost job " + jobInfo.getExtras().getString(JOB_CLASS));
                scheduler.schedule(jobInfo);
            }
        }
    }

    public static boolean isQueued(Context context, Class<?> jobClass) {
        return getScheduler(context).getPendingJob(getJobId(jobClass.getName())) != null;
    }

    public static void cancelJob(Context context, Class<?> jobClass) {
        int jobId = getJobId(jobClass.getName());
        getScheduler(context).cancel(jobId);
        MceJobRegistry.getInstance(context).unregister(jobId);
    }

    private static int getJobId(String jobClassName) {
        return jobClassName.hashCode();
    }

    /**
     * Runs the job of these extras again after the delay, as the given attempt.
     */
    static void scheduleAgain(Context context, PersistableBundle jobExtras, long delay, int attempt) {
        PersistableBundle extras = new PersistableBundle(jobExtras);
        extras.putInt(JOB_ATTEMPT, attempt);
        schedule(context, extras, delay, 0);
    }

    /**
     * A one-time job that ran to its end is no longer the SDK's.
     */
    static void jobEnded(Context context, int jobId) {
        JobInfo jobInfo = MceJobRegistry.getInstance(context).get(jobId);
        if (jobInfo != null && !jobInfo.isPeriodic()) {
            MceJobRegistry.getInstance(context).unregister(jobId);
        }
    }

    static Map<String, String> getDetails(PersistableBundle jobExtras) {
        PersistableBundle detailsBundle = jobExtras.getPersistableBundle(JOB_DETAILS);
        if (detailsBundle == null) {
            return null;
        }
        Map<String, String> details = new HashMap<String, String>();
        for (String key : detailsBundle.keySet()) {
            details.put(key, detailsBundle.getString(key));
        }
        return details;
    }

    // The string extras, also those of a nested bundle, become the job's details.
    private static PersistableBundle newJobExtras(Class<?> jobClass, Bundle extras) {
        PersistableBundle jobExtras = new PersistableBundle();
        jobExtras.putString(JOB_CLASS, jobClass.getName());
        if (extras != null) {
            PersistableBundle details = new PersistableBundle();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Bundle) {
                    Bundle nested = (Bundle) value;
                    for (String nestedKey : nested.keySet()) {
                        details.putString(nestedKey, nested.getString(nestedKey));
                    }
                } else if (value instanceof String) {
                    details.putString(key, (String) value);
                }
            }
            jobExtras.putPersistableBundle(JOB_DETAILS, details);
        }
        return jobExtras;
    }

    private static void schedule(Context context, PersistableBundle jobExtras, long delay, long repeatInterval) {
        String jobClass = jobExtras.getString(JOB_CLASS);
        JobInfo.Builder builder = new JobInfo.Builder(getJobId(jobClass), new ComponentName(context, MceJobService.class))
                .setExtras(jobExtras);
        if (repeatInterval > 0) {
            builder.setPeriodic(repeatInterval);
        } else {
            builder.setMinimumLatency(delay);
        }
        JobInfo jobInfo = builder.build();
        int result = getScheduler(context).schedule(jobInfo);
        Logger.d(TAG, "Scheduled " + jobClass + " in " + delay + " ms: " + (result == JobScheduler.RESULT_SUCCESS));
        if (result == JobScheduler.RESULT_SUCCESS) {
            MceJobRegistry.getInstance(context).register(jobInfo);
        }
    }

    private static JobScheduler getScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
