package com.ibm.mce.sdk.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.ibm.mce.sdk.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the SDK job that a scheduled job's extras name, with the work's extras as its details.
 */
public class MceJobService extends JobService {

    private static final String TAG = "MceJobService";

    // The running jobs with their details, by job id, for onStopJob.
    private final Map<Integer, Object[]> runningJobs = new ConcurrentHashMap<Integer, Object[]>();

    @Override
    @SuppressWarnings("unchecked")
    public boolean onStartJob(final JobParameters params) {
        final String jobTag = params.getExtras().getString(MceJobManager.JOB_CLASS);
        final MceSdkJob<Object> job;
        try {
            job = (MceSdkJob<Object>) Class.forName(jobTag).newInstance();
        } catch (Exception e) {
            Logger.e(TAG, "Failed to create job " + jobTag, e);
            return false;
        }
        final Map<String, String> details = MceJobManager.getDetails(params.getExtras());
        runningJobs.put(params.getJobId(), new Object[]{job, details});
        Logger.d(TAG, "Starting job " + jobTag);
        if (job.isThreaded()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    job.startJob(MceJobService.this, MceJobService.this, details, params, jobTag);
                }
            }, jobTag).start();
            return true;
        }
        return job.startJob(this, this, details, params, jobTag);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onStopJob(JobParameters params) {
        Object[] running = runningJobs.remove(params.getJobId());
        if (running != null) {
            ((MceSdkJob<Object>) running[0]).endJob(this, running[1]);
        }
        return true;
    }

    /**
     * Finishes the job, or schedules it to run again after nextRunDelay milliseconds (-1 for
     * none). A failed run with no delay given runs again by the job's backoff plan, while the
     * plan has steps left.
     */
    public <T> void reportJobFinished(JobParameters params, T details, MceSdkJob<T> job, String jobTag, boolean success, long nextRunDelay) {
        runningJobs.remove(params.getJobId());
        PersistableBundle jobExtras = params.getExtras();
        int attempt = success ? 0 : jobExtras.getInt(MceJobManager.JOB_ATTEMPT, 0);
        long delay = nextRunDelay;
        if (!success && delay < 0) {
            long[] backoffPlan = job.getBackoffPlan(this);
            if (backoffPlan != null && attempt < backoffPlan.length) {
                delay = backoffPlan[attempt++];
            }
        }
        Logger.d(TAG, "Job " + jobTag + " finished: " + success + ", next run in " + delay + " ms");
        if (delay >= 0) {
            MceJobManager.scheduleAgain(this, jobExtras, delay, attempt);
        } else {
            MceJobManager.jobEnded(this, params.getJobId());
        }
        jobFinished(params, false);
    }
}
