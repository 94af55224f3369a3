package com.ibm.mce.sdk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;

import com.ibm.mce.sdk.job.MceJobService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the system's part for scheduled jobs, which Robolectric does not run: each pending job is
 * taken off the scheduler (a one-time job leaves it when it starts) and MceJobService is started
 * for it; this waits until the job reports that it finished.
 */
public final class Jobs {

    private Jobs() {
    }

    public static List<JobInfo> pending(Context context) {
        return context.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    /** Runs the jobs pending now and returns how many ran. */
    public static int runPending(Context context) throws InterruptedException {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = new ArrayList<JobInfo>(scheduler.getAllPendingJobs());
        for (JobInfo job : jobs) {
            if (!job.isPeriodic()) {
                scheduler.cancel(job.getId());
            }
            run(job);
        }
        return jobs.size();
    }

    public static MceJobService run(JobInfo job) throws InterruptedException {
        MceJobService service = Robolectric.setupService(MceJobService.class);
        boolean goesOn = service.onStartJob(parameters(job.getId(), job.getExtras()));
        for (int i = 0; goesOn && !shadowOf(service).getIsJobFinished() && i < 300; i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return service;
    }

    // JobParameters has no public constructor: the widest one is filled by type.
    private static JobParameters parameters(int jobId, PersistableBundle extras) {
        Constructor<?> widest = null;
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || constructor.getParameterCount() > widest.getParameterCount()) {
                widest = constructor;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = extras;
            }
        }
        try {
            widest.setAccessible(true);
            return (JobParameters) widest.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
