package com.turing.framework.utils;

import android.os.Environment;

/**
 * The external storage.
 */
public class SDCardUtils {

    /** The external storage directory's path, without a trailing separator. */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
