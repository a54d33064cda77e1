package com.turing.framework.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens; BaseActivity adds each screen on create and removes it on destroy.
 */
public class ActivityManager {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open screen. */
    public static void removeAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
