/*
 * Starts registration as a one-time scheduled task, pairing a registration alarm listener with a
 * registration job in one shared task object.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;

import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.task.MceSdkOneTimeTask;
import com.ibm.mce.sdk.task.MceSdkTaskScheduler;
import com.ibm.mce.sdk.wi.AlarmListener;

import java.util.Map;

public class RegistrationTask extends MceSdkOneTimeTask {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /**
     * Built once when the class loads; every start call schedules this same task object.
     */
    private static final RegistrationTask INSTANCE = new RegistrationTask(new RegistrationIntentService(), new RegistrationJob());

    public RegistrationTask (AlarmListener alarmReceiver, final MceSdkOneTimeJob oneTimeJob) {
        super(alarmReceiver, oneTimeJob);
    }

    public static void start(Context context, Map<String, String> extraParams) {
        // Hands the shared task and caller-supplied extra parameters to the scheduler; the final
        // argument is passed as true on every start.
        MceSdkTaskScheduler.startOneTimeTask(context, INSTANCE, extraParams, true);
    }
}
