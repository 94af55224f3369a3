/*
 * Base for work run once a Bluetooth scan ends: subclasses implement run and read the context,
 * scanner and success flag kept here. The flag starts true and changes only through
 * setScanSuccessful, and the scanner stays null until setScanner is called.
 */
package com.ibm.mce.sdk.beacons;

import android.content.Context;

/**
 * Abstract class for tasks called when bluetooth scan finishes.
 */
public abstract class BluetoothScanFinishTask implements Runnable {
    public static final String COPYRIGHT = "\n" +
            "\n" +
            "Licensed Materials - Property of Example Vendor\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "© Copyright Example Vendor 2018, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Vendor\n" +
            "\n";

    protected boolean successful;
    protected MceSdkBluetoothScanner scanner;
    protected Context context;

    public BluetoothScanFinishTask(Context context) {
        this.context = context;
        successful = true;
    }

    public void setScanSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void setScanner(MceSdkBluetoothScanner scanner) {
        this.scanner = scanner;
    }

}
