/*
 * Forwards debug messages to Android's log.
 */
package com.turing.framework.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
