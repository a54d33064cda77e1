/*
 * Stores string values on disk under string keys, one UTF-8 file per key named by the MD5 hex of
 * the key, inside an ACache folder of the app's files directory. A single lazily built instance
 * serves all callers, and put and getAsString synchronize on it, so reads and writes through it do
 * not interleave. Write and read failures are logged and swallowed, and a failed read returns null
 * just like a missing key.
 */
package com.turing.framework.utils;

import com.turing.framework.base.BaseApplication;
import com.turing.framework.utils.secururity.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Small values kept on disk by key, one file each, in the app's files folder (so they outlast
 * restarts and clearing the cache).
 */
public class ACache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static ACache instance;

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static synchronized ACache getInstance() {
        if (instance == null) {
            // Built on first call, so the application object must already be set, or getFilesDir
            // cannot be reached.
            instance = new ACache(new File(BaseApplication.getInstance().getFilesDir(), "ACache"));
        }
        return instance;
    }

    /** Stores value under key; a null value removes the key. */
    public synchronized void put(String key, String value) {
        File file = fileOf(key);
        if (value == null) {
            // Deleting a file that does not exist just returns false, so removing an absent key is
            // harmless.
            file.delete();
            return;
        }
        // Creates the folder on the first write.
        mDir.mkdirs();
        OutputStream out = null;
        try {
            // Opening the stream truncates any earlier value, so put replaces the value and never
            // appends to it.
            out = new FileOutputStream(file);
            out.write(value.getBytes(UTF_8));
        } catch (IOException e) {
            Logger.d("ACache", "cannot write " + key + ": " + e);
        } finally {
            close(out);
        }
    }

    /** The value stored under key, or null when there is none. */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The whole file is gathered before decoding, so a multi-byte character split across
            // two 1024-byte reads still decodes correctly.
            return new String(bytes.toByteArray(), UTF_8);
        } catch (IOException e) {
            Logger.d("ACache", "cannot read " + key + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    private File fileOf(String key) {
        // Hashing turns any key, even one containing slashes, into a flat file name, and distinct
        // keys get distinct files unless their MD5 values collide.
        return new File(mDir, MD5Utils.signature(key));
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
