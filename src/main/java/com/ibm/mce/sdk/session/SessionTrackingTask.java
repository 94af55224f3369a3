package com.ibm.mce.sdk.session;

import com.ibm.mce.sdk.task.MceSdkOneTimeTask;

/**
 * Started on pause: its job records the session's end once the session timeout has passed.
 */
public class SessionTrackingTask extends MceSdkOneTimeTask {

    private static final SessionTrackingTask INSTANCE = new SessionTrackingTask();

    private SessionTrackingTask() {
        super(new SessionTrackingJob(), new SessionTrackingJob());
    }

    public static SessionTrackingTask getInstance() {
        return INSTANCE;
    }
}
