/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: the codes
 * handed to responses and connect status listeners.
 */
package com.inuker.bluetooth.library;

public class Constants {

    /** Response code of a request that succeeded. */
    public static final int REQUEST_SUCCESS = 0;
    /** Response code of a request that failed (no connection, no characteristic, GATT error). */
    public static final int REQUEST_FAILED = -1;
    /** Response code of a request the device did not answer in time. */
    public static final int REQUEST_TIMEDOUT = -2;

    /** Connect status: the device is connected and its services are known. */
    public static final int STATUS_CONNECTED = 16;
    /** Connect status: the link to the device was closed or lost. */
    public static final int STATUS_DISCONNECTED = 32;
}
