/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: the
 * application context the Bluetooth library works with, set once at process start.
 */
package com.inuker.bluetooth.library;

import android.content.Context;

public class BluetoothContext {

    private static Context sContext;

    public static void set(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
