/*
 * Stands in for CompressHelper (com.nanchen.compresshelper), which no registry serves: makes a
 * smaller JPEG copy of a picture in the app's cache folder.
 */
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CompressHelper {

    /** The copy's longer side is at most this many pixels. */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private final Context mContext;

    private CompressHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CompressHelper getDefault(Context context) {
        return new CompressHelper(context);
    }

    /**
     * Decodes the picture scaled down so that its longer side is at most MAX_SIDE and writes it
     * as a JPEG into the cache folder. A file that is no picture, or whose copy can't be written,
     * is returned as it is.
     */
    public File compressToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return file;
        }
        // Decoding at a power of two is cheap; the rest is scaled exactly.
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }
        int decodedLonger = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedLonger > MAX_SIDE) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / decodedLonger,
                    bitmap.getHeight() * MAX_SIDE / decodedLonger, true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        OutputStream out = null;
        try {
            File target = File.createTempFile(base + "_compressed_", ".jpg", mContext.getCacheDir());
            out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            return target;
        } catch (IOException e) {
            return file;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
