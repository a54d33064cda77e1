/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: access to
 * the phone's Bluetooth adapter and its devices.
 */
package com.inuker.bluetooth.library.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothUtils {

    /** The phone's adapter, or null when it has no Bluetooth. */
    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The device with the given address, or null when the phone has no Bluetooth. */
    public static BluetoothDevice getRemoteDevice(String mac) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter == null ? null : adapter.getRemoteDevice(mac);
    }
}
