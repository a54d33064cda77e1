package com.turing.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.turing.framework.base.BaseApplication;

/**
 * Facts about the installed app.
 */
public class AppUtils {

    /** The installed version name (the manifest's versionName), or "" when it cannot be read. */
    public static String getAppVersionName() {
        Context context = BaseApplication.getInstance();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
