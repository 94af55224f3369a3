/*
 * Gives every registration queue manager the same lazily created registration task queue, so all
 * of them share one queue.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;

import com.ibm.mce.sdk.queue.QueueManger;

public class RegistrationQueueManger extends QueueManger {

	private static RegistrationTasksQueue rqInstance;

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";


	/**
	 * Synchronized on the class so concurrent first calls create only one queue; the Context from
	 * the first call is the one used to build it.
	 */
	public static final synchronized RegistrationTasksQueue getRegistrationQueue(Context context) {
		if (rqInstance == null) {
			rqInstance = new RegistrationTasksQueue(context);
		}
		return rqInstance;
	}

	public RegistrationQueueManger(Context context) {
		super(context, RegistrationQueueManger.getRegistrationQueue(context));
	}
}
