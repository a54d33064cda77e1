package com.turing.framework.rx;

import android.util.Log;

/**
 * Receives a server call's Result: a Result with code Result.SUCCESS goes to OnSuccess with its
 * data, any other code to OnFail with the server's code and message, and a network or parse
 * error to OnFail with NETWORK_ERROR. A value that is not a Result (a bare body, such as
 * WeChat's) goes to OnSuccess as it is.
 */
public abstract class BaseObserver<T> extends ValueSubscriber<Result<T>> {

    /** The code OnFail gets when the call failed before the server answered with a Result. */
    public static final int NETWORK_ERROR = -1;

    private static final String TAG = "BaseObserver";

    public abstract void OnSuccess(T t);

    public abstract void OnFail(int code, String message);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.w(TAG, "request failed", e);
        OnFail(NETWORK_ERROR, "网络异常");
    }

    @Override
    @SuppressWarnings("unchecked")
    void onValue(Object value) {
        if (value instanceof Result) {
            Result<T> result = (Result<T>) value;
            if (result.getCode() == Result.SUCCESS) {
                OnSuccess(result.getData());
            } else {
                OnFail(result.getCode(), result.getMessage());
            }
        } else {
            OnSuccess((T) value);
        }
    }
}
