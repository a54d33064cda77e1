/*
 * Lazily builds one BluetoothClient on MyApplication's instance and returns that same client to
 * every caller; synchronized so two first calls can't create two clients.
 */
package com.alroren.lockmanager.common;

import com.alroren.lockmanager.views.activity.MyApplication;
import com.inuker.bluetooth.library.BluetoothClient;

/**
 * Holds the application's one Bluetooth client.
 */
public class ClientManager {

    private static BluetoothClient mClient;

    public static synchronized BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient(MyApplication.getInstance());
        }
        return mClient;
    }
}
