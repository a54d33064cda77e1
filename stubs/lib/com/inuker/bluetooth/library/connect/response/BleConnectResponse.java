/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: answer of
 * BluetoothClient.connect, on the main thread.
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {

    /** code 0 with the device's services, or a non-zero code and null when it could not connect. */
    void onResponse(int code, BleGattProfile profile);
}
