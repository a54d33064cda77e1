/*
 * Decides from two dotted version strings whether an update is due, and fetches the package for
 * one. start downloads it with OkHttp on a new thread into the app's files folder, then on the UI
 * thread either shows a failure toast or launches the system package installer through a
 * FileProvider URI. Each download writes to the same file name, so a later one overwrites an
 * earlier package.
 */
package com.alroren.lockmanager.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.alroren.lockmanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Update checks and the download of a new package, which is then handed to the installer.
 */
public class DownloadUtils {

    private static final String AUTHORITY = "com.alroren.lockmanager.fileprovider";
    private static final String APK_NAME = "update.apk";

    private final Activity activity;

    public DownloadUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only when latest is a newer dotted version than installed, compared part by part as
     * numbers (a missing part counts as 0). Null or non-numeric versions give false.
     */
    public static boolean shouldUpdate(String installed, String latest) {
        if (installed == null || latest == null) {
            return false;
        }
        try {
            String[] current = installed.trim().split("\\.");
            String[] newest = latest.trim().split("\\.");
            // Example: installed "1.2" and latest "1.10" give parts [1,2] and [1,10]; part 0 is
            // equal, part 1 has 10 > 2, so true. "1.2" against "1.2.0" pads the missing part with
            // 0, every part is equal, and the loop ends with false.
            int length = Math.max(current.length, newest.length);
            for (int i = 0; i < length; i++) {
                int c = i < current.length ? Integer.parseInt(current[i].trim()) : 0;
                int n = i < newest.length ? Integer.parseInt(newest[i].trim()) : 0;
                if (n != c) {
                    return n > c;
                }
            }
        } catch (NumberFormatException e) {
            // Reached for any part that isn't an integer, such as the empty middle part of "1..2"
            // or a number too large for int.
            return false;
        }
        return false;
    }

    /**
     * Downloads the package on a background thread, then opens the installer on the main thread.
     */
    public void start(final String url) {
        // The background work, the failure toast and the installer launch all use the application
        // context; only runOnUiThread still goes through the activity.
        final Context appContext = activity.getApplicationContext();
        if (TextUtils.isEmpty(url)) {
            TipsUtil.show(activity, activity.getString(R.string.tips_download_failed));
            return;
        }
        TipsUtil.show(activity, activity.getString(R.string.tips_download_start));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = download(appContext, url);
                // Back on the main thread; a null file stands for every kind of failure inside
                // download.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file == null) {
                            TipsUtil.show(appContext, appContext.getString(R.string.tips_download_failed));
                        } else {
                            install(appContext, file);
                        }
                    }
                });
            }
        }).start();
    }

    private static File download(Context context, String url) {
        // getExternalFilesDir returns null when external storage is unavailable, so internal files
        // storage is the fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File file = new File(dir, APK_NAME);
        Response response = null;
        try {
            response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx status returns null before the file is opened, so an existing package
            // stays untouched.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Closing in finally releases the file even when a read or write throws; the outer
                // catch then removes the partial file.
                out.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes what was partly written so a broken package isn't left behind under
            // APK_NAME.
            file.delete();
            return null;
        } finally {
            if (response != null) {
                // Closing the response releases its connection on every path, including the early
                // null return.
                response.close();
            }
        }
    }

    private static void install(Context context, File file) {
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // is configured with a root that covers the file's folder.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed because the
        // activity is started from an application context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
