/*
 * Shows short toasts from any thread, posting to the main looper when the caller is on another
 * thread.
 */
package com.turing.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.turing.framework.base.BaseApplication;

/**
 * Short toasts on the application context; callable from any thread.
 */
public class ToastUtil {

    public static void show(final String msg) {
        // On the main thread the toast is shown at once; any other thread posts it instead,
        // because a toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(int resId) {
        // Resolves the string resource first, so the same threading rule applies.
        show(BaseApplication.getInstance().getString(resId));
    }
}
