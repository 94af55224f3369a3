package com.ibm.mce.sdk.task;

import android.content.Context;

import com.ibm.mce.sdk.job.MceJobManager;
import com.ibm.mce.sdk.wi.BaseAlarmReceiver;
import com.ibm.mce.sdk.wi.WakefulIntentService;

import java.util.Map;

public class MceSdkTaskScheduler {

    /**
     * Registers the task's listener and sends it the work with the extras.
     *
     * @param replaceQueued true to replace a queued run of the task; false leaves a queued run
     *                      as it is.
     */
    public static void startOneTimeTask(Context context, MceSdkOneTimeTask task, Map<String, String> extras, boolean replaceQueued) {
        BaseAlarmReceiver.registerListener(task.getAlarmListener());
        if (!replaceQueued && MceJobManager.isQueued(context, task.getOneTimeJob().getClass())) {
            return;
        }
        WakefulIntentService.sendWakefulWork(context, task.getAlarmListener().getClass(), extras);
    }

    public static void cancelQueuedTask(Context context, MceSdkOneTimeTask task) {
        MceJobManager.cancelJob(context, task.getOneTimeJob().getClass());
    }
}
