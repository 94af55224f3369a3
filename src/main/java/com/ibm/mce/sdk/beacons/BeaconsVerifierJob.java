/*
 * Runs the beacon verification from a one-time job when the BeaconsVerifier service could not be
 * started. startJob hands the context to BeaconsVerifier.runNext, which queues the repeating
 * one-minute check, then reports the job finished at once. The job has no backoff plan and does
 * nothing in endJob.
 */
package com.ibm.mce.sdk.beacons;

import android.app.job.JobParameters;
import android.content.Context;

import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkOneTimeJob;

/**
 * BeaconsVerifierJob class implements job that need to verify if bluetooth scanner can be enabled.
 */
public class BeaconsVerifierJob implements MceSdkOneTimeJob<Object> {
    public static final String COPYRIGHT = "\n" +
            "\n" +
            "Licensed Materials - Property of Example Vendor\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "© Copyright Example Vendor 2018, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Vendor\n" +
            "\n";

    @Override
    public void endJob(MceJobService svc, Object details) {

    }

    @Override
    public long[] getBackoffPlan(Context context) {
        return null;
    }

    @Override
    public boolean isThreaded() {
        return false;
    }

    @Override
    public boolean startJob(Context context, MceJobService svc, Object details, JobParameters param, String jobTag) {
        // The check runs later on the handler; the job only queues it, so it can report completion
        // right away.
        BeaconsVerifier.runNext(context);
        svc.reportJobFinished(param, details, this, jobTag, true, -1L);
        return false;
    }
}
