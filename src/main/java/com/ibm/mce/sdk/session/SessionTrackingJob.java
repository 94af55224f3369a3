/*
 * Checks whether the session has timed out since the last pause. When both a pause time and a
 * session start are stored, it computes the time left until the pause plus the session duration.
 * If some time is left, it asks to run again after that delay; otherwise it stores the pause time
 * as the session's end. It always reports success and has no backoff plan.
 */
package com.ibm.mce.sdk.session;

import android.app.job.JobParameters;
import android.content.Context;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.AlarmListener;

import java.util.Date;

/**
 * Runs after a pause: once the session timeout has passed since the pause, the pause time becomes
 * the session's end; before that, it asks to run again when it will have passed.
 */
public class SessionTrackingJob implements MceSdkOneTimeJob<Object>, AlarmListener {

    private static final String TAG = "SessionTrackingJob";

    @Override
    public Class<?> getJobClass(Context context) {
        return SessionTrackingJob.class;
    }

    @Override
    public boolean startJob(Context context, MceJobService svc, Object details, JobParameters param, String jobTag) {
        long nextRunDelay = -1;
        Date lastPauseTime = SdkPreferences.getLastPauseTime(context);
        if (lastPauseTime != null && SdkPreferences.getSessionStartDate(context) != null) {
            // For example, a pause at time P, a duration of 1200000 ms and now at P + 200000 leave
            // 1000000 ms, which becomes the delay of the next run; at P + 1200000 or later the
            // session ends at P.
            long remaining = lastPauseTime.getTime() + SdkPreferences.getSessionDuration(context) - System.currentTimeMillis();
            if (remaining > 0) {
                nextRunDelay = remaining;
            } else {
                Logger.d(TAG, "Session timed out; it ended at the last pause");
                SdkPreferences.setSessionEndDate(context, lastPauseTime);
            }
        }
        svc.reportJobFinished(param, details, this, jobTag, true, nextRunDelay);
        return false;
    }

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
}
