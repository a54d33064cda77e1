/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: told on the
 * main thread when a device's link comes up or goes down.
 */
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {

    /** status is Constants.STATUS_CONNECTED or Constants.STATUS_DISCONNECTED. */
    void onConnectStatusChanged(String mac, int status);
}
