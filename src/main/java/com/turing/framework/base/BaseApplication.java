package com.turing.framework.base;

import android.app.Application;

/**
 * The application object of an app built on the framework. It keeps itself in a static field so
 * the framework's helpers (ACache, ToastUtil, AppUtils, RetrofitUtils) reach the application
 * context, and gives the framework what it needs from the app through getBaseRequirement().
 */
public abstract class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    /**
     * The server's base URL, the token to send and the WeChat API base. Read again for each
     * request, so a token set at login is used at once.
     */
    public abstract IBaseRequirement getBaseRequirement();
}
