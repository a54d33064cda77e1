package com.ixlatix.locksdk;

import android.app.Activity;

/**
 * Entry point of the lock SDK: LockControlSdk.init(activity).initSpec() starts the chain that
 * describes one lock operation and runs it.
 */
public class LockControlSdk {

    private final Activity activity;

    private LockControlSdk(Activity activity) {
        this.activity = activity;
    }

    public static LockControlSdk init(Activity activity) {
        return new LockControlSdk(activity);
    }

    public ControlSpec initSpec() {
        return new ControlSpec(activity);
    }
}
