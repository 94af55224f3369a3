package com.ibm.mce.sdk.job;

/**
 * A job that runs once each time it is scheduled.
 */
public interface MceSdkOneTimeJob<T> extends MceSdkJob<T> {
}
