package com.ibm.mce.sdk.apiinternal;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.QueuedAttributesClient;

/**
 * SDK clients for the SDK's own plug-ins.
 */
public class MceSdkInternal {

    public static QueuedAttributesClient getQueuedAttributesClient() {
        return MceSdk.getQueuedAttributesClient();
    }
}
