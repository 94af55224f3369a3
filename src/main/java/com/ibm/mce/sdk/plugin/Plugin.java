package com.ibm.mce.sdk.plugin;

import android.content.Context;

/**
 * A plug-in of the SDK that keeps data of its own.
 */
public interface Plugin {

    void clearData(Context context);
}
