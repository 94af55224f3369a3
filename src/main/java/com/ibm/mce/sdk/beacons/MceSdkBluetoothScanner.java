package com.ibm.mce.sdk.beacons;

/**
 * The scanner that ran a scan, as its BluetoothScanFinishTask is given it.
 */
public interface MceSdkBluetoothScanner {
}
