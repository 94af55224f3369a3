package com.ibm.mce.sdk.job;

import android.app.job.JobParameters;
import android.content.Context;

/**
 * Work that MceJobService runs as a scheduled job. The details are the extras that the work was
 * sent with.
 */
public interface MceSdkJob<T> {

    /**
     * Starts the job; true while it goes on after this returns.
     */
    boolean startJob(Context context, MceJobService svc, T details, JobParameters param, String jobTag);

    void endJob(MceJobService svc, T details);

    /**
     * Delays in milliseconds before each retry of a failed run, or null for none.
     */
    long[] getBackoffPlan(Context context);

    /**
     * Whether startJob runs on a worker thread.
     */
    boolean isThreaded();
}
