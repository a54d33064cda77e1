/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: answer of
 * BluetoothClient.write, on the main thread.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {

    /** code 0 when the device took the value. */
    void onResponse(int code);
}
