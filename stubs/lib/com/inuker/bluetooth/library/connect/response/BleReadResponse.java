/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: answer of
 * BluetoothClient.read, on the main thread.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleReadResponse {

    /** code 0 with the characteristic's value, or a non-zero code and null. */
    void onResponse(int code, byte[] data);
}
