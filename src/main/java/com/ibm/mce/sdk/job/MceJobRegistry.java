/*
 * Keeps an in-memory, process-wide map from job id to the JobInfo last registered for it.
 * Scheduled jobs can be looked up, listed and dropped through it, and all of them can be cancelled
 * with the JobScheduler.
 */
package com.ibm.mce.sdk.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's scheduled jobs, by job id.
 */
public class MceJobRegistry {

    private static MceJobRegistry instance;

    /**
     * The concurrent map lets jobs be registered and removed from more than one thread. A later
     * register for the same id replaces the earlier JobInfo.
     */
    private final ConcurrentHashMap<Integer, JobInfo> jobs = new ConcurrentHashMap<Integer, JobInfo>();

    public static synchronized MceJobRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new MceJobRegistry();
        }
        return instance;
    }

    void register(JobInfo jobInfo) {
        jobs.put(jobInfo.getId(), jobInfo);
    }

    JobInfo get(int jobId) {
        return jobs.get(jobId);
    }

    void unregister(int jobId) {
        jobs.remove(jobId);
    }

    List<JobInfo> getJobs() {
        // Returns a snapshot copy, so callers can iterate while the map changes.
        return new ArrayList<JobInfo>(jobs.values());
    }

    /**
     * Cancels every job of the SDK and forgets them.
     */
    public void clear(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            // Cancels by the service a pending job targets rather than by the map, so pending jobs
            // that are missing from the map are cancelled too.
            if (MceJobService.class.getName().equals(jobInfo.getService().getClassName())) {
                scheduler.cancel(jobInfo.getId());
            }
        }
        jobs.clear();
    }
}
