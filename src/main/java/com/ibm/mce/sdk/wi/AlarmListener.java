package com.ibm.mce.sdk.wi;

import android.content.Context;

/**
 * The receiver of a task's wakeful work.
 */
public interface AlarmListener {

    /**
     * The MceSdkJob class that does the work as a scheduled job, or null to use the service.
     */
    Class<?> getJobClass(Context context);
}
