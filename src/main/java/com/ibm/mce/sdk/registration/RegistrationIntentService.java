/*
 * The service path of registration. It names RegistrationJob as its job class and, when run as
 * wakeful work, passes the intent extras to the same RegistrationJob.register call, so both paths
 * store the same keys and send the same request.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.content.Intent;

import com.ibm.mce.sdk.wi.AlarmListener;
import com.ibm.mce.sdk.wi.WakefulIntentService;

import java.util.Map;

/**
 * Registers the device as wakeful work; where jobs can run, RegistrationJob does it instead.
 */
public class RegistrationIntentService extends WakefulIntentService implements AlarmListener {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    public Class<?> getJobClass(Context context) {
        return RegistrationJob.class;
    }

    @Override
    protected void doWakefulWork(Intent intent, Map<String, String> intentExtras) {
        RegistrationJob.register(getApplicationContext(), intentExtras);
    }
}
