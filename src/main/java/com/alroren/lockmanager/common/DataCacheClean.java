/*
 * Measures and empties the app's internal and external cache directories by walking them
 * recursively, and formatFileSize turns the byte total into a short label for display.
 */
package com.alroren.lockmanager.common;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal and external).
 */
public class DataCacheClean {

    public static long getAppCacheSize(Context context) {
        // getExternalCacheDir returns null when external storage isn't available; getFolderSize
        // counts a null folder as 0 bytes.
        return getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * e.g. "512B", "1.5K", "2.3M", "1.1G".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // Example: 1536 bytes gives 1.5 and prints "1.5K"; 3,145,728 bytes is 3072 K, which is not
        // under 1024, so it goes on to 3.0 and prints "3.0M".
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fK", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fM", mb);
        }
        return String.format(Locale.US, "%.1fG", mb / 1024.0);
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error or when listing isn't allowed, so such a folder
        // adds nothing to the total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied before the delete because File.delete fails on a non-empty
                // directory; the top folder passed in is kept, only its contents go.
                deleteContents(child);
                child.delete();
            }
        }
    }
}
