// Stand-in for Zebra's MPact client, a device service that can't be had here. It holds the
// client id that a try sets (null until then).
package com.zebra.mpact.mpactclient;

import android.content.Context;

public class MPactClient {

    private static MPactClient instance;

    private volatile String clientId;

    public static synchronized MPactClient getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new MPactClient();
        }
        return instance;
    }

    public String getClientID() {
        return clientId;
    }

    public void setClientID(String clientId) {
        this.clientId = clientId;
    }
}
