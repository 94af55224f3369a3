package com.ibm.mce.sdk.task;

import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.wi.AlarmListener;

/**
 * A piece of wakeful work: the listener that receives it and the job that does it.
 */
public class MceSdkOneTimeTask {

    private final AlarmListener alarmListener;
    private final MceSdkOneTimeJob oneTimeJob;

    public MceSdkOneTimeTask(AlarmListener alarmListener, MceSdkOneTimeJob oneTimeJob) {
        this.alarmListener = alarmListener;
        this.oneTimeJob = oneTimeJob;
    }

    public AlarmListener getAlarmListener() {
        return alarmListener;
    }

    public MceSdkOneTimeJob getOneTimeJob() {
        return oneTimeJob;
    }
}
