/*
 * Reports connectivity from the active network of the system connectivity service.
 */
package com.turing.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network connection.
 */
public class NetWorkUtil {

    /** Whether a network connection is up. */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, as in airplane mode, info is null and the result is false; a
        // network that is still connecting also gives false.
        return info != null && info.isConnected();
    }
}
