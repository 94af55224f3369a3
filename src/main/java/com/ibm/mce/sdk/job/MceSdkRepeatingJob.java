package com.ibm.mce.sdk.job;

import android.content.Context;

/**
 * A job that runs periodically until it is cancelled.
 */
public interface MceSdkRepeatingJob<T> extends MceSdkJob<T> {

    long getRepeatInterval(Context context);
}
